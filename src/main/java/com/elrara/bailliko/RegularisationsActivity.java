/*
 * Lists charge regularisations, filtered by lease and year, and offers a dialog to create or edit
 * one. onCreate fills the two filter spinners and wires both to loadRegularisations. It then
 * builds the row adapter and runs a first load. loadRegularisations turns the spinner positions
 * into a SQL WHERE clause, replaces the shared regularisations list with the query result and
 * recomputes the cumulated balance in summaryView. Each row resolves its lease and tenant at
 * display time and classifies its balance with a half-cent tolerance. The dialog reuses
 * describeLease for its lease spinner and, when editing, sumCharges for the reference line.
 */
package com.elrara.bailliko;

import app.model.Lease;
import app.model.MeterReading;
import app.model.Depense;
import app.model.Property;
import app.model.Tenant;
import app.db.BailDatabase;
import app.listeners.ActionClickListener5;
import app.listeners.ActionClickListener6;
import app.listeners.ListItemClickHandler;
import app.listeners.RegularisationSaveListener;
import app.listeners.RegularisationUpdater;
import app.listeners.ViewActionClickListener;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Régularisation des charges par bail et par année : provisions versées
 * comparées aux charges réelles.
 */
public class RegularisationsActivity extends BaseActivity {

    public BailDatabase db;
    /**
     * Loaded once in onCreate and not reloaded. Position i of the dialog spinner and position i+1
     * of the filter spinner both map to leases.get(i).
     */
    public ArrayList<Lease> leases;
    /**
     * Replaced as a whole by each loadRegularisations; it is null only before the first load,
     * which getCount tolerates.
     */
    public ArrayList<MeterReading> regularisations;
    public BaseAdapter adapter;
    public Spinner leaseSpinner, yearSpinner;
    public TextView summaryView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_regularisations);
        setTitle("Régularisation des charges");

        db = new BailDatabase(this);
        leases = db.listBaux();

        leaseSpinner = (Spinner) findViewById(R.id.spBail);
        yearSpinner = (Spinner) findViewById(R.id.spAnnee);
        summaryView = (TextView) findViewById(R.id.tvResume);

        // The all-leases entry takes position 0, which shifts every lease one slot down compared
        // with the leases list.
        ArrayList<String> noms = new ArrayList<>();
        noms.add("Tous les baux");
        for (Lease b : leases) noms.add(describeLease(b));
        leaseSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, noms));

        // Années proposées : de l'année prochaine jusqu'à cinq ans en arrière.
        ArrayList<String> annees = new ArrayList<>();
        annees.add("Toutes");
        int annee = FormatUtils.currentYear();
        // For a current year Y this adds Y+1 down to Y-5 (seven years) after the Toutes entry.
        for (int a = annee + 1; a >= annee - 5; a--) annees.add(String.valueOf(a));
        yearSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, annees));
        // Index 0 is Toutes and index 1 is Y+1, so index 2 is Y.
        yearSpinner.setSelection(2); // l'année en cours

        // Both spinners share this listener, so changing either filter reruns the full query and
        // the summary.
        AdapterView.OnItemSelectedListener refresh = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { loadRegularisations(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        leaseSpinner.setOnItemSelectedListener(refresh);
        yearSpinner.setOnItemSelectedListener(refresh);

        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override public int getCount() { return regularisations == null ? 0 : regularisations.size(); }
            @Override public Object getItem(int pos) { return regularisations.get(pos); }
            @Override public long getItemId(int pos) { return regularisations.get(pos).id; }
            @Override public View getView(int pos, View v, ViewGroup parent) {
                if (v == null) {
                    v = LayoutInflater.from(RegularisationsActivity.this)
                            .inflate(R.layout.item_quittance, parent, false);
                }
                MeterReading reg = regularisations.get(pos);
                // reg.endDate is the lease key, matched against Lease.id. If any link in
                // the lease and tenant chain is missing, the title shows "?".
                Lease bail = db.findBail(reg.leaseId);
                Tenant t = bail == null ? null : db.findLocataire(bail.tenantId);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(
                        (t == null ? "?" : t.getDisplayName()) + "  •  " + reg.year);
                StringBuilder sousTitre = new StringBuilder("Provisions ");
                FormatUtils.appendEuro(reg.provisions, sousTitre, "  •  Charges réelles ");
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(
                        sousTitre.append(FormatUtils.formatEuro(reg.actualCharges)).toString());

                double solde = reg.getBalance(); // > 0 = à rembourser
                ((TextView) v.findViewById(R.id.tvMontant)).setText(
                        FormatUtils.formatEuro(Math.abs(solde)));
                TextView statut = (TextView) v.findViewById(R.id.tvStatut);
                // Balances within half a cent of zero count as balanced, so leftovers such as
                // 0.004 or -0.003 show ÉQUILIBRÉ. The amount above is always the absolute value;
                // only this label and its color carry the direction. Keep these thresholds in step
                // with the color line below.
                statut.setText(solde > 0.005 ? "À REMBOURSER"
                        : solde < -0.005 ? "COMPLÉMENT DÛ" : "ÉQUILIBRÉ");
                int color = solde > 0.005 ? 0xFF2E7D32 : solde < -0.005 ? 0xFFC62828 : 0xFF757575;
                statut.setTextColor(color);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickHandler(5, this));

        findViewById(R.id.fab).setOnClickListener(new ViewActionClickListener(14, this));
        // Needs adapter and summaryView assigned first, since it refreshes both.
        loadRegularisations();
    }

    public final String describeLease(Lease b) {
        Tenant t = db.findLocataire(b.tenantId);
        Property bien = db.findBien(b.propertyId);
        // A missing tenant or property shows "?". The résilié and archivé suffixes are checked
        // independently, so a lease can carry both.
        return (t == null ? "?" : t.getDisplayName()) + " - " + (bien == null ? "?" : bien.getSummary())
                + (b.isActive() ? "" : " (résilié)") + (b.isArchived() ? " (archivé)" : "");
    }

    public final void loadRegularisations() {
        // Position 0 (all leases) or no selection (-1) gives -1, which the leaseId > 0 test below
        // treats as no lease filter.
        long leaseId = leaseSpinner.getSelectedItemPosition() <= 0 ? -1
                : leases.get(leaseSpinner.getSelectedItemPosition() - 1).id;
        String year = yearSpinner.getSelectedItem().toString();
        // Only a four-digit entry counts as a year; Toutes gives 0, meaning no year filter.
        int filterYear = year.matches("\\d{4}") ? Integer.parseInt(year) : 0;

        // Filtres optionnels sur le bail et l'année
        ArrayList<MeterReading> result = new ArrayList<>();
        // The always-true 1=1 lets each filter be appended with AND, and with no filter every row
        // matches. Values go through ? placeholders, and args are added in the same order as the
        // clauses.
        StringBuilder where = new StringBuilder("1=1");
        ArrayList<String> args = new ArrayList<>();
        if (leaseId > 0) {
            where.append(" AND bail_id=?");
            args.add(String.valueOf(leaseId));
        }
        if (filterYear > 0) {
            where.append(" AND annee=?");
            args.add(String.valueOf(filterYear));
        }
        // Null columns select all columns. Rows come newest year first and, within a year, highest
        // id first.
        Cursor cursor = db.getReadableDatabase()
                .query("regularisations", null, where.toString(), args.toArray(new String[0]), null, null,
                        "annee DESC, id DESC");
        while (cursor.moveToNext()) result.add(BailDatabase.regularisationFromCursor(cursor));
        cursor.close();
        regularisations = result;
        adapter.notifyDataSetChanged();

        double total = 0;
        // The signed balances are summed, so refunds and amounts due cancel out. With no rows the
        // summary reads 0 régularisation(s) with a zero total.
        for (MeterReading r : regularisations) total += r.getBalance();
        summaryView.setText(regularisations.size() + " régularisation(s)  •  "
                + "Solde cumulé : " + FormatUtils.formatEuro(total)
                + " (> 0 = à rembourser aux locataires)");
    }

    /** Charges de copropriété saisies pour le bien du bail et l'exercice : le repère
     *  de la régularisation. */
    public final double sumCharges(int year, long leaseId) {
        Lease bail = db.findBail(leaseId);
        // An unknown lease yields 0 instead of failing, so the reference line still renders.
        if (bail == null) return 0;
        double total = 0;
        // Only expenses in the "Charges de copropriété" category count, for the lease's property
        // and the given year.
        for (Depense d : db.listDepenses(year, bail.propertyId, "Charges de copropriété")) total += d.amount;
        return total;
    }

    public final void showRegularisationDialog(final MeterReading reg) {
        // With no lease, the dialog's lease spinner would be empty, so the dialog is not shown at
        // all.
        if (leases.isEmpty()) { Toast.makeText(this, "Créez d'abord un bail", Toast.LENGTH_SHORT).show(); return; }
        final boolean creation = reg == null;
        final MeterReading r = creation ? new MeterReading() : reg;
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_regularisation, null);
        final Spinner bail = (Spinner) form.findViewById(R.id.spBail);
        final EditText annee = (EditText) form.findViewById(R.id.etAnnee);
        final EditText provisions = (EditText) form.findViewById(R.id.etProvisions);
        final Button recalc = (Button) form.findViewById(R.id.btnRecalc);
        final TextView ref = (TextView) form.findViewById(R.id.tvRef);
        final EditText reelles = (EditText) form.findViewById(R.id.etReelles);
        final EditText date = (EditText) form.findViewById(R.id.etDate);
        final EditText note = (EditText) form.findViewById(R.id.etNotes);

        ArrayList<String> noms = new ArrayList<>();
        for (Lease b : leases) noms.add(describeLease(b));
        bail.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, noms));

        // One updater instance serves both the first run on creation and the recalc button. It is
        // built from the lease spinner, year field, provisions field and reference text.
        final RegularisationUpdater recompute = new RegularisationUpdater(this, bail, annee, provisions, ref);

        if (creation) {
            annee.setText(String.valueOf(FormatUtils.currentYear() - 1)); // année précédente par défaut
            date.setText(FormatUtils.todayFrench());
            // Runs after the default year is written, so it works from that year.
            recompute.run();
        } else {
            // Édition : on reprend les valeurs enregistrées sans recalculer.
            for (int i = 0; i < leases.size(); i++) if (leases.get(i).id == r.leaseId) bail.setSelection(i);
            annee.setText(String.valueOf(r.year));
            provisions.setText(FormatUtils.formatAmount(r.provisions));
            reelles.setText(FormatUtils.formatAmount(r.actualCharges));
            date.setText(FormatUtils.toFrenchDate(r.date));
            note.setText(r.notes);
            // The reference is computed fresh from the current expenses, while provisions and
            // actual charges stay as saved.
            ref.setText("Repère : charges de copropriété saisies en dépenses pour ce bien en "
                    + r.year + " = " + FormatUtils.formatEuro(sumCharges(r.year, r.leaseId)));
        }
        recalc.setOnClickListener(new ActionClickListener5(12, recompute));
        date.setOnClickListener(new ActionClickListener6(this, date, 3));

        // The last argument tells RegularisationSaveListener whether it is updating an existing
        // record; r is the object it gets, new or existing.
        new AlertDialog.Builder(this)
                .setTitle(creation ? "Nouvelle régularisation" : "Modifier la régularisation")
                .setView(form)
                .setPositiveButton("Enregistrer", new RegularisationSaveListener(this, r, bail, annee, provisions, reelles, date, note, !creation))
                .setNegativeButton("Annuler", null).show();
    }
}
