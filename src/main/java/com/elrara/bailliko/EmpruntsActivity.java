/*
 * Lists the stored loans, optionally limited to one property picked in a spinner, with their
 * combined monthly cost, and opens an add or edit dialog. Filter position 0, "Tous les biens",
 * maps to -1 and position p above 0 to biens.get(p - 1), so the labels built in onCreate and the
 * biens list must keep the same order. reloadLoans re-queries loans for that filter and refreshes
 * list and summary, at the end of onCreate and on each selection. showLoanDialog fills a form from
 * the edited loan or from defaults and hands every field to EmpruntSaveListener on Enregistrer.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener;
import app.listeners.EmpruntSaveListener;
import app.listeners.ItemActionListener;
import app.listeners.LocataireClickListener;
import app.listeners.ScreenActionClickListener;
import app.model.Invoice;
import app.model.Property;
import app.util2.FormatUtils;
import app.util2.LoanSchedule;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Emprunts : prêts attachés à un bien.
 */
public class EmpruntsActivity extends BaseActivity {

    public BailDatabase db;
    public ArrayList<Invoice> loans;
    /**
     * Re-read by reloadLoans; used both to resolve the filter position and to build the dialog's
     * property choices.
     */
    public ArrayList<Property> biens;
    public BaseAdapter adapter;
    public Spinner spBien;
    public TextView tvResume;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_emprunts);
        setTitle("Emprunts");
        db = new BailDatabase(this);
        biens = db.listBiens();
        spBien = findViewById(R.id.spBien);
        tvResume = findViewById(R.id.tvResume);

        ArrayList<String> bienLabels = new ArrayList<>();
        // This extra first label shifts every property down by one position; reloadLoans undoes
        // that shift with its - 1.
        bienLabels.add("Tous les biens");
        for (Property b : biens) bienLabels.add(b.getSummary()
                + (b.isArchived() ? " (archivé)" : ""));
        spBien.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, bienLabels));
        spBien.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { reloadLoans(); }
            public void onNothingSelected(AdapterView<?> p) {}
        });

        ListView lv = findViewById(R.id.list);
        lv.setEmptyView(findViewById(R.id.empty));
        lv.setAdapter(adapter = new BaseAdapter() {
            // loans stays null until the first reloadLoans, so the count guards that case and the
            // empty view shows meanwhile.
            public int getCount() { return loans == null ? 0 : loans.size(); }
            public Object getItem(int p) { return loans.get(p); }
            public long getItemId(int p) { return loans.get(p).id; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView :
                        LayoutInflater.from(EmpruntsActivity.this)
                                .inflate(R.layout.item_document, parent, false);
                Invoice l = loans.get(position);
                Property b = db.findBien(l.propertyId);
                // The computed payment excludes insurance, which is appended to the subtitle
                // separately and only when monthlyInsurance is above zero.
                double mensu = LoanSchedule.monthlyPayment(l.amount, l.annualRate, l.durationMonths);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(l.name
                        + "  •  " + FormatUtils.formatAmount(l.annualRate) + " %  •  "
                        + l.durationMonths + " mois");
                StringBuilder line = new StringBuilder();
                line.append(b == null ? "" : b.getSummary());
                line.append("  •  ");
                FormatUtils.appendEuro(l.amount, line, "\nMensualité : ");
                line.append(FormatUtils.formatEuro(mensu));
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(line
                        .append(l.monthlyInsurance > 0 ? " + assurance " + FormatUtils.formatEuro(l.monthlyInsurance) : "")
                        .toString());
                return v;
            }
        });
        lv.setOnItemClickListener(new ItemActionListener(4, this));
        findViewById(R.id.fab).setOnClickListener(new ScreenActionClickListener(7, this));
        findViewById(R.id.btnGlobal).setOnClickListener(
                new ActionClickListener(4, this));
        reloadLoans();
    }

    public final void reloadLoans() {
        biens = db.listBiens();
        // Position 0 and no selection (-1) both mean all properties; position 3, for example,
        // selects biens.get(2).propertyId.
        long bienId = spBien.getSelectedItemPosition() <= 0 ? -1
                : biens.get(spBien.getSelectedItemPosition() - 1).propertyId;
        loans = db.listEmprunts(bienId);
        adapter.notifyDataSetChanged();
        double cumul = 0;
        // The summary adds each loan's monthly insurance to its computed monthly payment. For
        // example, 850 + 15 and 420 + 0 give 1 285 € per month.
        for (Invoice l : loans)
            cumul += LoanSchedule.monthlyPayment(l.amount, l.annualRate, l.durationMonths)
                    + l.monthlyInsurance;
        tvResume.setText(loans.size() + " emprunt(s)  •  Mensualités : "
                + FormatUtils.formatEuro(cumul) + " /mois");
    }

    public final void showLoanDialog(final Invoice existing) {
        // A loan must be attached to a property, so with no properties the dialog is not opened
        // and only a toast appears.
        if (biens.isEmpty()) { Toast.makeText(this, "Créez d'abord un bien", Toast.LENGTH_SHORT).show(); return; }
        final boolean edit = existing != null;
        // Editing works on the passed Invoice itself, which goes to the save listener; a new loan
        // starts as a fresh Invoice.
        final Invoice l = edit ? existing : new Invoice();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_emprunt, null);
        final Spinner spBienDlg = v.findViewById(R.id.spBien);
        final EditText etNom = v.findViewById(R.id.etNom);
        final EditText etMontant = v.findViewById(R.id.etMontant);
        final EditText etTaux = v.findViewById(R.id.etTaux);
        final EditText etDuree = v.findViewById(R.id.etDuree);
        final EditText etDebut = v.findViewById(R.id.etDebut);
        final EditText etAssurance = v.findViewById(R.id.etAssurance);
        final EditText etJour = v.findViewById(R.id.etJour);
        final EditText etNotes = v.findViewById(R.id.etNotes);

        // Unlike the filter, this list has no "all" entry, so dialog position i is biens.get(i).
        ArrayList<String> labels = new ArrayList<>();
        for (Property b : biens) labels.add(b.getSummary()
                + (b.isArchived() ? " (archivé)" : ""));
        spBienDlg.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, labels));
        if (edit) {
            // If no property matches l.propertyId, the spinner keeps its first entry.
            for (int i = 0; i < biens.size(); i++)
                if (biens.get(i).propertyId == l.propertyId) spBienDlg.setSelection(i);
            etNom.setText(l.name);
            etMontant.setText(FormatUtils.formatAmount(l.amount));
            etTaux.setText(FormatUtils.formatAmount(l.annualRate));
            etDuree.setText(String.valueOf(l.durationMonths));
            etDebut.setText(FormatUtils.toFrenchDate(l.startDate));
            etAssurance.setText(FormatUtils.formatAmount(l.monthlyInsurance));
            // A stored debit day of zero or less is shown as 1.
            etJour.setText(String.valueOf(l.debitDay > 0 ? l.debitDay : 1));
            etNotes.setText(l.notes);
        } else {
            // A new loan defaults to today as its start date; its other fields start empty.
            etDebut.setText(FormatUtils.todayFrench());
        }
        etDebut.setOnClickListener(new LocataireClickListener(this, etDebut, 1));

        // The save listener receives the loan, the property spinner, every field and the edit
        // flag; Annuler has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(edit ? "Modifier l'emprunt" : "Nouvel emprunt")
                .setView(v)
                .setPositiveButton("Enregistrer", new EmpruntSaveListener(this, l, spBienDlg, etNom, etMontant, etTaux, etDuree, etDebut, etAssurance, etJour, etNotes, edit))
                .setNegativeButton("Annuler", null).show();
    }

}
