package app.util2;

import app.remote.DownloadCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Demande au service de signature où en est le contrat envoyé sous {@code token} ; une fois signé,
 * enregistre la signature du locataire et, s'il existe, son paraphe dans les deux fichiers donnés.
 * Même service que {@link SignatureUploader} : GET api.php?action=statut|signature|paraphe&token=…
 */
public final class SignStatusTask implements Runnable {
    private static final String API_URL = "https://api-server.example/sign/api.php";

    public final String token;
    public final DownloadCallback callback;
    public final File signatureFile;
    public final File initialsFile;

    public SignStatusTask(String token, DownloadCallback callback, File signatureFile, File initialsFile) {
        this.token = token;
        this.callback = callback;
        this.signatureFile = signatureFile;
        this.initialsFile = initialsFile;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = open("statut");
            if (conn.getResponseCode() != 200) {
                HttpHelper.mainHandler.post(new UiRunnable(0, callback));
                return;
            }
            // Expected answer: {"signe": true|false}.
            JSONObject json = new JSONObject(HttpHelper.readString(conn.getInputStream()));
            if (!json.optBoolean("signe", false)) {
                HttpHelper.mainHandler.post(new ActionRunnable(callback, 1, "Le locataire n'a pas encore signé"));
                return;
            }
            if (!download("signature", signatureFile)) {
                HttpHelper.mainHandler.post(new DispatchRunnable(0, callback));
                return;
            }
            // The initials are optional: without them the signature alone is kept.
            boolean withInitials = download("paraphe", initialsFile);
            HttpHelper.mainHandler.post(new SignatureDoneRunnable(callback, withInitials));
        } catch (Exception e) {
            HttpHelper.mainHandler.post(new ErrorOrCommandRunnable(callback, 0, e));
        }
    }

    private HttpURLConnection open(String action) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.serverUrl(API_URL)
                + "?action=" + action + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(90000);
        return conn;
    }

    /** Enregistre le PNG renvoyé pour {@code action} ; false si le service n'en a pas. */
    private boolean download(String action, File target) throws Exception {
        HttpURLConnection conn = open(action);
        if (conn.getResponseCode() != 200) return false;
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        out.close();
        in.close();
        if (total == 0) target.delete();
        return total > 0;
    }
}
