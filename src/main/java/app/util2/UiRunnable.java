/*
 * Performs one of five small actions on the handler's thread, chosen by code, casting param to the
 * type that action needs. Code 0 reports an unavailable signature service to a DownloadCallback.
 * Code 1 fails a SignatureCallback. Code 2 starts a trial check in the background. Code 3 scrolls
 * a view back to its origin.
 */
package app.util2;

import android.content.Context;
import android.view.View;

import app.encoding.SignatureCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UiRunnable implements Runnable {
    public final int code;
    public final Object param;

    public UiRunnable(int code, Object param) {
        this.code = code;
        this.param = param;
    }

    @Override
    public void run() {
        switch (this.code) {
            case 0:
                ((app.remote.DownloadCallback) param).onError("Service de signature indisponible");
                return;
            // SignatureUploader posts this code when the server answers 404.
            case 1:
                ((SignatureCallback) param).fail("Signature à distance non installée sur le serveur (dossier sign/ manquant)");
                return;
            case 2:
                final Context ctx = (Context) this.param;
                // The pool has no core threads and at most one worker with no keep-alive, so its
                // thread ends once the single TrialCheckTask finishes.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                        .execute(new TrialCheckTask(ctx, 1));
                return;
            case 3:
                ((View) this.param).scrollTo(0, 0);
                return;
            default:
                z4.k_2 delegate = (z4.k_2) this.param;
                boolean isShowing = delegate.h.isPopupShowing();
                delegate.s(isShowing);
                delegate.m = isShowing;
        }
    }
}
