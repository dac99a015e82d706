package app.encoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

/**
 * Résultat de l'envoi du contrat au service de signature à distance : l'écran du contrat, sa
 * boîte d'attente et l'e-mail du locataire. {@link #fail(String)} signale un échec.
 */
public final class SignatureCallback {
    public final Activity activity;
    public final AlertDialog dialog;
    public final String email;

    public SignatureCallback(Activity activity, AlertDialog dialog, String email) {
        this.activity = activity;
        this.dialog = dialog;
        this.email = email;
    }

    /** Échec de l'envoi : ferme l'attente et affiche le message. */
    public void fail(String message) {
        dialog.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
