/*
 * Shows a move-in and move-out task checklist for one lease at a time, stored in the "checklist"
 * table. onCreate loads every lease and builds one spinner label per lease from its property and
 * tenant. It preselects the lease named by the "bail_id" intent extra and installs the list
 * adapter. Choosing a lease calls loadChecklist, which seeds the template tasks the first time
 * that lease has no checklist rows, then refills the shared rows list and notifies the adapter.
 * Because loadChecklist ends by notifying the adapter, adapter must be assigned before it first
 * runs.
 */
package com.elrara.bailliko;

import app.model.Lease;
import app.model.Property;
import app.model.Tenant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;

import app.listeners.ListItemClickListener2;

import app.util2.ThemeHelper;

import app.ui.BaseActivity;

import app.text.TextJoiner;

import java.util.ArrayList;

/**
 * Check-list des actions d'entrée et de sortie d'un bail, initialisée avec un modèle de
 * tâches standard à la première ouverture.
 */
public class ChecklistActivity extends BaseActivity {

    /**
     * Move-in template, inserted in this order under section "entree" only when a lease has no
     * checklist rows at all, so edits here reach newly seeded leases only.
     */
    public static final String[] ENTRY_ITEMS = {
            "État des lieux d'entrée signé",
            "Remise des clés",
            "Relevés des compteurs",
            "Attestation d'assurance habitation reçue",
            "Dépôt de garantie encaissé",
            "Diagnostics remis au locataire",
            "Notice d'information remise",
            "Dossier APL transmis"
    };

    /**
     * Move-out template, inserted under section "sortie"; "Relevés des compteurs" also appears in
     * the entry list, and the two copies stay distinct because their section differs.
     */
    public static final String[] EXIT_ITEMS = {
            "État des lieux de sortie signé",
            "Récupération des clés",
            "Relevés des compteurs",
            "Régularisation des charges",
            "Restitution du dépôt de garantie",
            "Clôture du dossier"
    };

    public BailDatabase db;
    public ArrayList<Lease> bails;
    /**
     * Flat display model read by the adapter: each entry is {kind, text, item label, done flag},
     * where kind "H" is a section header titled by index 1 and kind "I" is a task. It is final and
     * refilled in place, so the adapter's reference never goes stale.
     */
    public final ArrayList<String[]> rows = new ArrayList<String[]>();
    public BaseAdapter adapter;

    /**
     * bailIndex is a spinner position that maps straight to an index in bails. Any out-of-range
     * value, such as -1 or position 0 of the "(aucun bail)" placeholder when bails is empty,
     * leaves rows empty.
     */
    public final void loadChecklist(int bailIndex) {
        rows.clear();
        if (bailIndex >= 0 && bailIndex < bails.size()) {
            // The lease id is the key every checklist query and insert here uses as
            // bail_id.
            long bailId = bails.get(bailIndex).id;
            // Initialisation à la première ouverture : on sème le modèle.
            BailDatabase dbAccess = db;
            SQLiteDatabase readable = dbAccess.getReadableDatabase();
            Cursor c = readable.query("checklist", null,
                    "bail_id=?", new String[] { String.valueOf(bailId) }, null, null, null);
            // Seeding depends only on the row count: a lease with even one existing row is never
            // reseeded.
            boolean empty = c.getCount() == 0;
            c.close();
            if (empty) {
                // A fresh lease receives 8 entry inserts followed by 6 exit inserts, 14 rows in
                // all.
                int i = 0;
                while (i < ENTRY_ITEMS.length) {
                    int current = i;
                    dbAccess.insertChecklistItem(bailId, "entree", ENTRY_ITEMS[current]);
                    i++;
                }
                int j = 0;
                while (j < EXIT_ITEMS.length) {
                    int current = j;
                    dbAccess.insertChecklistItem(bailId, "sortie", EXIT_ITEMS[current]);
                    j++;
                }
            }
            // Headers fill the item slots with empty strings so every row has four elements and
            // getView can index any row the same way.
            rows.add(new String[] { "H", "📥 ENTRÉE DU LOCATAIRE", "", "" });
            ArrayList<String[]> entry = db.listChecklist(bailId, "entree");
            int k = 0;
            while (k < entry.size()) {
                String[] it = entry.get(k);
                // Index 2 holds the task text shown by getView, and index 3 is the done flag,
                // which getView treats as done only when it equals "1".
                rows.add(new String[] { "I", "entree", it[0], it[1] });
                k++;
            }
            rows.add(new String[] { "H", "📤 SORTIE DU LOCATAIRE", "", "" });
            ArrayList<String[]> exit = db.listChecklist(bailId, "sortie");
            int m = 0;
            while (m < exit.size()) {
                String[] it = exit.get(m);
                rows.add(new String[] { "I", "sortie", it[0], it[1] });
                m++;
            }
        }
        // Runs even when the index is out of range, so a list left from a previously chosen lease
        // is cleared from the screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_checklist);
        setTitle("✅ Check-list entrée / sortie");
        db = new BailDatabase(this);

        // Labels are appended in the same order as bails, so a spinner position is also the
        // lease's index in bails.
        bails = db.listBaux();
        final Spinner spBail = (Spinner) findViewById(R.id.spBail);
        ArrayList<String> labels = new ArrayList<String>();
        int i = 0;
        while (i < bails.size()) {
            Lease b = bails.get(i);
            Property bien = db.findBien(b.propertyId);
            Tenant loc = db.findLocataire(b.tenantId);
            final StringBuilder labelBuilder = new StringBuilder();
            // A missing property or tenant is shown as "?", and only inactive leases get a status
            // suffix built by TextJoiner.
            labelBuilder.append(bien == null ? "?" : bien.getSummary())
                    .append(" — ")
                    .append(loc == null ? "?" : loc.getDisplayName())
                    .append(b.isActive() ? "" : TextJoiner.join(b.status, ")", new StringBuilder(" (")));

            String label = labelBuilder.toString();

            labels.add(label);
            i++;
        }
        // Keeps the spinner from being empty; the placeholder has no lease behind it, which the
        // range check in loadChecklist and the guard before the first load both respect.
        if (labels.isEmpty()) labels.add("(aucun bail)");
        spBail.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, labels));

        // Without the extra, the value is -1L. When no lease id matches, the spinner keeps its
        // default first item; if several match, the last one wins.
        long presetBail = getIntent().getLongExtra("bail_id", -1L);
        int s = 0;
        while (s < bails.size()) {
            int current = s;
            if (bails.get(current).id == presetBail) {
                spBail.setSelection(current);
            }
            s++;
        }

        spBail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                loadChecklist(pos);
            }
            public void onNothingSelected(AdapterView<?> p) { }
        });

        ListView lv = (ListView) findViewById(R.id.listCheck);
        adapter = new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int p) { return rows.get(p); }
            public long getItemId(int p) { return p; }
            // Recycled views are reused. Both branches hide the subtitle, so a reused row never
            // shows stale text, and task rows get a checked or empty box prefix from the done
            // flag.
            public View getView(int p, View convert, ViewGroup parent) {
                View row = convert != null ? convert : LayoutInflater.from(ChecklistActivity.this)
                        .inflate(R.layout.item_document, parent, false);
                String[] r = rows.get(p);
                TextView titre = (TextView) row.findViewById(R.id.tvTitre);
                if ("H".equals(r[0])) {
                    titre.setText(r[1]);
                    row.findViewById(R.id.tvSousTitre).setVisibility(View.GONE);
                } else {
                    boolean fait = "1".equals(r[3]);
                    titre.setText((fait ? "✅ " : "⬜ ") + r[2]);
                    row.findViewById(R.id.tvSousTitre).setVisibility(View.GONE);
                }
                return row;
            }
        };

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListItemClickListener2(0, this));

        // The initial load is skipped when there are no leases, leaving rows empty.
        if (!bails.isEmpty()) {
            loadChecklist(spBail.getSelectedItemPosition());
        }
    }
}
