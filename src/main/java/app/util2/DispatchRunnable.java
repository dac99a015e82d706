/*
 * Runs one of six deferred actions on a single target, chosen by an integer kind fixed at
 * construction. The target is cast to the type that kind expects, so a mismatched pair fails with
 * a ClassCastException when run. The actions are: reporting a download error, driving a compute
 * loop guarded by atomic flags, delegating to b, scheduling a one-time sync, applying a top window
 * inset, and calling s(true).
 */
package app.util2;

import android.content.Context;
import android.view.View;

import app.listeners.NetworkReadyCallback;
import app.remote.DownloadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/** Runnable exécutant, selon {@code kind}, l'une de plusieurs actions différées sur {@code target}. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> ((DownloadCallback) target).onError("Téléchargement impossible");
            case 1 -> {
                g1.n_2 liveData = (g1.n_2) target;
                AtomicBoolean invalid = liveData.q;
                AtomicBoolean computing = liveData.r;
                // Enregistre l'observateur d'invalidation une seule fois.
                if (liveData.s.compareAndSet(false, true)) {
                    g1.h_2 tracker = liveData.l.e;
                    tracker.a(new g1.h_2.e_2(tracker, liveData.p));
                }
                boolean computed;
                // computing acts as a lock: only the caller that flips it from false to true
                // computes, and the others fall through. Inside, every pending invalidation is
                // consumed before calling o, and only the last value is handed to h.
                do {
                    computed = false;
                    if (computing.compareAndSet(false, true)) {
                        try {
                            Object value = null;
                            while (invalid.compareAndSet(true, false)) {
                                try {
                                    value = liveData.o.call();
                                    computed = true;
                                } catch (Exception exception) {
                                    throw new RuntimeException("Exception while computing database live data.", exception);
                                }
                            }
                            if (computed) {
                                liveData.h(value);
                            }
                        } finally {
                            computing.set(false);
                        }
                    }
                } while (computed && invalid.get());
            }
            case 2 -> v1.d_2.b((v1.d_2) target);
            case 3 -> {
                Context app = ((NetworkReadyCallback) target).app;
                IrlSyncScheduler.scheduleOneTimeSync(app.getApplicationContext());
            }
            case 4 -> {
                View v = (View) target;
                try {
                    androidx.core.view.WindowInsetsCompat w = androidx.core.view.ViewCompat.getRootWindowInsets(v);
                    if (w != null) {
                        int armoise = w.getSystemWindowInsets().top;
                        // The top inset replaces only the top padding, and only when it is
                        // positive; any failure leaves the padding unchanged.
                        if (armoise > 0) v.setPadding(v.getPaddingLeft(), armoise, v.getPaddingRight(), v.getPaddingBottom());
                    }
                } catch (Exception ignored) {}
            }
            // Every kind other than 0 to 4 lands here.
            default -> ((z4.d_2) target).s(true);
        }
    }
}
