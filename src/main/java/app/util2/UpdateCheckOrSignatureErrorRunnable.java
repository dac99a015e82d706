package app.util2;

import app.encoding.SignatureCallback;

import com.elrara.bailliko.MainActivity;

import org.json.JSONObject;

/**
 * Tâches courtes de l'application, selon {@code kind} :
 * 2 : recherche d'une nouvelle version (thread de fond, MainActivity) ;
 * 3 : réponse illisible du service de signature.
 */
public final class UpdateCheckOrSignatureErrorRunnable implements Runnable {
    /** No update address is in the code; this one sits on the app's server, and "bailliko.server" points it elsewhere. */
    private static final String UPDATE_URL = "https://api-server.example/maj/version.json";

    public final int kind;
    public final Object target;

    public UpdateCheckOrSignatureErrorRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 3) {
            ((SignatureCallback) target).fail("Réponse du serveur de signature illisible");
            return;
        }
        MainActivity activity = (MainActivity) target;
        try {
            // Expected answer: {"version":"1.2.3","changelog":"…","url":"https://…"}.
            JSONObject json = new JSONObject(HttpHelper.get(HttpHelper.serverUrl(UPDATE_URL)));
            String latest = json.optString("version", "");
            String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (isNewer(latest, installed == null ? "" : installed)) {
                activity.runOnUiThread(new TaskRunner(activity, latest, json.optString("changelog", ""),
                        json.optString("url", ""), 0));
            }
        } catch (Exception ignored) {
            // No answer: the next check comes a day later.
        }
    }

    /** Compare les numéros de version partie par partie ("1.10" est plus récent que "1.9"). */
    private static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
