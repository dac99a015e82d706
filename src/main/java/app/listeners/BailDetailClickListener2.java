/*
 * Handles taps on the lease detail buttons. Mode 0 opens the rent screen, and any other mode
 * toggles the lease's archive flag. An archived lease is unarchived at once, an active lease is
 * archived only after confirmation, and any other lease is archived at once.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.LoyersActivity;

/**
 * Boutons de BailDetailActivity : mode 0 ouvre les loyers, sinon archive ou
 * désarchive le bail (avec confirmation si le bail est actif).
 */
public final class BailDetailClickListener2 implements View.OnClickListener {
    public final int mode;
    public final BailDetailActivity activity;

    public BailDetailClickListener2(BailDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Opens LoyersActivity with no extras attached.
                activity.startActivity(new Intent(activity, LoyersActivity.class));
                return;
            default:
                // archive 0 means unarchived and 1 means archived. This test comes first, so unarchiving
                // never asks for confirmation.
                if (activity.lease.isArchived()) {
                    activity.lease.archive = 0;
                    // The flag is saved through updateBail before recreate rebuilds the activity
                    // to show the new state.
                    activity.database.updateBail(activity.lease);
                    Toast.makeText(activity, "Bail désarchivé", Toast.LENGTH_SHORT).show();
                    activity.recreate();
                    return;
                }
                if (activity.lease.isActive()) {
                    // Nothing changes at this point; archiving happens only if the user taps
                    // Archiver, through BailUpdateClickListener with mode 1.
                    new AlertDialog.Builder(activity).setTitle("Archiver ce bail actif ?")
                            .setMessage("L'archivage suspend la génération des loyers pour ce bail. Son historique est conservé.")
                            .setPositiveButton("Archiver", new BailUpdateClickListener(activity, 1))
                            .setNegativeButton("Annuler", null).show();
                    return;
                } else {
                    // A lease that is neither archived nor active is archived without asking and
                    // saved the same way as unarchiving.
                    activity.lease.archive = 1;
                    activity.database.updateBail(activity.lease);
                    Toast.makeText(activity, "Bail archivé", Toast.LENGTH_SHORT).show();
                    activity.recreate();
                }
                return;
        }
    }
}
