/*
 * Dispatches a tap on a main-screen menu entry by its fixed index. Index 0 generates the current
 * month's receipts and refreshes the dashboard. Indexes 1 to 4 open screens through
 * openFromDrawer, and any other index starts RappelsActivity directly.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util2.FormatUtils;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BailleursActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.RappelsActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;
    public MainMenuClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int i = index;
        MainActivity a = activity;
        if (i == 0) {
            int month = FormatUtils.currentMonth();
            int year = FormatUtils.currentYear();
            // The returned count drives the toast: zero shows a distinct message, and 3, for
            // example, is formatted with withCount.
            int count = MainActivity.generateMonthlyReceipts(a.db, month, year);
            Toast.makeText(a, count == 0 ? "Aucune quittance à générer" : app.text.TextFormats.withCount(count, " quittance(s) générée(s)"), Toast.LENGTH_LONG).show();
            // Runs after generation so the dashboard reflects the receipts just written to a.db.
            a.refreshDashboard();
        } else if (i == 1) {
            a.openFromDrawer(DepensesActivity.class);
        } else if (i == 2) {
            a.openFromDrawer(BiensActivity.class);
        } else if (i == 3) {
            a.openFromDrawer(AbonnementActivity.class);
        } else if (i == 4) {
            a.openFromDrawer(BailleursActivity.class);
        } else {
            // Negative and out-of-range indexes also land here, and this path skips
            // openFromDrawer.
            a.startActivity(new Intent(a, RappelsActivity.class));
        }
    }
}
