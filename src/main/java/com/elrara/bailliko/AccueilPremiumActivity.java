/*
 * Builds a home dashboard for the current month. It adds up the totals and paid amounts of that
 * month's rent calls, counts the unpaid ones and compares the paid total with the previous month.
 * It then lists up to five properties that are not archived, each with a photo or emoji, its rent,
 * its occupant and a status pill. onCreate opens the database, wires the bottom navigation and the
 * "Tous" button, then builds the dashboard. onResume re-applies the theme and rebuilds everything,
 * so edits made on other screens show up on return.
 */
package com.elrara.bailliko;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.BaseActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.db.BailDatabase;

import java.util.ArrayList;

import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;

import app.listeners.ActionClickListener2;
import app.listeners.BienOpenListener;
import app.listeners.ClickHandlerHolder;
import app.listeners.ThemeUtils;

import app.util2.FormatUtils;
import app.util2.BitmapLoader;
import app.util2.AppSettings;

public class AccueilPremiumActivity extends BaseActivity {

    public static final int MODE_NORMAL = 0;

    /**
     * The database is created in onCreate. Every refreshDashboard call uses it, so
     * refreshDashboard must not run before onCreate.
     */
    public BailDatabase db;

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_premium_accueil);
        db = new BailDatabase(this);

        BottomNavigationView nav = findViewById(R.id.nav);
        nav.setSelectedItemId(R.id.nav_accueil);
        // The selected item is set before the listener is attached, so setting the initial tab
        // does not notify the listener.
        nav.setOnNavigationItemSelectedListener(new ClickHandlerHolder(R.id.nav_accueil, this));
        ThemeUtils.applyTheme(this);

        findViewById(R.id.btnTous).setOnClickListener(new ActionClickListener2(1, this));
        refreshDashboard();
    }

    @Override public final void onResume() { super.onResume(); ThemeUtils.applyTheme(this); refreshDashboard(); }

    public final void refreshDashboard() {
        int m = FormatUtils.currentMonth(), y = FormatUtils.currentYear();
        ArrayList<RentCall> quitts = db.listQuittancesFiltered(m, y, "tous");

        // nImp counts every call of the month whose isPaid() is false, including partly paid ones.
        double total = 0, encaisse = 0; int nImp = 0;
        for (RentCall q : quitts) {
            total += q.totalAmount;
            encaisse += q.paidAmount;
            if (!q.isPaid()) nImp++;
        }

        ((TextView) findViewById(R.id.tvHi)).setText("🏠 Mes biens — " + FormatUtils.monthName(m) + " " + y);
        String entreprise = AppSettings.getBusinessName(this);
        // This keeps the first word of the business name, so "Les Tilleuls SCI" gives "Les". A
        // null or blank name becomes an empty string, which gives the plain "Bonjour 👋" greeting.
        String prenom = entreprise == null ? "" : entreprise.trim().split("\\s+")[0];
        ((TextView) findViewById(R.id.tvHello))
                .setText(prenom.isEmpty() ? "Bonjour 👋" : "Bonjour " + prenom + " 👋");
        ((TextView) findViewById(R.id.tvTotal)).setText(ThemeUtils.formatEuros(total));

        // January wraps to December of the previous year: m=1 gives pm=0, which becomes pm=12 and
        // py=y−1.
        int pm = m - 1, py = y; if (pm < 1) { pm = 12; py--; }
        double prevEnc = 0;
        for (RentCall q : db.listQuittancesFiltered(pm, py, "tous")) prevEnc += q.paidAmount;
        TextView tvDelta = findViewById(R.id.tvDelta);
        if (prevEnc > 0) {
            // If 1000 was received last month and 1100 this month, the result is +10 and shows "▲
            // 10%". If 900 was received, it shows "▼ 10%". When nothing was received last month
            // the delta is hidden, which avoids dividing by zero.
            int pct = (int) Math.round((encaisse - prevEnc) / prevEnc * 100.0);
            tvDelta.setText((pct >= 0 ? "▲ " : "▼ ") + Math.abs(pct) + "%");
            tvDelta.setVisibility(View.VISIBLE);
        } else tvDelta.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tvEncaisse)).setText("Encaissé : " + ThemeUtils.formatEuros(encaisse)
                + "  •  Reste : " + ThemeUtils.formatEuros(total - encaisse));
        ((ProgressBar) findViewById(R.id.barEncaisse)).setProgress(total > 0 ? (int) Math.round(encaisse / total * 100.0) : 0);

        ArrayList<Property> biens = new ArrayList<>();
        // Archived properties are left out of the count, the list and the empty
        // message.
        for (Property p : db.listBiens()) if (!p.isArchived()) biens.add(p);
        ArrayList<Lease> baux = db.listActiveBaux();
        // This counts active leases, not properties, so a property with two active leases adds two
        // to the occupied figure.
        int nLoues = baux.size();

        ((TextView) findViewById(R.id.tvNbBiens)).setText(String.valueOf(biens.size()));
        ((TextView) findViewById(R.id.tvNbOccup)).setText(String.valueOf(nLoues));
        ((TextView) findViewById(R.id.tvNbImp)).setText(String.valueOf(nImp));

        LinearLayout list = findViewById(R.id.listBiens);
        list.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(this);
        // At most five rows are drawn. The property count above still shows the full number.
        int max = Math.min(biens.size(), 5);
        for (int i = 0; i < max; i++) {
            Property p = biens.get(i);
            View row = inf.inflate(R.layout.item_premium_bien, list, false);
            View thumb = row.findViewById(R.id.thumb);
            // The background cycles through the first four premiumThumbs entries, so the fifth row
            // (i=4) reuses the first one.
            thumb.setBackgroundResource(ThemeUtils.premiumThumbs[i % 4]);
            ((TextView) row.findViewById(R.id.emoji)).setText(ThemeUtils.propertyEmoji(i, p.kind));
            // Photo : remplace l'emoji dans le thumb si une photo existe en DB.
            ImageView ivPhoto = row.findViewById(R.id.photo);
            ivPhoto.setBackgroundResource(ThemeUtils.premiumThumbs[i % 4]);
            ivPhoto.setClipToOutline(true);
            String photoUri = ThemeUtils.findPhotoPath(db, p.propertyId);
            Bitmap bmp = null;
            // A missing path or a failed decode leaves bmp null. In that case the photo view stays
            // in its default state and the emoji remains visible.
            try { bmp = BitmapLoader.decodeSampledBitmap(200, photoUri); } catch (Exception ignored) {}
            if (bmp != null) {
                ivPhoto.setImageBitmap(bmp);
                ivPhoto.setVisibility(View.VISIBLE);
                row.findViewById(R.id.emoji).setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.tvNom)).setText(p.name != null && !p.name.isEmpty() ? p.name : p.kind);

            Lease bail = null;
            // The first active lease on the property is taken as this
            // property's lease.
            for (Lease b : baux) if (b.propertyId == p.propertyId) { bail = b; break; }
            Tenant occupant = bail == null ? null : db.findLocataire(bail.tenantId);
            // Without a lease, the shown rent is the property's base rent plus base charges, for
            // example 650+50 gives 700/mois.
            double loyer = bail == null ? (p.baseRent + p.baseCharges) : bail.getTotalMonthlyRent();
            ((TextView) row.findViewById(R.id.tvSub)).setText(
                (p.city == null ? "" : p.city + " • ") + ThemeUtils.formatEuros(loyer) + "/mois"
                + (occupant == null ? "" : " • " + occupant.getDisplayName()));

            TextView badge = row.findViewById(R.id.badge);
            if (bail == null) {
                // The pill's last argument is 2 for a vacant property, 1 for an unpaid balance and
                // 0 for paid or occupied.
                ThemeUtils.stylePill(badge, "Vacant", 2);
            } else {
                RentCall q = null;
                // The rent call belongs to the lease when its leaseId equals the lease id.
                // No matching call shows "Occupé".
                for (RentCall x : quitts) if (x.leaseId == bail.id) { q = x; break; }
                if (q != null && q.isPaid()) ThemeUtils.stylePill(badge, "Payé", 0);
                else if (q != null) ThemeUtils.stylePill(badge, "−" + ThemeUtils.formatEuros(q.getBalance()), 1);
                else ThemeUtils.stylePill(badge, "Occupé", 0);
            }
            final long pid = p.propertyId;
            row.setOnClickListener(new BienOpenListener(this, pid));
            ThemeUtils.applyCardMargins(row);
            list.addView(row);
        }
        // The message is shown only when there are no unarchived properties, and then no rows were
        // added above it.
        if (biens.isEmpty()) {
            TextView t = new TextView(this);
            t.setText("Aucun bien — ajoutez votre premier bien depuis l'onglet Biens.");
            t.setTextSize(13);
            t.setPadding(28, 12, 28, 12);
            list.addView(t);
        }
    }

}
