/*
 * Once the dialog is shown, replaces its negative button's click handler with an
 * ActionClickListener for the input field and activity, code 0. Setting it on the Button itself,
 * rather than through the builder, means a click no longer dismisses the dialog automatically.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrara.bailliko.EtatLieuxActivity;

public final class NegativeButtonShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText input;
    public final EtatLieuxActivity activity;

    public NegativeButtonShowListener(AlertDialog dialog, EditText input,
                                       EtatLieuxActivity activity) {
        this.dialog   = dialog;
        this.input    = input;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface d) {
        AlertDialog ad = dialog;
        android.widget.Button btn = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        // getButton returns null when no negative button was set, and then nothing is attached.
        if (btn != null) {
            btn.setOnClickListener(new ActionClickListener(input, activity, 0));
        }
    }
}
