/*
 * Runnable that removes the given activity lifecycle callbacks from the application when it runs,
 * so the removal can be posted for later.
 */
package compat;

import android.app.Application;

/**
 * Simple Runnable that unregisters activity lifecycle callbacks
 */
public final class UnregisterCallbacksRunnable implements Runnable {
    public final Application application;
    public final ActivityCallbacksHolder.Callbacks callbacks;

    public UnregisterCallbacksRunnable(Application application, ActivityCallbacksHolder.Callbacks callbacks) {
        this.application = application;
        this.callbacks   = callbacks;
    }

    @Override
    public void run() {
        // The same callbacks instance passed in must be the one registered for the removal to take
        // effect.
        this.application.unregisterActivityLifecycleCallbacks(this.callbacks);
    }
}
