/*
 * Handles clicks on the subscription screen, using an integer action fixed at construction. Action
 * 0 opens the suggestion dialog. Any other value lets the user leave the screen only when the
 * license check passes.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util2.LicenseUtil;
import app.util2.ShareHelper;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.MainActivity;

public final class AbonnementClickListener implements View.OnClickListener {
    public final int action;

    public final AbonnementActivity activity;

    public AbonnementClickListener(AbonnementActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        AbonnementActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    ShareHelper.showSuggestionDialog(activity);
                    return;
                }
            default:
                {
                    // Every action other than 0 ends up here. With a valid license the main screen
                    // starts and this one finishes, so Back does not lead back to it. Without one,
                    // a toast says the trial has ended.
                    if (LicenseUtil.isLicensed(activity)) {
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                    } else {
                            Toast.makeText(activity, "Essai terminé — choisissez une formule", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
        }
    }
}
