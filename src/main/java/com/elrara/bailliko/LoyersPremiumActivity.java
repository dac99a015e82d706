/*
 * Shows one month of rent calls: a header totalling what is expected and what has been collected,
 * then one row per rent call with an initials dot, amount, place and payment badge. The displayed
 * month lives in mois and annee. onCreate seeds them from today or from the saved state, and
 * onCreate, onResume and shiftMonth all end in renderList, which rebuilds the whole screen from
 * the database for that month. onSaveInstanceState writes the pair back under the keys onCreate
 * reads. showPaymentDialog stores the month in shared preferences and then starts LoyersActivity.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener5;
import app.listeners.ClickHandlerHolder;
import app.listeners.ThemeUtils;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

/**
 * Vue Premium « Loyers » :
 *   - navigation mois sur la liste des quittances ;
 *   - bandeau d'encaissement (« X € attendus », « Y € », « Reste dû »
 *     + barre de progression encaissé) en tête ;
 *   - ligne quittance structurée (pastille d'initiales,
 *     nom + montant, sous-titre lieu · statut, badge Payé/Impayé/
 *     Partiel) ;
 *   - bouton « Relancer ».
 */
public class LoyersPremiumActivity extends BaseActivity {

    /**
     * Opened in onCreate and queried by every render of this screen.
     */
    public BailDatabase db;
    /**
     * Month from 1 to 12, kept in that range by shiftMonth; together with annee it selects the
     * rent calls shown.
     */
    public int mois;
    public int annee;

    // ── Cycle de vie ──────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_loyers);

        db = new BailDatabase(this);
        mois = FormatUtils.currentMonth();
        annee = FormatUtils.currentYear();
        // Saved values replace today's only when the screen is being recreated; the keys must
        // match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mois = savedInstanceState.getInt("mois", mois);     // rotation : jamais revenir à aujourd'hui
            annee = savedInstanceState.getInt("an", annee);
        }

        BottomNavigationView nav = findViewById(R.id.nav);
        nav.setSelectedItemId(R.id.nav_loyers);
        nav.setOnNavigationItemSelectedListener(
                new ClickHandlerHolder(R.id.nav_loyers, this));
        ThemeUtils.applyTheme(this);

        findViewById(R.id.btnPrev).setOnClickListener(new ScreenButtonListener(12, this));
        findViewById(R.id.btnNext).setOnClickListener(new ScreenButtonListener(9, this));
        findViewById(R.id.btnRelancer).setOnClickListener(new ActionClickListener5(10, this));

        // First render; onResume renders again right after, so data changed on another screen also
        // shows when the user comes back.
        renderList();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ThemeUtils.applyTheme(this);
        renderList();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mois", mois);
        outState.putInt("an", annee);
    }

    /** Navigation mois. */
    public final void shiftMonth(int delta) {
        // Carries whole years over in either direction, so any delta works: mois 1 with delta -1
        // gives 0 and then 12 of the previous year, and mois 12 with delta +1 gives 13 and then 1
        // of the next year.
        mois += delta;
        while (mois < 1) { mois += 12; annee--; }
        while (mois > 12) { mois -= 12; annee++; }
        renderList();
    }

    /** Paiement : ouvre « Loyers & quittances » sur ce mois, où le paiement s'enregistre (contrôle de clôture compris). */
    public final void showPaymentDialog(int index) {
        // The displayed month and year, a status of 0 and a property of -1 are written to the
        // bailliko_prefs file before LoyersActivity starts.
        getSharedPreferences("bailliko_prefs", MODE_PRIVATE).edit()
                .putInt("loy_mois", mois).putInt("loy_annee", annee)
                .putInt("loy_statut", 0).putLong("loy_bien", -1).apply();
        startActivity(new android.content.Intent(this, LoyersActivity.class));
    }

    // ── Rendu ─────────────────────────────────────────────────────────────────

    public final void renderList() {
        // All rent calls of the month under the filter "tous"; the same list feeds both the totals
        // and the rows.
        var quittances = db.listQuittancesFiltered(mois, annee, "tous");

        double attendu = 0, encaisse = 0;
        int nbImpayes = 0;
        // Partial payments count as unpaid in nbImpayes, but their paid share still adds to
        // encaisse. Example: calls of 800 paid in full and 400 with 100 paid give attendu 1200,
        // encaisse 900 and one unpaid call, a progress of round(900 / 1200 × 100) = 75 (or 0 when
        // nothing is expected, which avoids a division by zero), and a remaining line with
        // "quittance" taking an s only above one.
        for (RentCall q : quittances) {
            attendu += q.totalAmount;
            encaisse += q.paidAmount;
            if (!q.isPaid()) nbImpayes++;
        }

        // ── Encaissement ──────────────────────────────────────────────────────
        ((TextView) findViewById(R.id.tvMois))
                .setText("💰 Loyers — " + FormatUtils.monthName(mois) + " " + annee);
        ((TextView) findViewById(R.id.tvAttendu)).setText(
                ThemeUtils.formatEuros(attendu) + " attendus");
        ((TextView) findViewById(R.id.tvEnc)).setText(ThemeUtils.formatEuros(encaisse));
        ((TextView) findViewById(R.id.tvReste)).setText("Reste dû : "
                + ThemeUtils.formatEuros(attendu - encaisse) + " (" + nbImpayes + " quittance"
                + (nbImpayes > 1 ? "s" : "") + ")");
        ((ProgressBar) findViewById(R.id.barEnc)).setProgress(
                attendu > 0 ? (int) Math.round(encaisse / attendu * 100) : 0);

        // ── Lignes quittance ──────────────────────────────────────────────────
        LinearLayout list = findViewById(R.id.listQ);
        // Rows from the previous render are dropped first, so repeated renders never stack rows.
        list.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(this);

        for (RentCall q : quittances) {
            Lease b = db.findBail(q.leaseId);
            // A rent call whose lease is gone still gets a row, with "?" as the name and no place.
            // The subtitle uses the property name, falls back to the owner name when that name is
            // null or empty, and stays blank without a property, so it then starts with the
            // separator.
            Property bien = b == null ? null : db.findBien(b.propertyId);
            Tenant loc = b == null ? null : db.findLocataire(b.tenantId);
            String nomLoc = loc == null ? "?" : loc.getDisplayName();

            // Inflated against the list for its layout params but not attached; addView below
            // attaches it once.
            View row = inf.inflate(R.layout.item_premium_quittance, list, false);

            // Badge payé/impayé/partiel.
            String label;
            int badge;
            // Paid is tested first, so a call that isPaid reports stays Payé whatever its status
            // string says; the badge index 0, 1 or 2 picks both the dot colour and the pill style.
            if (q.isPaid()) {
                label = "Payé";
                badge = 0;
            } else if ("partiel".equals(q.status)) {
                label = "Partiel";
                badge = 2;
            } else {
                label = "Impayé";
                badge = 1;
            }

            // Pastille d'initiales : vert payé, rouge impayé, orange partiel.
            FrameLayout dot = row.findViewById(R.id.dot);
            // Indexed by badge, so the order must stay paid, unpaid, partial.
            int[] dotColor = {0xFF1C7A34, 0xFFC1272D, 0xFFD97B00};
            GradientDrawable rond = new GradientDrawable();
            rond.setShape(GradientDrawable.OVAL);
            rond.setColor(dotColor[badge]);
            dot.setBackground(rond);
            ((TextView) row.findViewById(R.id.tvInit)).setText(initiales(nomLoc));

            ((TextView) row.findViewById(R.id.tvNom)).setText(
                    nomLoc + " — " + ThemeUtils.formatEuros(q.totalAmount));
            // Sous-titre : « lieu · Payé le … » / « lieu · Reste … ».
            String sub = bien == null ? "" : (bien.name == null || bien.name.isEmpty()
                    ? bien.ownerName : bien.name);
            // The payment date is added only when it is non-empty. A paid quittance without
            // one shows only the place.
            if (q.isPaid() && q.paymentDate != null && !q.paymentDate.isEmpty()) {
                sub += " • Payé le " + FormatUtils.toFrenchDate(q.paymentDate);
            } else if (!q.isPaid()) {
                // Unpaid and partial rows show the balance from getBalance instead of a payment
                // date.
                sub += " • Reste " + ThemeUtils.formatEuros(q.getBalance());
            }
            ((TextView) row.findViewById(R.id.tvSub)).setText(sub);
            ThemeUtils.stylePill((TextView) row.findViewById(R.id.badge), label, badge);

            row.setOnClickListener(new ActionClickListener2(12, this));
            ThemeUtils.applyCardMargins(row);
            list.addView(row);
        }

        // The placeholder is added after the loop, which added no rows for an empty month.
        if (quittances.isEmpty()) {
            TextView vide = new TextView(this);
            vide.setText("Aucune quittance ce mois-ci.");
            vide.setTextSize(13);
            vide.setPadding(28, 12, 28, 12);
            list.addView(vide);
        }
    }

    /** Initiales des deux premiers mots du nom, pour la pastille. */
    private static String initiales(String complet) {
        // Splits on runs of whitespace after trimming: "jean  dupont" gives JD and "Marie" gives
        // M, while a blank name trims to "", splits into one empty part and returns "?".
        if (complet == null) return "?";
        String[] parts = complet.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return "?";
        // Upper-cased with the French locale, so the result does not depend on the device
        // language.
        String ini = parts[0].substring(0, 1).toUpperCase(java.util.Locale.FRANCE);
        if (parts.length > 1 && !parts[1].isEmpty()) {
            ini += parts[1].substring(0, 1).toUpperCase(java.util.Locale.FRANCE);
        }
        return ini;
    }
}
