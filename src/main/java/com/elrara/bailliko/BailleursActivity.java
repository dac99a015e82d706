/*
 * Lists landlords (Bailleur) and, for the year picked in a spinner, shows for each one the
 * properties it holds in indivision with its share and a net income figure. onCreate builds the
 * year spinner and a list adapter. reloadLandlords re-queries the landlords whenever the year
 * changes, and each row queries the database while it is drawn. showLandlordDialog collects the
 * landlord form and, on save, passes the object and its fields to BailleurSaveListener.
 */
package com.elrara.bailliko;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;
import app.listeners.BailleurSaveListener;
import app.listeners.ListItemClickHandler;
import app.listeners.ViewActionClickListener;
import app.model.Bailleur;
import app.model.Property;
import app.model.RentRevision;
import app.ui.BaseActivity;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import java.util.ArrayList;

/** Propriétaires, leurs biens en indivision et leur revenu net de l'année choisie. */
public class BailleursActivity extends BaseActivity {

    public BailDatabase database;
    public ArrayList landlords;
    public Spinner yearSpinner;
    public BaseAdapter adapter;

    /**
     * Reads the year from the spinner's label; a missing selection or a label that is not a number
     * falls back to the current year.
     */
    public final int selectedYear() {
        try {
            return Integer.parseInt(yearSpinner.getSelectedItem().toString());
        } catch (Exception e) {
            return FormatUtils.currentYear();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_bailleurs);
        setTitle("Propriétaires & indivision");
        database = new BailDatabase(this);
        yearSpinner = (Spinner) findViewById(R.id.spAnnee);
        java.util.ArrayList annees = new java.util.ArrayList<>();
        int cy = FormatUtils.currentYear();
        // Seven years in descending order, from next year down to five years ago, so position 0 is
        // next year and position 1 is the current year.
        for (int a = cy + 1; a >= cy - 5; a--) annees.add(String.valueOf(a));
        yearSpinner.setAdapter(new android.widget.ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, annees));
        yearSpinner.setSelection(1); // année courante par défaut
        // Changing the year re-queries the landlords and redraws every row, whose income is then
        // computed for the newly selected year.
        yearSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       View view, int position, long id) {
                reloadLandlords();
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) { }
        });
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() { return landlords == null ? 0 : landlords.size(); }
            @Override
            public Object getItem(int i) { return landlords.get(i); }
            @Override
            public long getItemId(int i) { return ((Bailleur) landlords.get(i)).id; }
            @Override
            public View getView(int i, View view, ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(com.elrara.bailliko.BailleursActivity.this)
                        .inflate(R.layout.item_document, parent, false);
                Bailleur proprietaire = (Bailleur) landlords.get(i);
                int annee = selectedYear();
                ((TextView) view.findViewById(R.id.tvTitre)).setText(proprietaire.name);
                StringBuilder sb = new StringBuilder();
                // Each indivision record gives a property and a share in percent; the row adds
                // that share of the year's paid rent minus the same share of the year's expenses.
                // Example: paid 12000, expenses 2000, share 50 gives 6000 − 1000 = 5000.
                java.util.ArrayList indivisions = database.listIndivisionByBailleur(proprietaire.id);
                double revenus = 0;
                for (Object minute : indivisions) {
                    RentRevision indivision = (RentRevision) minute;
                    Property proprieteMinute = database.findBien(indivision.propertyId);
                    revenus += database.sumPaidByBienYear(annee, indivision.propertyId) * indivision.share / 100.0
                            - database.sumDepenses(annee, indivision.propertyId) * indivision.share / 100.0;
                    if (sb.length() > 0) sb.append(", ");
                    // A property that is no longer found is shown as "?", but its amounts are
                    // still counted in the income.
                    String libelleMinute = proprieteMinute == null ? "?" : proprieteMinute.getSummary();
                    sb.append(libelleMinute).append(" (")
                            .append(FormatUtils.formatAmount(indivision.share))
                            .append(" %)");
                }
                // With no records the row shows a hint and an income of 0.
                if (indivisions.isEmpty()) {
                    sb.append("Aucun bien rattaché (voir fiche du bien → Indivision)");
                }
                sb.append("\nRevenu net ").append(annee).append(" : ")
                        .append(FormatUtils.formatEuro(revenus));
                ((TextView) view.findViewById(R.id.tvSousTitre)).setText(sb.toString());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickHandler(0, this));
        findViewById(R.id.fab).setOnClickListener(new ViewActionClickListener(1, this));
        reloadLandlords();
    }

    /**
     * Needs adapter to exist; onCreate creates it before its own call here.
     */
    public final void reloadLandlords() {
        landlords = database.listBailleurs();
        adapter.notifyDataSetChanged();
    }

    public final void showLandlordDialog(final Bailleur proprietaire) {
        boolean editing = proprietaire != null;
        // When editing, saisi is the very object passed in, not a copy, so changes made through it
        // reach the instance held in landlords.
        final Bailleur saisi = editing ? proprietaire : new Bailleur();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bailleur, null);
        final EditText nom = (EditText) view.findViewById(R.id.etNom);
        final EditText adresse = (EditText) view.findViewById(R.id.etAdresse);
        final EditText email = (EditText) view.findViewById(R.id.etEmail);
        final EditText phone = (EditText) view.findViewById(R.id.etTel);
        final EditText siret = (EditText) view.findViewById(R.id.etSiret);
        final EditText notes = (EditText) view.findViewById(R.id.etNotes);
        // A new landlord opens with empty fields.
        if (editing) {
            nom.setText(proprietaire.name);
            adresse.setText(proprietaire.address);
            email.setText(saisi.email);
            phone.setText(proprietaire.phone);
            siret.setText(saisi.siret);
            notes.setText(proprietaire.notes);
        }
        // A null listener on "Annuler" only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(editing ? "Modifier le bailleur" : "Nouveau bailleur")
                .setView(view)
                .setPositiveButton("Enregistrer", new BailleurSaveListener(this, saisi, nom, adresse,
                        email, phone, siret, notes, editing))
                .setNegativeButton("Annuler", null)
                .show();
    }

}
