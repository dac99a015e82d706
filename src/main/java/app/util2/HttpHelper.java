package app.util2;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Aides HTTP des tâches réseau : adresse du serveur, champs multipart, lecture d'une réponse. */
public final class HttpHelper {
    /** Handler du thread principal, qui reçoit les résultats des tâches réseau. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The code's server URL, unless the system property "bailliko.server" is set (for example
     * "http://127.0.0.1:8080"): its scheme and host then replace those of the URL, and the path stays.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("bailliko.server", "");
        if (base.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    public static void writeFormField(OutputStream os, String boundary, String name, String value) throws IOException {
        os.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /** Corps de la réponse à un GET ; une réponse hors 2xx lève une IOException "HTTP code". */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
        return readString(conn.getInputStream());
    }
}
