package app.util2;

import app.encoding.SignatureCallback;

/** Envoi refusé par le service de signature : son message d'erreur est montré (kind 1). */
public final class SignatureRefusedRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public SignatureRefusedRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        ((SignatureCallback) target).fail((String) argument);
    }
}
