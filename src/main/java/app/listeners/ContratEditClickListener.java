package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.util2.FormatUtils;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Écouteur de clic ouvrant le sélecteur de date du contrat de bail, initialisé avec la valeur
 * mémorisée ; la date choisie est traitée par {@link PickResultCallback}.
 */
public final class ContratEditClickListener implements View.OnClickListener {

    public final ContratBailActivity activity;
    public final String[] values;
    public final EditText editField;
    public final ContratBailActivity.TextCallback callback;

    public ContratEditClickListener(ContratBailActivity activity, String[] values, EditText editField, ContratBailActivity.TextCallback callback) {
        this.activity = activity;
        this.values = values;
        this.editField = editField;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // values is a shared one-element holder. Index 0 seeds the picker, and the same array is
        // handed to PickResultCallback so the result can be written back.
        FormatUtils.showDatePicker(activity, values[0], new PickResultCallback(values, editField, callback));
    }
}
