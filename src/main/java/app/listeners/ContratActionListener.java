/*
 * Drives two buttons of the contract screen. One saves the contract type, then moves to the next
 * form step or closes the screen on the last step. The other fetches the signed tenant and
 * inventory files for the lease. The fetch needs a token stored earlier under the lease id, and it
 * runs on a worker thread while a blocking wait dialog is shown.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.ContratBailActivity;

import java.io.File;

import app.remote.DownloadCallback;
import app.util2.SignStatusTask;
import app.util2.SignatureStorage;

/** Listener factorisé : onClick des boutons de navigation du contrat (mode 0..1). */
public final class ContratActionListener implements View.OnClickListener {

    public final int mode;
    public final ContratBailActivity activity;

    public ContratActionListener(ContratBailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                    // Suivant ou Valider
                    activity.saveContractType();
                    // Advances while a later step exists: with 4 steps, step 2 moves to 3, and
                    // step 3 ends the form with a toast. The type is saved on every press,
                    // including the last.
                    if (activity.currentStep < activity.steps.length - 1) {
                        activity.showStep(activity.currentStep + 1);
                    } else {
                        Toast.makeText(activity, "Contrat enregistré", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                }
            default: {
                    // Récupère locataire + EDL signés si le lien a été envoyé
                    final long leaseId = activity.bail.id;
                    SharedPreferences sp = activity.getSharedPreferences("bailliko_sign", android.content.Context.MODE_PRIVATE);
                    // The token is stored per lease, e.g. key "token_12" for lease 12; without one
                    // the click does nothing.
                    String token = sp.getString("token_" + leaseId, null);
                    // The tenant id must be positive because it names the tenant and inventory
                    // files below.
                    if (token == null || activity.bail.tenantId <= 0) return;
                    // Not cancelable, so the user cannot dismiss it while the worker runs; it is
                    // handed to the DownloadCallback below.
                    final AlertDialog wait = new AlertDialog.Builder(activity).setMessage("Récupération…").setCancelable(false).create();
                    wait.show();
                    File tenantFile = SignatureStorage.getTenantSignatureFile(activity, activity.bail.tenantId);
                    File edlFile = SignatureStorage.getInventoryInitialFile(activity, activity.bail.tenantId);
                    new Thread(
                            new SignStatusTask(token, new DownloadCallback(activity, wait), tenantFile, edlFile)
                    ).start();
                }
        }
    }
}
