/*
 * Handles the confirm button of the access-code dialog on the main screen. The trimmed entry is
 * checked with AppSettings.checkPin. A match closes the dialog and, in premium layout mode,
 * replaces the main screen with the premium home. A mismatch keeps the dialog open for another
 * try.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util2.AppSettings;

import com.elrara.bailliko.AccueilPremiumActivity;
import com.elrara.bailliko.MainActivity;

public final class AccessCodeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText codeField;
    public final AlertDialog dialog;

    public AccessCodeClickListener(AlertDialog dialog, EditText codeField, MainActivity activity) {
        this.activity = activity;
        this.codeField = codeField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int defaultFlag = MainActivity.DEFAULT_FLAG;
        MainActivity activity = this.activity;
        EditText input = this.codeField;
        if (AppSettings.checkPin(activity, input.getText().toString().trim())) {
            dialog.dismiss();
            // In premium home mode the premium screen opens once the code is right.
            if ("premium".equals(activity.layoutMode) && !activity.getIntent().getBooleanExtra("force_legacy", false)) {
                activity.startActivity(new Intent(activity, AccueilPremiumActivity.class));
                // Finishing the main screen takes it off the back stack, so Back from the premium
                // screen does not land on it. The force_legacy extra keeps the main screen
                // instead.
                activity.finish();
            }
            return;
        }
        // A wrong code empties the field rather than leaving the failed entry to edit.
        input.setText("");
        Toast.makeText(activity, "Code incorrect", Toast.LENGTH_SHORT).show();
    }
}
