/*
 * Either reports a network failure to a download callback (kind 0), or, for any other kind, runs a
 * command and then calls a() on the argument.
 */
package app.util2;

import app.remote.DownloadCallback;

public final class ErrorOrCommandRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameters come in the order target, kind, argument, unlike the field order.
     */
    public ErrorOrCommandRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                DownloadCallback cb = (DownloadCallback) target;
                Exception e = (Exception) argument;
                // A null exception message is shown as "?".
                cb.onError("Réseau : " + (e.getMessage() == null ? "?" : e.getMessage()));
            }
            default -> {
                Runnable command = (Runnable) target;
                g1.r_2 r = (g1.r_2) argument;
                try {
                    command.run();
                } finally {
                    // a() runs even when the command throws, and the exception still propagates
                    // afterwards.
                    r.a();
                }
            }
        }
    }
}
