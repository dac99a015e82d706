/*
 * Opens a bottom sheet for the dashboard's IRL revision alert, titled with the stored reference
 * and offering to review or ignore. The choice is handled by a RevisionDialogListener built from
 * the same activity, lease, preferences and cycle.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;

import app.model.Lease;
import app.util2.BottomSheetBuilder;

import com.elrara.bailliko.MainActivity;

/** Écouteur de clic sur l'alerte "Révision IRL" du tableau de bord : propose de réviser (ouvrir l'écran IRL) ou d'ignorer jusqu'au prochain cycle. */
public final class IrlRevisionClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final String reference;
    public final Lease lease;
    public final SharedPreferences preferences;
    public final int cycle;

    public IrlRevisionClickListener(MainActivity mainActivity, String quittanceRef, Lease contract, SharedPreferences pref, int quittanceCycle) {
        activity = mainActivity;
        reference = quittanceRef;
        lease = contract;
        preferences = pref;
        cycle = quittanceCycle;
    }

    @Override
    public final void onClick(View v) {
        // The reference is appended with no separator, so any spacing must come from the reference
        // itself.
        String title = "Révision IRL" + reference;
        String[] options = new String[]{"📈 Réviser (ouvrir l'écran IRL)", "🚫 Ignorer jusqu'au prochain cycle"};
        BottomSheetBuilder.createBottomSheet(activity, title, options, new RevisionDialogListener(activity, lease, preferences, cycle)).show();
    }
}
