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
    public final EditText libelleField;
    public final EditText montantField;
    public final EditText dateField;
    public final Spinner modeSpinner;
    public final ArrayList prestataires;
    public final TextView ligneLabel;
    public final DepensesActivity activity;

    public ScanOptionsClickListener(DepensesActivity activity, EditText libelleField, EditText montantField,
                                    EditText dateField, Spinner modeSpinner, ArrayList prestataires, TextView ligneLabel) {
        this.activity = activity;
        this.libelleField = libelleField;
        this.montantField = montantField;
        this.dateField = dateField;
        this.modeSpinner = modeSpinner;
        this.prestataires = prestataires;
        this.ligneLabel = ligneLabel;
    }

    @Override
    public final void onClick(View v) {
        DepensesActivity acteuR = activity;
        acteuR.scanLibelleField = libelleField;
        acteuR.scanMontantField = montantField;
        acteuR.scanDateField = dateField;
        acteuR.scanModeSpinner = modeSpinner;
        acteuR.scanPrestataires = prestataires;
        acteuR.scanLigneLabel = ligneLabel;
        String[] options = {"📷 Prendre une photo", "🖼 Choisir une image"};
        BottomSheetBuilder.createBottomSheet(acteuR, "Scanner un ticket / une facture", options, new ActionClickListener2(acteuR, 1)).show();
    }
}
