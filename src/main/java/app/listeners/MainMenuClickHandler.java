/*
 * Handles taps on main-screen views. Depending on the mode fixed at construction, it either
 * creates reminders for unpaid rents or opens one of three screens through the activity's drawer
 * navigation; any value other than 0, 1 or 2 opens the rents screen.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.RappelsActivity;

/**
 * Clics de MainActivity :
 *
 * <ul>
 *   <li>{@code mode=0} : relances automatiques
 *       → {@code sendUnpaidReminders()} + Toast du compte + refreshDashboard.</li>
 *   <li>{@code mode=1} : {@code openFromDrawer(EmpruntsActivity.class)}.</li>
 *   <li>{@code mode=2} : {@code openFromDrawer(RappelsActivity.class)}.</li>
 *   <li>autre : {@code openFromDrawer(LoyersActivity.class)}.</li>
 * </ul>
 */
public final class MainMenuClickHandler implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainMenuClickHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                MainActivity act = activity;
                // sendUnpaidReminders returns how many reminders were created; zero gets its own
                // message, and any other count is passed with the label to withCount.
                int sent = act.sendUnpaidReminders();
                Toast.makeText(act,
                    sent == 0 ? "Aucun rappel à créer" : app.text.TextFormats.withCount(sent, " relance(s) créée(s)"),
                    Toast.LENGTH_LONG).show();
                // The refresh comes after the reminders are created, so the dashboard reads the
                // state they left.
                act.refreshDashboard();
                return;
            }
            case 1: {
                MainActivity act = activity;
                act.openFromDrawer(EmpruntsActivity.class);
                return;
            }
            case 2: {
                MainActivity act = activity;
                act.openFromDrawer(RappelsActivity.class);
                return;
            }
            default: {
                MainActivity act = activity;
                act.openFromDrawer(LoyersActivity.class);
                return;
            }
        }
    }
}
