/*
 * Shows the non-archived properties that match a search box as cards added by hand to a
 * LinearLayout, each with a thumbnail or photo, the tenant name or "Vacant", the monthly rent and
 * a badge for the current month's payment. Each text change lowercases the query, stores it in
 * searchQuery and rebuilds every row, and onResume rebuilds them too. Active leases and the
 * current month's rent calls are loaded once per rebuild and matched to each property in memory.
 * Tapping a card hands the property id to BienSyntheseClickListener.
 */
package com.elrara.bailliko;

import app.model.RentCall;
import app.model.Tenant;
import app.model.Lease;
import app.model.Property;

import app.db.BailDatabase;

import app.util2.FormatUtils;
import app.util2.BitmapLoader;

import app.ui.BaseActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import app.listeners.ClickHandlerHolder;
import app.listeners.ThemeUtils;
import app.listeners.ActionClickListener5;
import app.listeners.BienSyntheseClickListener;

/** Liste premium des biens, avec recherche. */
public class BiensPremiumActivity extends BaseActivity {
    public BailDatabase repo;
    /**
     * Stored lowercased and trimmed; while it is empty no search filter is applied.
     */
    public String searchQuery = "";

    public static final int FILTER_ALL = 0;

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_premium_biens);
        repo = new BailDatabase(this);
        BottomNavigationView nav = (BottomNavigationView) findViewById(R.id.nav);
        nav.setSelectedItemId(R.id.nav_biens);
        nav.setOnNavigationItemSelectedListener(new ClickHandlerHolder(R.id.nav_biens, this));
        ThemeUtils.applyTheme(this);
        EditText search = (EditText) findViewById(R.id.etSearch);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable e) {
                // Lowercasing with the same locale as the searched text makes the match
                // case-insensitive, so "lyon" finds the city "Lyon".
                searchQuery = e.toString().toLowerCase(java.util.Locale.FRANCE).trim();
                refreshList();
            }
        });
        findViewById(R.id.btnAdd).setOnClickListener(new ActionClickListener5(1, this));
        refreshList();
    }

    @Override public final void onResume() {
        super.onResume();
        ThemeUtils.applyTheme(this);
        refreshList();
    }

    public final void refreshList() {
        ArrayList<Property> biens = new ArrayList<Property>();
        for (Property b : repo.listBiens()) {
            if (b.isArchived()) continue;
            if (!searchQuery.isEmpty()) {
                // Null fields become empty strings, and name, city and street are joined with
                // spaces, so a query can match across the join, such as the end of a name plus the
                // start of a city.
                String txt = ((b.name == null ? "" : b.name) + " " + (b.city == null ? "" : b.city) + " "
                        + (b.street == null ? "" : b.street)).toLowerCase(java.util.Locale.FRANCE);
                if (!txt.contains(searchQuery)) continue;
            }
            biens.add(b);
        }
        ((TextView) findViewById(R.id.tvTitre)).setText("Mes biens (" + biens.size() + ")");
        // Loaded once here rather than per row; each row then searches these lists.
        ArrayList<Lease> actifs = repo.listActiveBaux();
        ArrayList<RentCall> mois = repo.listQuittancesFiltered(FormatUtils.currentMonth(), FormatUtils.currentYear(), "tous");
        LinearLayout list = (LinearLayout) findViewById(R.id.listBiens);
        // Clears the earlier cards so that a rebuild does not add duplicates.
        list.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(this);
        for (int i = 0; i < biens.size(); i++) {
            Property b = biens.get(i);
            View row = inf.inflate(R.layout.item_premium_bien, list, false);
            View thumb = row.findViewById(R.id.thumb);
            // Cycles through four backgrounds by position, so the fifth card (i = 4) reuses the
            // first one.
            thumb.setBackgroundResource(ThemeUtils.premiumThumbs[i % 4]);
            ((TextView) row.findViewById(R.id.emoji)).setText(ThemeUtils.propertyEmoji(i, b.kind));
            ImageView ivPhoto = (ImageView) row.findViewById(R.id.photo);
            ivPhoto.setBackgroundResource(ThemeUtils.premiumThumbs[i % 4]);
            ivPhoto.setClipToOutline(true);
            String photo = ThemeUtils.findPhotoPath(repo, b.propertyId);
            Bitmap bmp = null;
            // A failed decode leaves bmp null, so the emoji stays visible in place of the photo.
            try { bmp = BitmapLoader.decodeSampledBitmap(200, photo); } catch (Exception ignored) {}
            if (bmp != null) {
                ivPhoto.setImageBitmap(bmp);
                ivPhoto.setVisibility(View.VISIBLE);
                row.findViewById(R.id.emoji).setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.tvNom)).setText(b.name != null && !b.name.isEmpty() ? b.name : b.kind);
            Lease bail = null;
            // Only the first active lease found for the property is used.
            for (Lease l : actifs) if (l.propertyId == b.propertyId) { bail = l; break; }
            Tenant loc = bail == null ? null : repo.findLocataire(bail.tenantId);
            // The rent comes from the lease total when there is a lease, and otherwise from the
            // property's base rent plus charges.
            double rent = bail == null ? (b.baseRent + b.baseCharges) : bail.getTotalMonthlyRent();
            ((TextView) row.findViewById(R.id.tvSub)).setText((loc == null ? "Vacant" : loc.getDisplayName()) + " • " + ThemeUtils.formatEuros(rent));
            TextView badge = (TextView) row.findViewById(R.id.badge);
            // Badge cases: a paid call shows "Payé", an unpaid call shows its balance with a minus
            // sign, a lease with no call this month shows "Occupé", and a property with no lease
            // shows "Vacant".
            if (bail != null) {
                RentCall q = null;
                // The first rent call of this month for the lease decides the badge.
                for (RentCall r : mois) if (r.leaseId == bail.id) { q = r; break; }
                if (q != null && q.isPaid()) {
                    ThemeUtils.stylePill(badge, "Payé", 0);
                } else if (q != null) {
                    ThemeUtils.stylePill(badge, "−" + ThemeUtils.formatEuros(q.getBalance()), 1);
                } else {
                    ThemeUtils.stylePill(badge, "Occupé", 0);
                }
            } else {
                ThemeUtils.stylePill(badge, "Vacant", 2);
            }
            row.setOnClickListener(new BienSyntheseClickListener(this, b.propertyId));
            ThemeUtils.applyCardMargins(row);
            list.addView(row);
        }
    }
}
