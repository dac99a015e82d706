/*
 * Lists the états des lieux of every lease, each row naming the property and tenant of its lease
 * and the report's type and date. reload rebuilds the shared edls list from the database and
 * refreshes the adapter and the count; it runs in onCreate and again in every onResume, so changes
 * made on other screens show on return. openEdl starts EtatLieuxActivity for one report, passing
 * its lease id, type and report id as extras.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.EdlLongClickListener;
import app.listeners.ListItemClickListener2;
import app.listeners.ViewActionClickListener;
import app.model.EtatLieux;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Liste des états des lieux.
 */
public class EdlListActivity extends BaseActivity {

    public BailDatabase db;
    /**
     * Filled only by reload; the adapter reads it by position, so every change to it must be
     * followed by notifyDataSetChanged.
     */
    public final ArrayList<EtatLieux> edls = new ArrayList<>();
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_edl_list);
        setTitle("États des lieux");
        db = new BailDatabase(this);
        ListView lv = findViewById(R.id.list);
        lv.setEmptyView(findViewById(R.id.empty));
        lv.setAdapter(adapter = new BaseAdapter() {
            public int getCount() { return edls.size(); }
            public Object getItem(int p) { return edls.get(p); }
            // The row id is the report's own id, not its position in the list.
            public long getItemId(int p) { return edls.get(p).id; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView :
                        getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                EtatLieux e = edls.get(position);
                Lease bail = null;
                // Each row scans db.listBaux() for the lease whose id equals e.bailId.
                // Without a match, bien and loc stay null and both show as "?".
                for (Lease b : db.listBaux()) if (b.id == e.bailId) { bail = b; break; }
                Property bien = bail == null ? null : db.findBien(bail.propertyId);
                Tenant loc = bail == null ? null : db.findLocataire(bail.tenantId);
                ((TextView) v.findViewById(android.R.id.text1))
                        .setText((bien == null ? "?" : bien.getSummary()) + " — "
                                + (loc == null ? "?" : loc.getDisplayName()));
                ((TextView) v.findViewById(android.R.id.text2)).setText(e.getTypeLabel()
                        + " du " + FormatUtils.toFrenchDate(e.date));
                return v;
            }
        });
        lv.setOnItemClickListener(new ListItemClickListener2(1, this));
        lv.setOnItemLongClickListener(new EdlLongClickListener(this));
        findViewById(R.id.fab).setOnClickListener(new ViewActionClickListener(10, this));
        reload();
    }

    @Override
    public final void onResume() {
        super.onResume();
        reload();
    }

    public final void reload() {
        edls.clear();
        // Reports come grouped by lease, in the order listBaux returns the leases; a report whose
        // lease is not returned by listBaux is never shown.
        for (Lease b : db.listBaux()) edls.addAll(db.listEtatsLieux(b.id));
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tvResume)).setText(edls.size() + " état(s) des lieux");
    }

    public final void openEdl(EtatLieux e) {
        Intent i = new Intent(this, EtatLieuxActivity.class);
        // All three extras come from the report itself, so the opened screen targets this exact
        // report, its lease and its type.
        i.putExtra("bail_id", e.bailId);
        i.putExtra("type", e.type);
        i.putExtra("edl_id", e.id);
        startActivity(i);
    }
}
