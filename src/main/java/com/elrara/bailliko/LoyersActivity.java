/*
 * Lists monthly rent receipts filtered by month, year, payment status and property, and sums what
 * is due, collected and outstanding for the current selection. onCreate fills four spinners,
 * restores each one from the "bailliko_prefs" preferences and wires them all to refreshList.
 * refreshList saves the filters, queries the database by month, year and status, then filters by
 * property in Java. The row adapter looks up the lease, tenant, property and reminder letters for
 * each receipt to build a multi-line summary with a coloured status badge. isYearClosed reads a
 * closing year and a set of unlocked years from the same preferences; canModify and
 * generateQuittances refuse to act on closed years.
 */
package com.elrara.bailliko;

import app.model.Lease;
import app.model.Property;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.Tenant;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.ThemeHelper;
import app.util2.FormatUtils;

import app.ui.BaseActivity;

import app.db.BailDatabase;

import java.util.ArrayList;
import java.util.Set;

import app.listeners.ItemClickHandler;
import app.listeners.ActionClickListener4;
import app.listeners.ScreenActionClickListener;
import app.listeners.ActionClickListener;

/** Quittances mensuelles de loyer : état impayé/partiel/payé, encaissement. */
public class LoyersActivity extends BaseActivity {

    public BailDatabase db;
    /**
     * Loaded once in onCreate; getSelectedPropertyId indexes into it by spinner position, so its
     * order must stay the same as the property spinner labels.
     */
    public ArrayList<Property> biens;
    public Spinner monthSpinner, yearSpinner, statusSpinner, propertySpinner;
    public TextView summaryView;
    /**
     * Replaced by refreshList; the adapter reads it directly.
     */
    public ArrayList<RentCall> quittances;
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_loyers);
        setTitle("Loyers & quittances");
        db = new BailDatabase(this);
        biens = db.listBiens();
        monthSpinner = (Spinner) findViewById(R.id.spMois);
        yearSpinner = (Spinner) findViewById(R.id.spAnnee);
        statusSpinner = (Spinner) findViewById(R.id.spStatut);
        propertySpinner = (Spinner) findViewById(R.id.spBien);
        summaryView = (TextView) findViewById(R.id.tvResume);

        ArrayList<String> months = new ArrayList<String>();
        months.add("Tous les mois");
        // Position 0 is "Tous les mois", so position m holds month m (1 to 12) and the saved
        // position doubles as the month number.
        for (int m = 1; m <= 12; m++) months.add(FormatUtils.monthName(m));
        monthSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, months));
        // Dernier filtre utilisé (persisté) — sinon mois en cours par défaut
        int savedMois = getSharedPreferences("bailliko_prefs", MODE_PRIVATE)
                .getInt("loy_mois", FormatUtils.currentMonth());
        // Out-of-range saved values fall back to the current month; 0 is valid and means all
        // months.
        if (savedMois < 0 || savedMois > 12) savedMois = FormatUtils.currentMonth();
        monthSpinner.setSelection(savedMois);

        ArrayList<String> years = new ArrayList<String>();
        years.add("Toutes");
        int cy = FormatUtils.currentYear();
        // With current year Y the list is "Toutes", Y+1, Y, Y-1 … Y-5, eight entries, with Y at
        // position 2.
        for (int y = cy + 1; y >= cy - 5; y--) years.add(String.valueOf(y));
        yearSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, years));
        int savedAnnee = getSharedPreferences("bailliko_prefs", MODE_PRIVATE)
                .getInt("loy_annee", cy);
        // A saved 0 selects "Toutes"; a saved year that is no longer in the window, such as Y-6
        // after time has passed, gives -1 and falls back to the current year.
        int idxY = savedAnnee > 0 ? years.indexOf(String.valueOf(savedAnnee)) : 0;
        if (idxY < 0) idxY = years.indexOf(String.valueOf(cy));
        yearSpinner.setSelection(idxY);

        statusSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Tous", "Impayés", "Partiels", "Payés"}));

        // Filtre par bien (les biens retirés restent filtrables)
        ArrayList<String> propertyLabels = new ArrayList<String>();
        propertyLabels.add("Tous les biens");
        for (Property p : biens) {
            // Position i+1 maps to biens.get(i). The suffix depends on isArchived().
            propertyLabels.add(p.getSummary() + (p.isArchived() ? " (archivé)" : ""));
        }
        propertySpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, propertyLabels));
        // -1 is stored for "all properties"; if the saved id matches no property (for instance
        // after a deletion), biePos stays 0.
        long savedBien = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getLong("loy_bien", -1);
        int biePos = 0;
        for (int bi = 0; bi < biens.size(); bi++) if (biens.get(bi).propertyId == savedBien) biePos = bi + 1;
        propertySpinner.setSelection(biePos);

        int savedStatut = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getInt("loy_statut", 0);
        // Keeps the saved position within the four status entries.
        if (savedStatut < 0 || savedStatut > 3) savedStatut = 0;
        statusSpinner.setSelection(savedStatut);

        // A change in any of the four spinners reruns refreshList, which also saves the whole
        // filter set.
        AdapterView.OnItemSelectedListener refresh = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                refreshList();
            }
            @Override public void onNothingSelected(AdapterView<?> p) { }
        };
        monthSpinner.setOnItemSelectedListener(refresh);
        yearSpinner.setOnItemSelectedListener(refresh);
        statusSpinner.setOnItemSelectedListener(refresh);
        propertySpinner.setOnItemSelectedListener(refresh);

        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            // Null until the first refreshList call at the end of onCreate.
            @Override public int getCount() { return quittances == null ? 0 : quittances.size(); }
            @Override public Object getItem(int i) { return quittances.get(i); }
            // The id is also the relances.quittance_id key below.
            @Override public long getItemId(int i) { return quittances.get(i).id; }
            @Override public View getView(int i, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(LoyersActivity.this)
                            .inflate(R.layout.item_quittance, parent, false);
                }
                RentCall q = quittances.get(i);
                // Each row does its own lookups; a missing lease shows "?" as tenant and no
                // property summary.
                Lease lease = db.findBail(q.leaseId);
                // Tenant and property are looked up through tenantId and propertyId.
                // matchesSelectedProperty uses the same propertyId field, so keep them in step.
                Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
                Property b = lease == null ? null : db.findBien(lease.propertyId);

                ((TextView) convertView.findViewById(R.id.tvTitre)).setText(
                        (t == null ? "?" : t.getDisplayName()) + "  •  " + q.getPeriodLabel());
                String sous = (b == null ? "" : b.getSummary())
                        + "\nLoyer " + FormatUtils.formatEuro(q.rent)
                        + " + charges " + FormatUtils.formatEuro(q.charges);
                // The partial amount is shown only when something has been paid but not all; a
                // fully paid receipt shows its payment date and method instead.
                if (q.paidAmount > 0 && !q.isPaid()) {
                    sous += "  •  payé : " + FormatUtils.formatEuro(q.paidAmount);
                }
                if (q.isPaid()) {
                    sous += "  •  payé le " + FormatUtils.toFrenchDate(q.paymentDate)
                            + (q.paymentMethod.isEmpty() ? "" : " (" + q.paymentMethod + ")");
                }
                // Both null and empty mean the receipt was never sent.
                if (q.sentDate != null && !q.sentDate.isEmpty()) {
                    sous += "\n✉️ Quittance envoyée le " + FormatUtils.toFrenchDate(q.sentDate);
                }
                // Relances de la quittance, par niveau croissant
                ArrayList<ReminderLetter> rels = new ArrayList<ReminderLetter>();
                SQLiteDatabase readable = db.getReadableDatabase();
                // Ordered by ascending level, so with a single reminder rels.get(0) is that
                // reminder.
                Cursor cursor = readable.query("relances", null, "quittance_id=?",
                        new String[]{String.valueOf(q.id)}, null, null, "niveau ASC");
                while (cursor.moveToNext()) rels.add(BailDatabase.relanceFromCursor(cursor));
                cursor.close();
                if (!rels.isEmpty()) {
                    String lastDate = "";
                    // Picks the greatest date by string comparison and skips null dates; if every
                    // date is null, lastDate stays "".
                    for (ReminderLetter rl : rels)
                        if (rl.sentDate != null && rl.sentDate.compareTo(lastDate) > 0) lastDate = rl.sentDate;
                    // One reminder shows its level label and date; several show only the count and
                    // the latest date, e.g. "📨 3 relances (dernière le …)".
                    sous += rels.size() == 1
                            ? "\n📨 " + rels.get(0).getLevelLabel() + " envoyé(e) le " + FormatUtils.toFrenchDate(lastDate)
                            : "\n📨 " + rels.size() + " relances (dernière le " + FormatUtils.toFrenchDate(lastDate) + ")";
                }
                // Ended leases are flagged; "resilie" is shown as "résilié", and any other status
                // is printed as stored.
                if (lease != null && !lease.isActive()) {
                    sous += "\nBail " + ("resilie".equals(lease.status) ? "résilié" : lease.status)
                            + (lease.endDate.isEmpty() ? "" : " le " + lease.endDate);
                }
                ((TextView) convertView.findViewById(R.id.tvSousTitre)).setText(sous);
                ((TextView) convertView.findViewById(R.id.tvMontant)).setText(FormatUtils.formatEuro(q.totalAmount));
                TextView badge = (TextView) convertView.findViewById(R.id.tvStatut);
                // "paye" and "partiel" map to their own labels and any other status to "IMPAYÉ";
                // the colour is green when isPaid() is true, orange for "partiel" and red
                // otherwise.
                badge.setText(("paye".equals(q.status) ? "Payé" : "partiel".equals(q.status) ? "Partiel" : "Impayé").toUpperCase());
                badge.setTextColor(q.isPaid() ? 0xFF2E7D32 : "partiel".equals(q.status) ? 0xFFEF6C00 : 0xFFC62828);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickHandler(2, this));

        ((Button) findViewById(R.id.btnGenerer)).setOnClickListener(new ActionClickListener4(8, this));
        findViewById(R.id.btnEncaisser).setOnClickListener(new ScreenActionClickListener(11, this));
        findViewById(R.id.btnEnvoyer).setOnClickListener(new ActionClickListener(7, this));
        refreshList();
    }

    // Une année clôturée n'est plus modifiable, sauf si elle a été déverrouillée.
    public final boolean canModify(RentCall q) {
        // Shows its own toast before returning false, so callers only have to stop.
        if (isYearClosed(q.year)) {
            Toast.makeText(this, "Année " + q.year + " clôturée — modification impossible", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public final boolean isYearClosed(int annee) {
        SharedPreferences prefs = getSharedPreferences("bailliko_prefs", MODE_PRIVATE);
        int closedUntil = prefs.getInt("cloture_annee", 0);
        // A missing or zero "cloture_annee" means nothing is closed; otherwise every year up to
        // and including it is closed, so with Y-1 stored, Y-1 and earlier are closed and Y is
        // open.
        if (closedUntil <= 0 || annee > closedUntil) return false;
        try {
            // Years listed in this set, stored as strings, stay editable even when they are at or
            // before the closing year.
            Set<String> unlocked = prefs.getStringSet("cloture_unlock", null);
            if (unlocked != null && unlocked.contains(String.valueOf(annee))) return false;
        } catch (Exception e) { }
        return true;
    }

    public final void generateQuittances(int mois, int annee) {
        // Checked before any receipt is created, so a closed year gets nothing generated.
        if (isYearClosed(annee)) {
            Toast.makeText(this, "Année " + annee + " clôturée — génération impossible", Toast.LENGTH_LONG).show();
            return;
        }
        // n is the number of receipts created; 0 produces the "Rien à générer" message instead of
        // a count.
        int n = MainActivity.generateMonthlyReceipts(db, mois, annee);
        Toast.makeText(this, n == 0
                        ? "Rien à générer pour " + FormatUtils.monthName(mois) + " " + annee
                        : n + " quittance(s) générée(s)", Toast.LENGTH_LONG).show();
        refreshList();
    }

    /**
     * Saves the four filters first with commit, which writes synchronously, then reloads receipts,
     * applies the property filter, refreshes the list and recomputes the summary.
     */
    public final void refreshList() {
        // Mémorise les filtres (mois / année / statut / bien) pour la prochaine ouverture
        getSharedPreferences("bailliko_prefs", MODE_PRIVATE).edit()
                .putInt("loy_mois", monthSpinner.getSelectedItemPosition())
                .putInt("loy_annee", getSelectedYear())
                .putInt("loy_statut", statusSpinner.getSelectedItemPosition())
                .putLong("loy_bien", getSelectedPropertyId())
                .commit();
        int mois = monthSpinner.getSelectedItemPosition(); // 0 = tous
        // Both position 0 ("Tous les mois") and -1 (no selection) become 0, meaning all months.
        if (mois < 1) mois = 0;
        String statut;
        // Spinner positions 1 to 3 map to the status codes "impaye", "partiel" and "paye";
        // position 0 or anything else becomes "tous".
        switch (statusSpinner.getSelectedItemPosition()) {
            case 1: statut = "impaye"; break;
            case 2: statut = "partiel"; break;
            case 3: statut = "paye"; break;
            default: statut = "tous";
        }
        // A year of 0 from getSelectedYear stands for all years.
        quittances = db.listQuittancesFiltered(mois, getSelectedYear(), statut);
        // Filtre par bien, côté Java (pas de jointure)
        if (getSelectedPropertyId() >= 0) {
            ArrayList<RentCall> keep = new ArrayList<RentCall>();
            for (RentCall q : quittances) if (matchesSelectedProperty(q)) keep.add(q);
            quittances = keep;
        }
        // Called after quittances is replaced so the ListView picks up the new row count.
        adapter.notifyDataSetChanged();
        // Résumé sur la sélection courante
        double due = 0, paid = 0;
        for (RentCall q : quittances) {
            due += q.totalAmount;
            // Payments are capped at the amount due, so a total of 800 with 850 paid counts 800
            // collected and leaves 0 outstanding instead of a negative balance.
            paid += Math.min(q.paidAmount, q.totalAmount);
        }
        summaryView.setText(quittances.size() + " quittance(s)  •  Total : "
                + FormatUtils.formatEuro(due) + "  •  Encaissé : " + FormatUtils.formatEuro(paid)
                + "  •  Reste : " + FormatUtils.formatEuro(due - paid));
    }

    public final int getSelectedYear() {
        String txt = yearSpinner.getSelectedItem().toString();
        // "Toutes" does not match four digits and gives 0; any year label gives its number.
        return txt.matches("\\d{4}") ? Integer.parseInt(txt) : 0; // 0 = toutes
    }

    public final long getSelectedPropertyId() {
        int posBien = propertySpinner.getSelectedItemPosition();
        // Position 0 or a position beyond the list gives -1 (no property filter); position p gives
        // biens.get(p - 1).
        return posBien <= 0 || posBien > biens.size() ? -1 : biens.get(posBien - 1).propertyId;
    }

    public final boolean matchesSelectedProperty(RentCall q) {
        long pid = getSelectedPropertyId();
        // -1 means no property filter, so every receipt matches.
        if (pid < 0) return true;
        Lease l = db.findBail(q.leaseId);
        // A receipt whose lease cannot be found never matches a specific property.
        return l != null && l.propertyId == pid;
    }

}
