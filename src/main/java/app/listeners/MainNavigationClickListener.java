/*
 * Routes taps on main-screen entries by the action code given at construction. Code 0 starts
 * BauxActivity with a plain intent, 1 shows the alerts dialog, and 2 and 3 open InventaireActivity
 * and ChecklistActivity through openFromDrawer.
 */
package app.listeners;

import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.ChecklistActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.ProspectsActivity;

public final class MainNavigationClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainNavigationClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (action) {
            case 0:
                activity.startActivity(
                        new android.content.Intent(activity, BauxActivity.class));
                return;

            case 1:
                activity.showAlertsDialog();
                return;

            case 2:
                activity.openFromDrawer(InventaireActivity.class);
                return;

            case 3:
                activity.openFromDrawer(ChecklistActivity.class);
                return;

            // Every code above 3, and any negative code, opens ProspectsActivity through
            // openFromDrawer.
            default:
                activity.openFromDrawer(ProspectsActivity.class);
                return;
        }
    }
}
