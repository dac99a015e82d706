/*
 * Runnable that reports an unexpected HTTP status to a SignatureCallback as a failure message.
 */
package app.util2;

import app.encoding.SignatureCallback;

/** Réponse HTTP inattendue du service de signature. */
public final class SignErrorReporter implements Runnable {
    public final SignatureCallback callback;
    public final int httpCode;

    public SignErrorReporter(SignatureCallback callback, int httpCode) {
        this.callback = callback;
        this.httpCode = httpCode;
    }

    @Override
    public void run() {
        // The status code is embedded in the text, so 500 gives "(HTTP 500)" at the end.
        callback.fail("Erreur du serveur de signature (HTTP " + httpCode + ")");
    }
}
