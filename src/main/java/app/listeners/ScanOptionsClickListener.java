/*
 * Opens a bottom sheet offering to photograph a receipt or pick an image of one, after copying the
 * expense form's fields onto the activity. The user's choice goes to ActionClickListener2 with
 * mode 1.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.ActionClickListener2;
import app.util2.BottomSheetBuilder;
import com.elrara.bailliko.DepensesActivity;

import java.util.ArrayList;

/**
 * Ouvre la feuille "Scanner un ticket" après avoir mémorisé dans l'activité
 * les champs à remplir.
 */
public final class ScanOptionsClickListener implements View.OnClickListener {
    public final EditText montantField;
    public final EditText dateField;
    public final EditText prestataireNewField;
    public final Spinner prestataireSpinner;
    public final ArrayList prestataires;
    public final TextView justifText;
    public final DepensesActivity activity;

    /**
     * The references are kept as given and copied onto the activity only when a click happens.
     */
    public ScanOptionsClickListener(DepensesActivity activity, EditText montantField, EditText dateField,
                                    EditText prestataireNewField, Spinner prestataireSpinner, ArrayList prestataires, TextView justifText) {
        this.activity = activity;
        this.montantField = montantField;
        this.dateField = dateField;
        this.prestataireNewField = prestataireNewField;
        this.prestataireSpinner = prestataireSpinner;
        this.prestataires = prestataires;
        this.justifText = justifText;
    }

    @Override
    public final void onClick(View v) {
        DepensesActivity acteuR = activity;
        // The fields are stored on the shared activity before the sheet opens, so they are already
        // set when an option is chosen. Each click replaces whatever set an earlier click stored.
        acteuR.montantField = montantField;
        acteuR.dateField = dateField;
        acteuR.prestataireNewField = prestataireNewField;
        acteuR.prestataireSpinner = prestataireSpinner;
        acteuR.prestataires = prestataires;
        acteuR.justifText = justifText;
        String[] options = {"📷 Prendre une photo", "🖼 Choisir une image"};
        BottomSheetBuilder.createBottomSheet(acteuR, "Scanner un ticket / une facture", options, new ActionClickListener2(acteuR, 1)).show();
    }
}
