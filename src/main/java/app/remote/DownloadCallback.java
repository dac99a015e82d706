package app.remote;

import android.app.AlertDialog;
import android.widget.Toast;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Récupération de la signature du locataire : l'écran du contrat et sa boîte d'attente
 * "Récupération…", fermée par chacune des issues.
 */
public final class DownloadCallback {
    public final ContratBailActivity activity;
    public final AlertDialog dialog;

    public DownloadCallback(ContratBailActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /** Réponse du service sans fichier à récupérer (par exemple : pas encore signé). */
    public void onDownloaded(String message) {
        dialog.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void onError(String message) {
        dialog.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
