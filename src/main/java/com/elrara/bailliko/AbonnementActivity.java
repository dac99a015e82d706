/*
 * Shows the subscription screen: whether a plan is active or how many trial days remain, the
 * device identifier, and the buttons that lead to payment. refreshStatus reads the plan and the
 * trial days from LicenseUtil, builds the status text and shows btnContinuer only when isLicensed
 * is true. It runs in onCreate, after the layout and listeners are set, and again in each
 * onResume. onResume also starts two background threads, a trial check and then a licence check,
 * and the licence check gets callbacks built from the server plan. copyIdAndConnect copies the
 * device identifier, shows a blocking progress dialog and passes that dialog to SiteConnectTask on
 * a new thread.
 */
package com.elrara.bailliko;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;

import app.listeners.ScreenButtonListener;

import app.util2.SiteConnectTask;

import app.listeners.AbonnementCallbacks;
import app.listeners.AbonnementClickListener;
import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener3;
import app.listeners.ActionClickListener4;
import app.listeners.ViewActionClickListener;

import app.util2.DeviceUtils;
import app.util2.LicenceCheckTask;
import app.util2.LicenseUtil;
import app.util2.ThemeHelper;
import app.util2.TrialCheckTask;

/**
 * Écran d'abonnement : statut de la formule ou de l'essai, identifiant de
 * l'appareil et accès au paiement.
 */
public class AbonnementActivity extends BaseActivity {

    public static final int MODE_NORMAL = 0;

    /**
     * Any plan other than "NONE" takes priority over the trial days. With plan "NONE" and 3 days
     * the text reads "encore 3 jour(s)". With 0 or fewer days it reads "Essai terminé".
     */
    public final void refreshStatus() {
        String plan = LicenseUtil.plan(this);
        int days = LicenseUtil.trialDaysLeft(this);

        String statusText;
        if (!"NONE".equals(plan)) {
            statusText = "✅ Formule " + plan + " active";

            // Afficher la date d'expiration si l'abonnement vient du serveur.
            if (plan.equals(LicenseUtil.serverPlan(this))) {
                // The date comes from the "srv_expire" key in "bailliko_prefs". The default is an
                // empty string, so nothing is appended if the key was never stored.
                String serverExpire = getSharedPreferences("bailliko_prefs", MODE_PRIVATE)
                        .getString("srv_expire", "");
                if (!serverExpire.isEmpty()) {
                    statusText += "\nValable jusqu'au " + serverExpire;
                }
            }
        } else if (days > 0) {
            statusText = "🆓 Essai gratuit : encore " + days + " jour(s)";
        } else {
            statusText = "⛔ Essai terminé — abonnement requis";
        }
        ((TextView) findViewById(R.id.tvStatut)).setText(statusText);
        // Visibility is decided by isLicensed, which is called separately from the plan check that
        // built the status text above.
        findViewById(R.id.btnContinuer).setVisibility(
                LicenseUtil.isLicensed(this) ? View.VISIBLE : View.GONE);
        // Le bouton "accès examinateur" reste masqué.
        findViewById(R.id.btnReviewerAccess).setVisibility(View.GONE);
    }

    // ─── Lien direct vers le site ──────────────────────────────────────────────

    public final void copyIdAndConnect(String siteUrl) {
        // 1) Copier l'identifiant de l'appareil dans le presse-papier
        try {
            // Any exception from the clipboard step is swallowed, so the dialog and the connection
            // still go ahead if copying fails.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("id", DeviceUtils.getAndroidId(this)));
            Toast.makeText(this, "Identifiant copié — collez-le sur la page de paiement", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {}

        // 2) ProgressDialog indéterminé
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Connexion au site VALMORO…");
        // Back and outside touches can't dismiss the dialog. The dialog object is handed to
        // SiteConnectTask together with the URL.
        pd.setCancelable(false);
        pd.show();

        // 3) Connexion en arrière-plan
        new Thread(new SiteConnectTask(this, pd, siteUrl)).start();
    }

    @Override
    public final void onBackPressed() {
        // Sans licence active, le retour ferme toute l'application.
        if (!LicenseUtil.isLicensed(this)) {
            finishAffinity();   // ferme toutes les activités de l'app
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_abonnement);
        // The same listener class serves btnIdees here with 0 and btnContinuer below with 1; the
        // integer is the only difference between the two.
        findViewById(R.id.btnIdees).setOnClickListener(new AbonnementClickListener(this, 0));
        setTitle("Abonnement");
        // This must come after setContentView, because refreshStatus looks up tvStatut,
        // btnContinuer and btnReviewerAccess by id.
        refreshStatus();
        findViewById(R.id.tvDescSolo).setOnClickListener(new ActionClickListener(0, this));
        findViewById(R.id.tvDescPro).setOnClickListener(new ViewActionClickListener(0, this));

        Button btnCode = findViewById(R.id.btnCode);
        btnCode.setVisibility(View.VISIBLE);
        btnCode.setOnClickListener(new ActionClickListener2(0, this));
        // The reviewer button gets a listener even though it is hidden here and again in every
        // refreshStatus.
        Button btnReviewer = findViewById(R.id.btnReviewerAccess);
        btnReviewer.setVisibility(View.GONE);
        btnReviewer.setOnClickListener(new ScreenButtonListener(1, this));

        // The identifier is read once and shown here. The same value is passed to the copy
        // button's listener, so the copied text matches what is displayed.
        String id = DeviceUtils.getAndroidId(this);
        TextView tvId = findViewById(R.id.tvDevice);
        tvId.setText(id);
        findViewById(R.id.btnCopierId).setOnClickListener(new ActionClickListener3(this, id, 0));
        findViewById(R.id.btnTransfert).setOnClickListener(new ActionClickListener4(0, this));

        // Bouton "Continuer" (retour à l'app après activation)
        findViewById(R.id.btnContinuer).setOnClickListener(new AbonnementClickListener(this, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshStatus();
        // Vérifications en arrière-plan de l'essai puis de la licence.
        new Thread(new TrialCheckTask(getApplicationContext(), 0)).start();
        // The server plan is read before the licence thread starts and is passed with this
        // activity into the callbacks.
        String plan = LicenseUtil.serverPlan(this);
        AbonnementCallbacks cb = new AbonnementCallbacks(this, plan);
        // The two threads are started one after the other, but nothing here makes the licence
        // check wait for the trial check to finish.
        new Thread(new LicenceCheckTask(getApplicationContext(), 0, cb)).start();
    }

}
