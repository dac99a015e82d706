/*
 * Reacts to a network becoming available by posting DispatchRunnable in mode 3 to the main looper.
 * Whatever thread delivers the callback, that work therefore runs on the main thread.
 */
package app.listeners;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import app.util2.DispatchRunnable;

import com.elrara.bailliko.BaillikoApp;

public final class NetworkReadyCallback extends ConnectivityManager.NetworkCallback {
    public final BaillikoApp app;

    public NetworkReadyCallback(BaillikoApp app) {
        super();
        this.app = app;
    }

    @Override
    public final void onAvailable(Network network) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(3, this));
    }
}
