/*
 * Shows a yearly accounting screen: a year spinner, a summary line of collected rent, expenses and
 * result, and lists of tenants and properties with activity in that year. refreshSummary reads the
 * chosen year, rebuilds both row lists from BailDatabase yearly sums, adds up the property totals
 * and notifies the two adapters. Each adapter's getView queries the same sums again per row for
 * the year selected at draw time. onCreate must create both adapters before its first
 * refreshSummary call, because that call notifies them.
 */
package com.elrara.bailliko;

import app.model.Property;
import app.model.Tenant;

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

import app.listeners.ActionClickListener2;
import app.listeners.ListItemClickHandler;
import app.listeners.ViewActionClickListener;

import app.util2.FormatUtils;
import app.util2.ThemeHelper;


import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Comptabilité annuelle : synthèse de l'année (encaissé, dépenses, résultat), suivi par
 * locataire et par bien.
 */
public class ComptabiliteActivity extends BaseActivity {
    public static final int DEFAULT_YEAR_INDEX = 0;

    public BailDatabase db;
    /**
     * Untyped lists of Tenant and Property objects, replaced on each refresh; they are null until
     * the first refresh, which both adapters' getCount allow for.
     */
    public ArrayList tenantRows;
    public ArrayList propertyRows;
    public Spinner yearSpinner;
    public TextView summaryView;
    public TenantAdapter tenantAdapter;
    public PropertyAdapter propertyAdapter;

    /**
     * Parses the selected spinner label as a year, so an item "2024" gives 2024. Any failure,
     * including no selection or a non-numeric label, falls back to the current year.
     */
    public final int getSelectedYear() {
        try { return Integer.parseInt(yearSpinner.getSelectedItem().toString()); }
        catch (Exception e) { return FormatUtils.currentYear(); }
    }

    public final void refreshSummary() {
        int year = getSelectedYear();
        tenantRows = new ArrayList();
        ArrayList tenants = db.listLocataires();
        int i = 0;
        while (i < tenants.size()) {
            Tenant l = (Tenant) tenants.get(i);
            // A tenant is listed only when the year's amount due or amount paid is positive, so a
            // tenant with zero on both is hidden.
            if (db.sumTotalByLocataireYear(year, l.id) > 0
                    || db.sumPaidByLocataireYear(year, l.id) > 0) tenantRows.add(l);
            i++;
        }
        propertyRows = new ArrayList();
        // These running totals add every property's paid amount and expenses, whether or not that
        // property passes the listing test.
        double topPaid = 0, topExp = 0;
        ArrayList biens = db.listBiens();
        int a = 0;
        while (a < biens.size()) {
            Property b = (Property) biens.get(a);
            double paid = db.sumPaidByBienYear(year, b.propertyId);
            double expenses = db.sumDepenses(year, b.propertyId);
            // A property is listed when its amount due, amount collected or expenses for the year
            // is positive.
            if (db.sumTotalByBienYear(year, b.propertyId) > 0 || paid > 0 || expenses > 0) propertyRows.add(b);
            topPaid += paid; topExp += expenses;
            a++;
        }
        tenantAdapter.notifyDataSetChanged();
        propertyAdapter.notifyDataSetChanged();
        // The line ends with the result, computed as collected minus expenses: 12 000 collected
        // and 3 000 of expenses give 9 000.
        StringBuilder sb = new StringBuilder("Année ");
        sb.append(year);
        sb.append("  •  Encaissé : ");
        FormatUtils.appendEuro(topPaid, sb, "  •  Dépenses : ");
        summaryView.setText(sb.append(FormatUtils.formatEuro(topExp))
                .append("  •  Résultat : ").append(FormatUtils.formatEuro(topPaid - topExp)).toString());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_comptabilite);
        setTitle("Comptabilité annuelle");
        db = new BailDatabase(this);
        yearSpinner = (Spinner) findViewById(R.id.spAnnee);
        summaryView = (TextView) findViewById(R.id.tvSynthese);

        ArrayList<String> years = new ArrayList<String>();
        int currentYear = FormatUtils.currentYear();
        int y = currentYear + 1;
        // With current year Y, the list runs downward from Y+1 to Y-5, giving seven entries.
        while (y >= currentYear - 5) { years.add(String.valueOf(y)); y--; }
        yearSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, years));
        // Index 1 : l'année en cours (la liste commence à l'année suivante).
        yearSpinner.setSelection(1);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every year change recomputes the lists and the summary line.
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { refreshSummary(); }
            public void onNothingSelected(AdapterView<?> p) { }
        });

        ListView lvL = (ListView) findViewById(R.id.listLocataires);
        tenantAdapter = new TenantAdapter();
        lvL.setAdapter(tenantAdapter);
        lvL.setOnItemClickListener(new ListItemClickHandler(2, this));

        ListView lvB = (ListView) findViewById(R.id.listBiens);
        propertyAdapter = new PropertyAdapter();
        lvB.setAdapter(propertyAdapter);

        findViewById(R.id.btnCsv).setOnClickListener(new ViewActionClickListener(5, this));
        findViewById(R.id.btnPdf).setOnClickListener(new ActionClickListener2(4, this));

        // The first refresh comes after both adapters exist, so notifyDataSetChanged has targets.
        refreshSummary();
    }

    private class TenantAdapter extends BaseAdapter {
        /**
         * Null-safe because the list view can ask for its count after the adapter is set but
         * before refreshSummary fills tenantRows.
         */
        public int getCount() { return tenantRows == null ? 0 : tenantRows.size(); }
        public Object getItem(int p) { return tenantRows.get(p); }
        /**
         * Item ids are tenant ids rather than positions.
         */
        public long getItemId(int p) { return ((Tenant) tenantRows.get(p)).id; }
        public View getView(int p, View convert, ViewGroup parent) {
            View row = convert != null ? convert : LayoutInflater.from(ComptabiliteActivity.this).inflate(R.layout.item_document, parent, false);
            Tenant l = (Tenant) tenantRows.get(p);
            // The sums are queried again each time a row is drawn. "Reste" is the amount due minus
            // the amount paid: 7 200 due and 6 600 paid leave 600, and the value turns negative on
            // overpayment.
            int year = getSelectedYear();
            double charges = db.sumTotalByLocataireYear(year, l.id);
            double paid = db.sumPaidByLocataireYear(year, l.id);
            ((TextView) row.findViewById(R.id.tvTitre)).setText(l.getDisplayName());
            TextView tv = (TextView) row.findViewById(R.id.tvSousTitre);
            StringBuilder sb = new StringBuilder("Encaissé ");
            FormatUtils.appendEuro(paid, sb, " / ");
            tv.setText(sb.append(FormatUtils.formatEuro(charges))
                    .append("  •  Reste ").append(FormatUtils.formatEuro(charges - paid)).toString());
            return row;
        }
    }

    private class PropertyAdapter extends BaseAdapter {
        public int getCount() { return propertyRows == null ? 0 : propertyRows.size(); }
        public Object getItem(int p) { return propertyRows.get(p); }
        /**
         * Item ids are property ids rather than positions.
         */
        public long getItemId(int p) { return ((Property) propertyRows.get(p)).propertyId; }
        public View getView(int p, View convert, ViewGroup parent) {
            View row = convert != null ? convert : LayoutInflater.from(ComptabiliteActivity.this).inflate(R.layout.item_document, parent, false);
            Property b = (Property) propertyRows.get(p);
            int year = getSelectedYear();
            // The per-property result is collected minus expenses for the year selected when the
            // row is drawn.
            double paid = db.sumPaidByBienYear(year, b.propertyId);
            double expenses = db.sumDepenses(year, b.propertyId);
            ((TextView) row.findViewById(R.id.tvTitre)).setText(b.getSummary());
            TextView tv = (TextView) row.findViewById(R.id.tvSousTitre);
            StringBuilder sb = new StringBuilder("Encaissé ");
            FormatUtils.appendEuro(paid, sb, "  •  Dépenses ");
            tv.setText(sb.append(FormatUtils.formatEuro(expenses))
                    .append("  •  Résultat ").append(FormatUtils.formatEuro(paid - expenses)).toString());
            return row;
        }
    }
}
