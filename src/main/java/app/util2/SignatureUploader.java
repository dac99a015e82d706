/*
 * Sends a lease PDF, along with the tenant, landlord, property, date and email fields, as a
 * multipart POST to the signature endpoint resolved by HttpHelper.serverUrl. It then turns the
 * outcome into a single runnable posted on HttpHelper.mainHandler, which is the only way callback
 * is reached. run blocks on network I/O. Every path, including exceptions, ends by posting exactly
 * one runnable: not installed, bad JSON, success, refusal, HTTP error or network error.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.encoding.SignatureCallback;

import org.json.JSONObject;

/** Uploads a lease PDF to the remote signature service and reports the result. */
public final class SignatureUploader implements Runnable {
    public final String tenant;
    public final String landlord;
    public final String property;
    public final String date;
    public final String email;
    public final File pdfFile;
    public final SignatureCallback callback;

    public SignatureUploader(String tenant, String landlord, String property, String date, String email, File pdfFile,
            SignatureCallback callback) {
        this.tenant = tenant;
        this.landlord = landlord;
        this.property = property;
        this.date = date;
        this.email = email;
        this.pdfFile = pdfFile;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The current time in the boundary makes it differ between uploads; the same value
            // must appear in the header, in every part and in the closing marker.
            String bound = "----Bailliko" + System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.serverUrl("https://api-server.example/sign/api.php")).openConnection();
            // It allows 30 seconds to connect and 90 seconds to read, since the server handles a
            // whole PDF before it answers.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(90000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + bound);
            OutputStream os = conn.getOutputStream();
            HttpHelper.writeFormField(os, bound, "action", "send");
            HttpHelper.writeFormField(os, bound, "locataire", this.tenant);
            HttpHelper.writeFormField(os, bound, "bailleur", this.landlord);
            HttpHelper.writeFormField(os, bound, "bien", this.property);
            HttpHelper.writeFormField(os, bound, "date", this.date);
            HttpHelper.writeFormField(os, bound, "email", this.email);
            // The file part's header is written by hand rather than with writeFormField, so the
            // file bytes can follow it unchanged.
            os.write(("--" + bound + "\r\n"
                    + "Content-Disposition: form-data; name=\"pdf\"; filename=\"contrat.pdf\"\r\n"
                    + "Content-Type: application/pdf\r\n\r\n")
                    .getBytes("UTF-8"));
            FileInputStream fis = new FileInputStream(this.pdfFile);
            byte[] buf = new byte[8192];
            // The PDF is copied in 8 KB chunks until read reports end of stream.
            while (true) {
                int n = fis.read(buf);
                if (n <= 0) {
                    break;
                }
                os.write(buf, 0, n);
            }
            fis.close();
            // The closing boundary ends with two extra dashes, which tells the server that the
            // multipart body is complete.
            os.write(("\r\n--" + bound + "--\r\n").getBytes("UTF-8"));
            os.flush();
            os.close();
            int code = conn.getResponseCode();
            // A 404 is reported as the signature feature being missing on the server, through
            // UiRunnable code 1.
            if (code == 404) {
                HttpHelper.mainHandler.post(new UiRunnable(1, this.callback));
                return;
            }
            if (code >= 200 && code < 300) {
                String resp = HttpHelper.readString(conn.getInputStream());
                JSONObject json;
                try {
                    json = new JSONObject(resp);
                } catch (Exception e2) {
                    // A 2xx body that is not valid JSON is reported through a separate error
                    // runnable.
                    HttpHelper.mainHandler.post(new UpdateCheckOrSignatureErrorRunnable(3, this.callback));
                    return;
                }
                if (json.optBoolean("ok", false)) {
                    // If token or lien is missing, getString throws, and the outer catch reports
                    // it as a network error. mail defaults to false.
                    final String token = json.getString("token");
                    final String link = json.getString("lien");
                    final boolean mail = json.optBoolean("mail", false);
                    HttpHelper.mainHandler.post(new AddPartClickListener(this.callback, token, link, mail));
                    return;
                }
                // A refusal without an erreur text gets a generic message.
                String error = json.optString("erreur", "Envoi refusé");
                HttpHelper.mainHandler.post(new SignatureRefusedRunnable(this.callback, 1, error));
                return;
            }
            // Any other status code is passed on as is.
            HttpHelper.mainHandler.post(new SignErrorReporter(callback, code));
        } catch (Exception e) {
            // This catches connection, write and file errors alike, passing the exception to the
            // callback runnable.
            HttpHelper.mainHandler.post(new SignatureNetworkErrorRunnable(this.callback, 1, e));
        }
    }
}
