/*
 * Shows the diagnostics recorded for one property and lets the user add or edit them. onCreate
 * loads the property from the id passed in the intent and closes the screen if none is found. It
 * then builds a list adapter over the diagnostics field, which reloadDiagnostics refills from the
 * database before signalling the adapter. Each row's status text and colour come from comparing
 * its expiry date with today and with a date 90 days ahead. showDiagnosticDialog fills an edit
 * form whose date and type widgets share one-element arrays with helper listeners and the save
 * listener, so a value stored by one is read by the others.
 */
package com.elrara.bailliko;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.db.BailDatabase;
import app.listeners.ActionClickListener2;
import app.listeners.DiagnosticSaveListener;
import app.listeners.DiagnosticsRunClickListener;
import app.listeners.ExpirationDialogListener;
import app.listeners.ListItemClickHandler;
import app.listeners.RegularisationUpdater;
import app.model.Diagnostic;
import app.model.Property;
import app.text.TextHelper;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class DiagnosticsActivity extends BaseActivity {

    public static final int DEFAULT_SELECTION = 0;

    public BailDatabase database;
    public Property property;
    /**
     * Raw list of Diagnostic objects; reloadDiagnostics replaces it rather than editing it, and
     * the adapter casts each element back to Diagnostic.
     */
    public ArrayList diagnostics;
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_diagnostics);

        database = new BailDatabase(this);
        // -1 is the fallback when the intent carries no id. A null result ends the activity before
        // any view is wired, so later code can rely on property being set.
        property = database.findBien(getIntent().getLongExtra("bien_id", -1L));
        if (property == null) {
            finish();
            return;
        }
        setTitle("Diagnostics : " + property.getSummary());
        ((TextView) findViewById(R.id.tvTitre)).setText(property.getSummary() + "\n" + property.getFullAddress());

        ListView list = (ListView) findViewById(R.id.listDiag);
        adapter = new BaseAdapter() {
            // Reports zero rows while the list is still null, before the first reload.
            public int getCount() { return diagnostics == null ? 0 : diagnostics.size(); }
            public Object getItem(int p) { return diagnostics.get(p); }
            public long getItemId(int p) { return ((Diagnostic) diagnostics.get(p)).id; }
            public android.view.View getView(int p, android.view.View v, ViewGroup parent) {
                // Inflates a row only when no recycled view is passed in.
                if (v == null) v = LayoutInflater.from(DiagnosticsActivity.this).inflate(R.layout.item_document, parent, false);
                Diagnostic d = (Diagnostic) diagnostics.get(p);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(d.type);

                TextView sub = (TextView) v.findViewById(R.id.tvSousTitre);
                String statut;
                // A null or empty expiry date means the diagnostic has no validity limit.
                if (d.dateExpiration == null || d.dateExpiration.isEmpty()) {
                    statut = "Sans limite de validité";
                } else {
                    String today = FormatUtils.todayIso();
                    // The comparison is on strings, so it follows date order only when both use
                    // the zero-padded year-month-day form built below. An expiry on or before
                    // today counts as expired.
                    if (d.dateExpiration.compareTo(today) <= 0) statut = TextHelper.appendDate(d.dateExpiration, new StringBuilder("EXPIRÉ depuis le "));
                    else {
                        // À renouveler sous 90 jours
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DAY_OF_YEAR, 90);
                        java.util.Locale loc = java.util.Locale.FRANCE;
                        // Calendar months are zero-based, hence the +1, so a month index of 0 is
                        // written as "01". The fixed locale keeps the digit format independent of
                        // device settings.
                        String in90 = String.format(loc, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                        // An expiry after today but no later than 90 days from now gets the
                        // renewal wording.
                        if (d.dateExpiration.compareTo(in90) <= 0) statut = "Expire le " + FormatUtils.toFrenchDate(d.dateExpiration) + " — à renouveler";
                        else statut = TextHelper.appendDate(d.dateExpiration, new StringBuilder("Valide jusqu'au "));
                    }
                }
                sub.setText(statut);
                int couleur;
                // The colour is picked from the start of the status text built above, so rewording
                // those strings also changes which colour a row gets.
                if (statut.startsWith("EXPIR")) couleur = 0xffc62828;
                else if (statut.startsWith("Expire")) couleur = 0xffef6c00;
                else couleur = 0xff2e7d32;
                sub.setTextColor(couleur);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickHandler(3, this));

        findViewById(R.id.btnAjouter).setOnClickListener(new ActionClickListener2(6, this));

        // Runs after the adapter exists, because reloadDiagnostics calls notifyDataSetChanged on
        // it.
        reloadDiagnostics();
    }

    public final void reloadDiagnostics() {
        diagnostics = database.listDiagnostics(property.propertyId);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null argument creates a new diagnostic; otherwise the given one is edited in place.
     */
    public final void showDiagnosticDialog(final Diagnostic existing) {
        // A new diagnostic is attached to the current property and its realisation date defaults
        // to today.
        final Diagnostic d = existing == null ? new Diagnostic() : existing;
        if (existing == null) {
            d.bienId = property.propertyId;
            d.dateReal = FormatUtils.todayIso();
        }

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_diagnostic, null);
        final Spinner spType = (Spinner) v.findViewById(R.id.spType);
        // One-element array so listeners can change it; it starts true only for a new diagnostic
        // and is shared by RegularisationUpdater and ExpirationDialogListener.
        final boolean[] autoExpiration = new boolean[] { existing == null };
        final android.widget.EditText etDateReal = (android.widget.EditText) v.findViewById(R.id.etDateReal);
        final android.widget.EditText etDateExp = (android.widget.EditText) v.findViewById(R.id.etDateExp);
        final android.widget.EditText etRef = (android.widget.EditText) v.findViewById(R.id.etRef);
        final android.widget.EditText etOrg = (android.widget.EditText) v.findViewById(R.id.etOrg);
        final android.widget.EditText etNotes = (android.widget.EditText) v.findViewById(R.id.etNotes);

        final String[] options = Diagnostic.TYPE_OPTIONS;
        spType.setAdapter(new android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, options));
        // An empty realisation date falls back to today. Both date fields must be non-null here,
        // since isEmpty is called on them.
        final String[] dateReal = new String[] { d.dateReal.isEmpty() ? FormatUtils.todayIso() : d.dateReal };
        final String[] dateExp = new String[] { d.dateExpiration };
        // Selects the spinner entry whose text equals the stored type. If none matches, the
        // spinner keeps its first entry, and TYPE_OPTIONS must hold at least seven entries.
        for (int i = 0; i < 7; i++) {
            if (options[i].equals(d.type)) spType.setSelection(i);
        }
        etDateReal.setText(FormatUtils.toFrenchDate(dateReal[0]));
        // An empty expiry is shown as a placeholder rather than as a date.
        etDateExp.setText(dateExp[0].isEmpty() ? "(sans limite)" : FormatUtils.toFrenchDate(dateExp[0]));
        etRef.setText(d.reference);
        etOrg.setText(d.organisation);
        etNotes.setText(d.notes);

        final RegularisationUpdater regularisation = new RegularisationUpdater(autoExpiration, spType, dateExp, dateReal, etDateExp);
        spType.setOnItemSelectedListener(new SpinnerSelectionListener(regularisation));
        etDateReal.setOnClickListener(new DiagnosticsRunClickListener(this, dateReal, etDateReal, regularisation));
        etDateExp.setOnClickListener(new ExpirationDialogListener(this, dateExp, dateReal, autoExpiration, etDateExp));
        // Runs the updater once after every widget is filled, so it acts on the initial type and
        // dates before the dialog appears. Later, the spinner listener calls it on each new
        // selection.
        regularisation.run();

        // The save listener gets the same arrays and widgets, so it reads whatever the date
        // listeners last stored. Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(existing == null ? "Ajouter un diagnostic" : "Modifier le diagnostic")
                .setView(v)
                .setPositiveButton("Enregistrer", new DiagnosticSaveListener(this, d, spType, dateReal, dateExp, etRef, etOrg, etNotes))
                .setNegativeButton("Annuler", null)
                .show();
    }

}
