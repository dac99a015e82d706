/*
 * Dispatches a dashboard button tap to the action chosen by the mode given at construction: mode 0
 * opens the alerts dialog, modes 1 to 6 open secondary screens, and any other mode creates
 * reminders for unpaid rent. Screens for modes 2 to 6 go through the activity's openFromDrawer,
 * while mode 1 starts its activity with a plain Intent.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.AuditActivity;
import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.DocumentsActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.RappelsActivity;
import com.elrara.bailliko.RegularisationsActivity;

/** Rôle : boutons rapides du Dashboard (alertes, navigation vers les écrans secondaires, relances). */
public final class MainMenuClickListener2 implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainMenuClickListener2(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.showAlertsDialog();
                return;
            case 1:
                activity.startActivity(new Intent(activity, RappelsActivity.class));
                return;
            case 2:
                activity.openFromDrawer(BanqueActivity.class);
                return;
            case 3:
                activity.openFromDrawer(DocumentsActivity.class);
                return;
            case 4:
                activity.openFromDrawer(AuditActivity.class);
                return;
            case 5:
                activity.openFromDrawer(BauxActivity.class);
                return;
            case 6:
                activity.openFromDrawer(RegularisationsActivity.class);
                return;
            default:
                {
                    // sendUnpaidReminders returns how many reminders it created; with 0 a fixed
                    // message is shown, otherwise the count is combined with the suffix, e.g. n=3
                    // goes through withCount(3, ...).
                    int n = activity.sendUnpaidReminders();
                    Toast.makeText(activity,
                            n == 0 ? "Aucun rappel à créer"
                            : app.text.TextFormats.withCount(n, " relance(s) créée(s)"), Toast.LENGTH_LONG).show();
                    // The dashboard is refreshed after the reminders are created so its figures
                    // include them.
                    activity.refreshDashboard();
                    return;
                }
        }
    }
}
