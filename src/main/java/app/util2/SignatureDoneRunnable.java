package app.util2;

import android.app.AlertDialog;
import android.widget.Toast;

import app.remote.DownloadCallback;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Ferme la boîte de dialogue d'attente, confirme la réception de la signature par un toast
 * puis réaffiche l'étape courante. {@code withInitials} pilote uniquement le libellé du toast.
 */
public final class SignatureDoneRunnable implements Runnable {
    public final DownloadCallback callback;
    public final boolean withInitials;

    public SignatureDoneRunnable(DownloadCallback callback, boolean withInitials) {
        this.callback = callback;
        this.withInitials = withInitials;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        ContratBailActivity ctx = callback.activity;
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(ctx, withInitials ? "Signature + paraphe du locataire reçus ✓"
                : "Signature reçue ✓ (sans paraphe : renvoyez un lien au locataire)", 1).show();
        // Redisplays the same step so it reflects the received signature.
        ctx.showStep(ctx.currentStep);
    }
}
