package app.util2;

import android.content.Context;

import app.encoding.SignatureCallback;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Contrat reçu par le service de signature : garde le jeton et le lien du bail dans
 * "bailliko_sign", puis montre le lien à partager.
 */
public final class AddPartClickListener implements Runnable {
    public final SignatureCallback callback;
    public final String token;
    public final String link;
    public final boolean mailSent;

    public AddPartClickListener(SignatureCallback callback, String token, String link, boolean mailSent) {
        this.callback = callback;
        this.token = token;
        this.link = link;
        this.mailSent = mailSent;
    }

    @Override
    public void run() {
        ContratBailActivity activity = (ContratBailActivity) callback.activity;
        callback.dialog.dismiss();
        // Same key as the signature step reads: the lease id.
        long key = activity.bail.id;
        activity.getSharedPreferences("bailliko_sign", Context.MODE_PRIVATE).edit()
                .putString("token_" + key, token)
                .putString("lien_" + key, link)
                .apply();
        activity.showSignatureLinkDialog(link, callback.email, mailSent);
        activity.showStep(activity.currentStep);
    }
}
