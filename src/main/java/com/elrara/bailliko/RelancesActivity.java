/*
 * Lists sent rent reminder letters, newest first. onCreate builds the row adapter and hands row
 * clicks and the add button to listener objects built with this activity. It then calls
 * loadRelances, which replaces the shared relances list from the relances table. Each row resolves
 * its quittance, lease and tenant at display time and shows the reminder level as a short badge.
 */
package com.elrara.bailliko;

import app.model.Lease;
import app.model.ReminderLetter;
import app.model.Tenant;
import app.model.RentCall;
import app.db.BailDatabase;
import app.listeners.ItemMenuListener;
import app.util2.InsetsListener;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import java.util.ArrayList;

public class RelancesActivity extends BaseActivity {

    public BailDatabase db;
    /**
     * Null until loadRelances runs; only getCount guards against that.
     */
    public ArrayList<ReminderLetter> relances;
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_relances);
        setTitle("Relances");

        db = new BailDatabase(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));

        adapter = new BaseAdapter() {
            @Override public int getCount() { return relances == null ? 0 : relances.size(); }
            @Override public Object getItem(int pos) { return relances.get(pos); }
            @Override public long getItemId(int pos) { return relances.get(pos).id; }
            @Override public View getView(int pos, View v, ViewGroup parent) {
                if (v == null) {
                    v = LayoutInflater.from(RelancesActivity.this)
                            .inflate(R.layout.item_relance, parent, false);
                }
                ReminderLetter rel = relances.get(pos);
                // The key chain is rentCallId to quittance, leaseId to lease, and tenantId
                // to tenant. A broken link shows "?" and drops the period and balance.
                RentCall q = db.findQuittance(rel.rentCallId);
                Lease bail = q == null ? null : db.findBail(q.leaseId);
                Tenant t = bail == null ? null : db.findLocataire(bail.tenantId);

                ((TextView) v.findViewById(R.id.tvTitre)).setText(
                        (t == null ? "?" : t.getDisplayName())
                        + (q == null ? "" : "  •  " + q.getPeriodLabel()));
                // Level label, sent date and channel always appear; the remaining balance and the
                // subject are added on their own lines only when available.
                String details = rel.getLevelLabel() + "  •  " + FormatUtils.toFrenchDate(rel.sentDate)
                        + "  •  " + rel.channel;
                if (q != null) details = InsetsListener.concatStrings(details, "\nReste dû : ").append(FormatUtils.formatEuro(q.getBalance())).toString();
                // subject must be non-null here; an empty subject adds no line.
                if (!rel.subject.isEmpty()) details = InsetsListener.concatStrings(details, "\n").append(rel.subject).toString();
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(details);

                TextView niveau = (TextView) v.findViewById(R.id.tvNiveau);
                niveau.setText("N" + rel.level);
                // Levels 1 and 2 share one color; any other value, including 0 or anything above
                // 2, gets the other.
                niveau.setTextColor(rel.level != 1 && rel.level != 2 ? 0xFFC62828 : 0xFFEF6C00);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemMenuListener(1, this));

        findViewById(R.id.fab).setOnClickListener(new ScreenButtonListener(11, this));
        // Runs after adapter is assigned, since loadRelances calls notifyDataSetChanged on it.
        loadRelances();
    }

    public final void loadRelances() {
        ArrayList<ReminderLetter> result = new ArrayList<>();
        // Ties on the send date are broken by descending id, so the most recently inserted letter
        // comes first.
        Cursor cursor = db.getReadableDatabase()
                .query("relances", null, null, null, null, null, "date_envoi DESC, id DESC");
        while (cursor.moveToNext()) result.add(BailDatabase.relanceFromCursor(cursor));
        cursor.close();
        relances = result;
        adapter.notifyDataSetChanged();
    }
}
