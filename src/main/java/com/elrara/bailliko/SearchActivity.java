/*
 * Provides a live search screen over properties, tenants and rent calls. Each text change in the
 * search box calls performSearch, which empties the shared results list, matches the accent- and
 * case-folded query against a joined text of each record's fields, and adds at most 60 rows in a
 * fixed order: properties, then tenants, then rent calls. The anonymous adapter reads the same
 * results list, so each search ends with notifyDataSetChanged to redraw it. Clicks on rows go to a
 * ListItemClickHandler built with this activity.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ListItemClickHandler;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends BaseActivity {
    //                               [0]=type  [1]=titre  [2]=détail  [3]=id numérique (sous forme de String, ou "")
    public final ArrayList<String[]> results = new ArrayList<String[]>();
    public BaseAdapter adapter;
    public BailDatabase database;

    // Normalise pour ignorer la casse et les accents (é→e, à→a, etc.)
    public static String normalize(String text) {
        // A null input yields an empty string, so callers never have to null-check before calling
        // contains on the result.
        if (text == null) return "";
        // Lowercasing with the French locale comes first, so capital accented letters are folded
        // too: "Éric" becomes "éric" and then "eric". Only the characters listed below are mapped;
        // any other accented letter is kept as it is.
        String normalized = text.toLowerCase(Locale.FRANCE);
        normalized = normalized.replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë', 'e');
        normalized = normalized.replace('à', 'a').replace('â', 'a').replace('ç', 'c');
        normalized = normalized.replace('î', 'i').replace('ï', 'i');
        normalized = normalized.replace('ô', 'o').replace('ù', 'u').replace('û', 'u').replace('ü', 'u');
        normalized = normalized.replace('ÿ', 'y');
        return normalized;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_search);
        setTitle("🔍 Recherche");

        database = new BailDatabase(this);
        ListView listView = (ListView) findViewById(R.id.listSearch);
        // The adapter shows only the title and detail strings of each row; the type and id strings
        // are left for the click handler. Views passed back by the list are reused, so both text
        // views are set on every call.
        adapter = new BaseAdapter() {
            @Override public int getCount() { return results.size(); }
            @Override public Object getItem(int position) { return results.get(position); }
            @Override public long getItemId(int position) { return position; }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_document, parent, false);
                }
                String[] result = results.get(position);
                ((TextView) view.findViewById(R.id.tvTitre)).setText(result[1]);
                ((TextView) view.findViewById(R.id.tvSousTitre)).setText(result[2]);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickHandler(6, this));

        EditText searchBox = (EditText) findViewById(R.id.etSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the whole search, including the database reads, with no
                // delay between changes.
                performSearch(s.toString());
            }
        });
    }

    private void performSearch(String query) {
        // The list is cleared before the length check, so shortening the query below two
        // characters empties the visible list.
        results.clear();
        String needle = normalize(query.trim());
        // Moins de 2 caractères : on n'affiche rien
        if (needle.length() < 2) {
            adapter.notifyDataSetChanged();
            return;
        }
        // The limit is checked after each record is tested, so the list can never exceed 60 rows,
        // and the later sections are skipped once it is reached.
        final int LIMIT = 60;

        // 1) Biens
        for (Property property : database.listBiens()) {
            // The fields are joined with spaces before matching, so a query can match across two
            // neighbouring fields, for example the end of the city and the start of the street.
            String hay = normalize(property.name + " " + property.city + " " + property.street
                    + " " + property.postalCode + " " + property.kind);
            if (hay.contains(needle)) {
                results.add(new String[]{"bien", "🏠 " + property.getSummary(), property.getFullAddress(),
                        String.valueOf(property.propertyId)});
            }
            if (results.size() >= LIMIT) break;
        }

        // 2) Locataires
        if (results.size() < LIMIT) {
            for (Tenant tenant : database.listLocataires()) {
                String hay = normalize(tenant.getDisplayName() + " " + tenant.phone + " " + tenant.email);
                if (hay.contains(needle)) {
                    results.add(new String[]{"loc", "👤 " + tenant.getDisplayName(),
                            tenant.phone + (tenant.email.isEmpty() ? "" : "  •  " + tenant.email),
                            String.valueOf(tenant.id)});
                }
                if (results.size() >= LIMIT) break;
            }
        }

        // 3) Loyers / quittances
        if (results.size() < LIMIT) {
            // For each rent call, the lease and then its tenant are looked up separately. A
            // missing lease or tenant leaves the tenant name empty, so the row is still searchable
            // by period and amount.
            for (RentCall loyer : database.listQuittancesFiltered(0, 0, "tous")) {
                Lease bail = database.findBail(loyer.leaseId);
                Tenant locataire = bail == null ? null : database.findLocataire(bail.tenantId);
                String nomLoc = (locataire == null) ? "" : locataire.getDisplayName();
                String hay = normalize(loyer.getPeriodLabel() + " " + nomLoc + " " + loyer.totalAmount);
                if (hay.contains(needle)) {
                    results.add(new String[]{"loyer", "🧾 " + loyer.getPeriodLabel() + " — " + nomLoc,
                            FormatUtils.formatEuro(loyer.totalAmount).concat(loyer.isPaid() ? " (payé)" : " (impayé)"),
                            ""});
                }
                if (results.size() >= LIMIT) break;
            }
        }

        // Runs on every path that gets past the length check, so the list always shows the new
        // results, even when there are none.
        adapter.notifyDataSetChanged();
    }
}
