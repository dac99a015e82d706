/*
 * Handles a settings button. Mode 0 asks before wiping all data, and any other mode opens the PIN
 * dialog.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.util2.ActionClickListener2;
import com.elrara.bailliko.SettingsActivity;

/**
 * Mode 0 : demande confirmation avant d'effacer toutes les données ;
 * sinon délègue à l'activité.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Only Tout effacer goes on, through ActionClickListener2 with mode 4. Annuler has
                // no listener and just closes the dialog.
                new AlertDialog.Builder(activity).setTitle("Tout effacer ?").setMessage("Supprimer définitivement toutes les données (biens, baux, quittances...) ? Pensez à exporter une sauvegarde avant.").setPositiveButton("Tout effacer", new ActionClickListener2(activity, 4)).setNegativeButton("Annuler", null).show();
                return;
            default:
                // No confirmation is asked in this branch; the activity shows its dialog directly.
                activity.showPinDialog();
                return;
        }
    }
}
