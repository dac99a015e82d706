/*
 * A form that creates a lease, or edits one when the "bail_id" extra is positive. onCreate loads
 * or makes the Lease, lists properties and tenants in two spinners, and fills the fields either
 * from the stored lease or with defaults. It then wires the date fields and the save button to
 * listener objects that receive this activity. The public fields hold the controls and lists those
 * listeners can reach. Each spinner position equals the index of its object in properties or
 * tenants, since both label lists are built in list order after any filtering.
 */
package com.elrara.bailliko;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.db.BailDatabase;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener5;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.ui.BaseActivity;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import app.listeners.ScreenButtonListener;

import java.util.ArrayList;
import java.util.Iterator;

/** Création / modification d'un bail. */
public class BailEditActivity extends BaseActivity {

    /** Types de bail proposés. */
    public static final String[] BAIL_TYPES = new String[] {
            "Vide (loi du 06/07/1989)", "Meublé (loi du 06/07/1989)", "Bail mobilité",
            "Commercial", "Professionnel", "Autre"
    };

    public BailDatabase database;
    public Lease lease;
    public boolean isEdit;
    /**
     * Raw lists of Property and Tenant; for a new lease, archived entries are removed in onCreate
     * before the spinner labels are built.
     */
    public ArrayList properties;
    public ArrayList tenants;

    public Spinner bienSpinner;
    public Spinner locataireSpinner;
    public Spinner typeSpinner;
    public Spinner trimestreSpinner;
    public EditText startDateField;
    public EditText endDateField;
    public EditText rentField;
    public EditText chargesField;
    public EditText depositField;
    public EditText paymentDayField;
    public EditText refYearField;
    public EditText notesField;

    /**
     * Copies of the lease's IRL year, quarter and index, taken in onCreate once the lease is
     * loaded.
     */
    public int refYear;
    public int refQuarter;
    public double irlIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_bail_edit);
        database = new BailDatabase(this);
        // With no extra the id is -1, so isEdit is false and a new Lease is made; in edit mode a
        // lease missing from the database closes the screen.
        long baiId = getIntent().getLongExtra("bail_id", -1);
        isEdit = baiId > 0;
        setTitle(isEdit ? "Modifier le bail" : "Nouveau bail");
        lease = isEdit ? database.findBail(baiId) : new Lease();
        if (lease == null) { finish(); return; }
        refYear = lease.irlYear; refQuarter = lease.irlQuarter; irlIndex = lease.irlIndex;
        properties = database.listBiens();
        tenants = database.listLocataires();
        // A new lease hides archived properties and archived tenants. When
        // editing, they stay listed with " (archivé)", so the current choice can still be
        // selected.
        if (!isEdit) {
            // Iterator.remove deletes during the walk without the ConcurrentModificationException
            // that a list removal inside a for-each loop would raise.
            for (Iterator propertyIterator = properties.iterator(); propertyIterator.hasNext();) {
                if (((Property) propertyIterator.next()).isArchived()) propertyIterator.remove();
            }
            for (Iterator tenantIterator = tenants.iterator(); tenantIterator.hasNext();) {
                if (((Tenant) tenantIterator.next()).isArchived()) tenantIterator.remove();
            }
        }
        bienSpinner = (Spinner) findViewById(R.id.spBien);
        locataireSpinner = (Spinner) findViewById(R.id.spLocataire);
        typeSpinner = (Spinner) findViewById(R.id.spTypeBail);
        trimestreSpinner = (Spinner) findViewById(R.id.spTrimestreRef);
        startDateField = (EditText) findViewById(R.id.etDebut);
        endDateField = (EditText) findViewById(R.id.etFin);
        rentField = (EditText) findViewById(R.id.etLoyer);
        chargesField = (EditText) findViewById(R.id.etCharges);
        depositField = (EditText) findViewById(R.id.etDepot);
        paymentDayField = (EditText) findViewById(R.id.etJourPaiement);
        refYearField = (EditText) findViewById(R.id.etAnneeRef);
        notesField = (EditText) findViewById(R.id.etNotes);

        // Labels are added in list order, so spinner position i always names properties.get(i);
        // the same holds for tenants.
        java.util.ArrayList bienLabels = new java.util.ArrayList<>();
        for (Object bien : properties) {
            Property currentProperty = (Property) bien;
            bienLabels.add(currentProperty.getSummary()
                    + (currentProperty.isArchived() ? " (archivé)" : ""));
        }
        java.util.ArrayList locLabels = new java.util.ArrayList<>();
        for (Object locataire : tenants) {
            Tenant tenant = (Tenant) locataire;
            locLabels.add(tenant.getDisplayName()
                    + (tenant.isArchived() ? " (archivé)" : ""));
        }
        bienSpinner.setAdapter(new android.widget.ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, bienLabels));
        locataireSpinner.setAdapter(new android.widget.ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, locLabels));
        typeSpinner.setAdapter(new android.widget.ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, BAIL_TYPES));
        trimestreSpinner.setAdapter(new android.widget.ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[] { "T1 (janv-mars)", "T2 (avr-juin)", "T3 (juil-sept)", "T4 (oct-déc)" }));

        // sélecteurs de date
        startDateField.setOnClickListener(new ActionClickListener2(2, this));
        endDateField.setOnClickListener(new ScreenButtonListener(2, this));

        if (isEdit) {
            // Every match calls setSelection, so the last match wins; if nothing matches, the
            // spinner keeps its first entry.
            for (int i = 0; i < properties.size(); i++) {
                if (((Property) properties.get(i)).propertyId == lease.propertyId) bienSpinner.setSelection(i);
            }
            for (int i = 0; i < tenants.size(); i++) {
                if (((Tenant) tenants.get(i)).id == lease.tenantId) locataireSpinner.setSelection(i);
            }
            for (int i = 0; i < BAIL_TYPES.length; i++) {
                // Only an exact string match selects a type. BailDetailActivity.fillCongeRecord
                // looks for "mobilit" and "Meublé" inside legalRegime, so these labels decide the
                // notice periods there.
                if (BAIL_TYPES[i].equals(lease.legalRegime)) typeSpinner.setSelection(i);
            }
            // irlQuarter is 1-based, and the spinner is 0-based. Example: 3 gives
            // position 2, "T3". A value of 0 or less falls back to T1.
            trimestreSpinner.setSelection(Math.max(0, lease.irlQuarter - 1));
            startDateField.setText(FormatUtils.toFrenchDate(lease.startDate));
            endDateField.setText(FormatUtils.toFrenchDate(lease.endDate));
            rentField.setText(FormatUtils.formatAmount(lease.rentAmount));
            chargesField.setText(FormatUtils.formatAmount(lease.chargesAmount));
            depositField.setText(FormatUtils.formatAmount(lease.depositAmount));
            paymentDayField.setText(String.valueOf(lease.paymentDay));
            // A year of 0 or less leaves the field empty rather than showing 0.
            refYearField.setText(lease.irlYear > 0
                    ? String.valueOf(lease.irlYear) : "");
            notesField.setText(lease.notes);
        } else {
            // Defaults for a new lease: today's date, payment on day 1 and the current year as the
            // IRL reference year.
            startDateField.setText(FormatUtils.todayFrench());
            paymentDayField.setText("1");
            refYearField.setText(String.valueOf(FormatUtils.currentYear()));
            // The spinner starts on position 0, so the first property's amounts match the default
            // selection; with no properties the amount fields stay empty.
            if (!properties.isEmpty()) {
                // valeurs de la fiche du premier bien
                rentField.setText(FormatUtils.formatAmount(((Property) properties.get(0)).baseRent));
                chargesField.setText(FormatUtils.formatAmount(((Property) properties.get(0)).baseCharges));
                depositField.setText(FormatUtils.formatAmount(((Property) properties.get(0)).deposit));
            }
        }
        // nouveau bail : pré-remplir les euros depuis la fiche du bien choisi
        bienSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                // The isEdit test keeps a stored lease's amounts when the spinner reports its
                // initial selection, and the range check rejects a position outside properties.
                // For a new lease, picking a property replaces any amounts typed so far.
                if (!isEdit && pos >= 0 && pos < properties.size()) {
                    Property bienChoisi = (Property) properties.get(pos);
                    rentField.setText(FormatUtils.formatAmount(bienChoisi.baseRent));
                    chargesField.setText(FormatUtils.formatAmount(bienChoisi.baseCharges));
                    depositField.setText(FormatUtils.formatAmount(bienChoisi.deposit));
                }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> p) { }
        });
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(new ActionClickListener5(0, this));
    }
}
