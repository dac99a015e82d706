/*
 * Reports a failed signature upload to the SignatureCallback held in target, giving the
 * exception's message after "Réseau : ", or "?" when the exception has no message.
 */
package app.util2;

import app.encoding.SignatureCallback;

/** Échec réseau de l'envoi au service de signature (kind 1). */
public final class SignatureNetworkErrorRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public SignatureNetworkErrorRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        // argument must be an Exception and target a SignatureCallback, or these casts throw
        // ClassCastException.
        Exception e = (Exception) argument;
        ((SignatureCallback) target).fail("Réseau : " + (e.getMessage() == null ? "?" : e.getMessage()));
    }
}
