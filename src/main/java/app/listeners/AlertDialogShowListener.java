/*
 * Once the dialog is shown, replaces its positive button's handler (-1 is the positive button)
 * with an access-code check. The button exists only after show, and a handler set directly on it
 * stops the dialog from closing automatically on each press.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrara.bailliko.MainActivity;

public final class AlertDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;

    public final AlertDialog dialog;

    public final EditText input;

    public AlertDialogShowListener(AlertDialog dialog, EditText input, MainActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int defaultFlag = MainActivity.DEFAULT_FLAG;
        AlertDialog dialog = this.dialog;
        dialog.getButton(-1).setOnClickListener(new AccessCodeClickListener(dialog, input, activity));
    }
}
