/*
 * Checks in the background whether the order site answers, then hands the activity, dialog, offer
 * and a reachable flag to CommandeEmailRunnable on the UI thread.
 */
package app.util2;

import android.app.ProgressDialog;

import app.listeners.CommandeEmailRunnable;

import com.elrara.bailliko.AbonnementActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/** Teste si le site de commande répond, puis ouvre la page de commande ou prépare l'e-mail de commande. */
public final class SiteConnectTask implements Runnable {
    private static final String ORDER_URL = "https://exemplo.example/commande.html";

    public final AbonnementActivity activity;
    public final ProgressDialog progressDialog;
    public final String offer;

    public SiteConnectTask(AbonnementActivity activity, ProgressDialog progressDialog, String offer) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.offer = offer;
    }

    @Override
    public void run() {
        // Stays false when an exception is thrown, so a timeout or connection error counts as
        // unreachable.
        boolean reachable = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.serverUrl(ORDER_URL)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Success and redirect codes count as reachable: 302 does, 404 or 500 does not.
            reachable = code >= 200 && code < 400;
            conn.disconnect();
        } catch (Exception ignored) {
            // Unreachable: the order goes by e-mail.
        }
        // Reached after the try block whether or not it failed, so the UI step runs in both cases.
        activity.runOnUiThread(new CommandeEmailRunnable(activity, progressDialog, reachable, offer));
    }
}
