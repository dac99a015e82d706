package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elrara.bailliko.BiensActivity;

import app.model.Property;

/** Sauve les deux champs de texte d'un bien quand la boîte de dialogue se ferme. */
public final class BienDismissListener implements DialogInterface.OnDismissListener {

    public final BiensActivity activity;
    public final Property item;
    public final EditText firstField;
    public final EditText secondField;

    /** Mémorise les champs à sauver et le bien concerné. */
    public BienDismissListener(BiensActivity activity, Property item,
                               EditText firstField, EditText secondField) {
        this.activity = activity;
        this.item = item;
        this.firstField = firstField;
        this.secondField = secondField;
    }

    /**
     * This runs on every dismissal, not on a button. The two fields are saved however the dialog
     * closes, including back press or a tap outside.
     */
    @Override
    public void onDismiss(DialogInterface d) {
        activity.saveTexts(item, firstField, secondField);
    }
}
