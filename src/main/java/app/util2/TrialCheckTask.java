package app.util2;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Demande au serveur de licences la fin de l'essai de cet appareil et la garde sous
 * "srv_trial_end". LicenseUtil n'en tient compte que si elle raccourcit l'essai local de 15 jours.
 */
public final class TrialCheckTask implements Runnable {
    public final Context context;
    public final int kind;

    public TrialCheckTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // Expected answer: {"fin_essai": "yyyy-MM-dd"}.
            JSONObject json = new JSONObject(HttpHelper.get(HttpHelper.serverUrl(LicenceCheckTask.LICENCE_URL)
                    + "?action=essai&id=" + URLEncoder.encode(DeviceUtils.getDeviceId(context), "UTF-8")));
            String end = json.optString("fin_essai", "");
            if (end.matches("\\d{4}-\\d{2}-\\d{2}")) {
                context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                        .putString("srv_trial_end", end).apply();
            }
        } catch (Exception ignored) {
            // Server unreachable: the local trial alone counts.
        }
    }
}
