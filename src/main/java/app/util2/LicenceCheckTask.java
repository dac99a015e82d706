package app.util2;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Vérifie auprès du serveur de licences l'abonnement enregistré pour cet appareil, puis rend la
 * formule serveur en vigueur au callback, sur le thread principal. Le serveur ne peut que retirer un
 * abonnement ("ok": false) ; sans réponse, rien ne change. Aucune formule n'est accordée ici.
 */
public final class LicenceCheckTask implements Runnable {
    /** No licence address is in the code; this one sits on the app's server, and "bailliko.server" points it elsewhere. */
    static final String LICENCE_URL = "https://api-server.example/licence/api.php";

    public final Context context;
    public final int kind;
    public final LicenseUtil.LicenseCallback callback;

    public LicenceCheckTask(Context context, int kind, LicenseUtil.LicenseCallback callback) {
        this.context = context;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean confirmed = false;
        try {
            // Expected answer: {"ok": true|false}.
            JSONObject json = new JSONObject(HttpHelper.get(HttpHelper.serverUrl(LICENCE_URL)
                    + "?action=licence&id=" + URLEncoder.encode(DeviceUtils.getDeviceId(context), "UTF-8")));
            confirmed = json.optBoolean("ok", false);
            if (!confirmed) {
                context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                        .remove("srv_formule").remove("srv_expire").apply();
            }
        } catch (Exception ignored) {
            // Server unreachable: the stored state stays as it is.
        }
        final String plan = LicenseUtil.serverPlan(context);
        final boolean success = confirmed;
        HttpHelper.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(plan, success);
            }
        });
    }
}
