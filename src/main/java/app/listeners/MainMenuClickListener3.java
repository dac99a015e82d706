package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util2.FormatUtils;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.CompteCautionActivity;
import com.elrara.bailliko.FiscaliteActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.SearchActivity;

/**
 * Click listener for the main screen items.
 *
 * <pre>
 *  0     = Biens
 *  1     = CompteCaution
 *  2     = Fiscalité
 *  3     = Recherche
 *  4     = Locataires
 *  5     = Irl
 *  other = generate the quittances of the current month
 * </pre>
 */
public final class MainMenuClickListener3 implements View.OnClickListener {

    /** Selects which action to perform. */
    public final int mode;
    public final MainActivity activity;

    /**
     * Create a new listener bound to the given activity instance.
     *
     * @param activity the MainActivity that hosts this listener
     * @param mode one of the modes listed on the class
     */
    public MainMenuClickListener3(MainActivity activity, int mode) {
        this.mode     = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each mode maps to one screen; the default branch is the only one that writes data.
        switch (mode) {
            case 0:
                // Biens is opened with a plain startActivity, while the other screens go through
                // navigateAndCloseDrawer.
                activity.startActivity(new Intent(activity, BiensActivity.class));
                break;
            case 1:
                activity.openFromDrawer(CompteCautionActivity.class);
                break;
            case 2:
                activity.openFromDrawer(FiscaliteActivity.class);
                break;
            case 3:
                activity.openFromDrawer(SearchActivity.class);
                break;
            case 4:
                activity.openFromDrawer(LocatairesActivity.class);
                break;
            case 5:
                activity.openFromDrawer(IrlActivity.class);
                break;
            // Any mode outside 0 to 5 lands here and generates the receipts for the current month
            // and year.
            default:
                int mo = FormatUtils.currentMonth();
                int year = FormatUtils.currentYear();
                // n is the number of receipts created; zero gets its own message instead of "0
                // quittance(s) générée(s)".
                int n = MainActivity.generateMonthlyReceipts(activity.db, mo, year);
                Toast.makeText(activity, n == 0 ? "Aucune quittance à générer"
                                : app.text.TextFormats.withCount(n, " quittance(s) générée(s)"),
                        Toast.LENGTH_LONG).show();
                // The dashboard is refreshed even when nothing was generated.
                activity.refreshDashboard();
        }
    }
}
