/*
 * Handles the "✎ Libre" button of the covering picker by opening a second dialog where the
 * covering is typed instead of ticked. The field starts with the current value. "Valider" hands
 * the field, room, element and shared callback to EtatLieuxNameListener, and "Annuler" only
 * closes.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.util2.RecognizedTextCallback;

import com.elrara.bailliko.EtatLieuxActivity;

public final class FreeTextPickerListener implements DialogInterface.OnClickListener {
    public final EtatLieuxActivity activity;
    public final String text;
    public final String room;
    public final String item;
    public final RecognizedTextCallback callback;

    public FreeTextPickerListener(EtatLieuxActivity activity, String text, String room, String item, RecognizedTextCallback callback) {
        this.activity = activity;
        this.text = text;
        this.room = room;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EtatLieuxActivity activity = this.activity;
        EditText input = new EditText(activity);
        input.setText(text);
        input.setHint("Ex : peinture, carrelage...");
        new AlertDialog.Builder(activity).setTitle("Revêtement libre").setView(input).setPositiveButton("Valider", new EtatLieuxNameListener(activity, input, room, item, callback)).setNegativeButton("Annuler", null).show();
    }
}
