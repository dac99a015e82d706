/*
 * Shows, for one chosen year, the loan payments of every stored loan summed month by month, plus
 * the principal still owed at the end of that year. onCreate loads the loans once, collects every
 * year found in any loan's schedule into the year spinner, and wires a twelve-row list to four
 * per-month arrays. recalcule rebuilds those arrays and the summary text from the spinner's year.
 * It runs at the end of onCreate and on every spinner selection, while the list adapter only reads
 * the arrays. ajouterAgenda exports the schedule to the calendar and is run again when permission
 * request 301 is granted.
 */
package com.elrara.bailliko;

import android.content.pm.PackageManager;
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
import android.widget.Toast;

import app.db.BailDatabase;
import app.listeners.ActionClickListener4;
import app.listeners.ActionClickListener5;
import app.model.Invoice;
import app.util2.CalendarExporter;
import app.util2.FormatUtils;
import app.util2.LoanSchedule;
import app.util2.ThemeHelper;


import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Échéancier global : mensualités agrégées des emprunts par mois.
 */
public class EcheancierGlobalActivity extends BaseActivity {

    public BailDatabase db;
    /**
     * Loaded once in onCreate with -1, the value EmpruntsActivity passes for its "Tous les biens"
     * entry, and never reloaded here, so the year list and totals reflect the loans present when
     * the screen opened.
     */
    public ArrayList<Invoice> loans;
    public Spinner spAnnee;
    public TextView tvResume;
    /**
     * Index 0 is January and index 11 December of the selected year; mois holds the payment part,
     * and capital, interet and assurance its breakdown, each summed across all loans by recalcule.
     */
    public final double[] mois = new double[12];
    public final double[] capital = new double[12];
    public final double[] interet = new double[12];
    public final double[] assurance = new double[12];
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_echeancier_global);
        setTitle("Échéancier global");
        db = new BailDatabase(this);
        loans = db.listEmprunts(-1);
        spAnnee = findViewById(R.id.spAnnee);
        tvResume = findViewById(R.id.tvResume);

        // The TreeSet drops duplicate years and keeps them ascending, so a loan running 2023 to
        // 2025 and another running 2024 to 2026 give the spinner 2023, 2024, 2025 and 2026.
        TreeSet<Integer> anneesSet = new TreeSet<>();
        for (Invoice l : loans) {
            for (LoanSchedule.ScheduleRow r : LoanSchedule.buildSchedule(
                    l.amount, l.annualRate, l.durationMonths, l.monthlyInsurance, l.startDate)) anneesSet.add(r.year);
        }
        ArrayList<Integer> annees = new ArrayList<>(anneesSet);
        spAnnee.setAdapter(new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_dropdown_item, annees));
        int annee = FormatUtils.currentYear();
        // Selects the current year when it appears among the schedule years; otherwise the spinner
        // keeps its first entry, the earliest year.
        for (int i = 0; i < annees.size(); i++) if (annees.get(i) == annee) spAnnee.setSelection(i);
        spAnnee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { recalcule(); }
            public void onNothingSelected(AdapterView<?> p) {}
        });

        ListView lv = findViewById(R.id.list);
        // The list always has twelve rows, one per month, whatever the number of loans; position p
        // shows month p + 1.
        lv.setAdapter(adapter = new BaseAdapter() {
            public int getCount() { return 12; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView :
                        LayoutInflater.from(EcheancierGlobalActivity.this)
                                .inflate(R.layout.item_document, parent, false);
                ((TextView) v.findViewById(R.id.tvTitre))
                        .setText(FormatUtils.monthName(position + 1) + " " + anneeChoisie());
                TextView s = v.findViewById(R.id.tvSousTitre);
                // Amounts under half a cent count as no payment, so rounding residue never
                // produces a filled row; the shown total adds insurance to the payment, so 850
                // plus 15 shows 865.
                if (mois[position] > 0.005) {
                    StringBuilder line = new StringBuilder(
                            "Mensualités : " + FormatUtils.formatEuro(mois[position] + assurance[position]));
                    line.append("\nCapital ");
                    FormatUtils.appendEuro(capital[position], line, "  •  Intérêts ");
                    line.append(FormatUtils.formatEuro(interet[position]));
                    if (assurance[position] > 0.005)
                        line.append("  •  Assurance ").append(FormatUtils.formatEuro(assurance[position]));
                    s.setText(line.toString());
                } else {
                    s.setText("Aucune échéance");
                }
                return v;
            }
        });
        findViewById(R.id.btnAgenda).setOnClickListener(new ActionClickListener5(6, this));
        findViewById(R.id.btnPdf).setOnClickListener(new ActionClickListener4(5, this));
        // Called only after adapter is assigned, because recalcule calls
        // adapter.notifyDataSetChanged.
        recalcule();
    }

    private int anneeChoisie() {
        // With no loans the spinner has no selection, and the resulting exception falls back to
        // currentYear().
        try { return Integer.parseInt(spAnnee.getSelectedItem().toString()); }
        catch (Exception e) { return FormatUtils.currentYear(); }
    }

    public final void recalcule() {
        // The arrays are filled with +=, so they must be zeroed first; without this, switching
        // years would add the new year's amounts onto the previous ones.
        for (int i = 0; i < 12; i++) {
            mois[i] = 0; capital[i] = 0; interet[i] = 0; assurance[i] = 0;
        }
        int annee = anneeChoisie();
        double restant = 0;
        for (Invoice l : loans) {
            ArrayList<LoanSchedule.ScheduleRow> plan = LoanSchedule.buildSchedule(
                    l.amount, l.annualRate, l.durationMonths, l.monthlyInsurance, l.startDate);
            boolean ajoute = false;
            double solde = l.amount;
            for (LoanSchedule.ScheduleRow r : plan) {
                // Only rows of the selected year reach the arrays, and the month bounds keep
                // r.month - 1 within 0..11.
                if (r.year == annee && r.month >= 1 && r.month <= 12) {
                    mois[r.month - 1] += r.payment;
                    capital[r.month - 1] += r.principal;
                    interet[r.month - 1] += r.interest;
                    assurance[r.month - 1] += r.insurance;
                }
                // solde ends as the balance of the last row, in plan order, whose year is not
                // after the selected one; for a loan whose rows all precede that year it is the
                // final balance.
                if (r.year < annee || r.year == annee) {
                    ajoute = true;
                    solde = r.balance;
                }
            }
            // A loan with no rows yet by the selected year counts at its full amount. An empty
            // schedule adds nothing to the remaining total.
            if (!plan.isEmpty() && ajoute) restant += solde;
            else if (!plan.isEmpty() && plan.get(0).year > annee) restant += l.amount;
        }
        adapter.notifyDataSetChanged();
        // The list is refreshed before this early return, so with no loans all twelve rows read
        // "Aucune échéance".
        if (loans.isEmpty()) {
            tvResume.setText("Aucun emprunt enregistré. Créez vos prêts dans le menu Emprunts.");
            return;
        }
        double totalAnnee = 0, totalCap = 0, totalInt = 0, totalAss = 0;
        for (int i = 0; i < 12; i++) {
            totalAnnee += mois[i]; totalCap += capital[i];
            totalInt += interet[i]; totalAss += assurance[i];
        }
        StringBuilder resume = new StringBuilder();
        resume.append(loans.size()).append(" emprunt(s)  •  ").append(annee).append("\nMensualités : ");
        // As in each row, the yearly total adds insurance to the summed payments; capital,
        // interest and insurance then follow inside the parentheses.
        FormatUtils.appendEuro(totalAnnee + totalAss, resume, "  (capital ");
        FormatUtils.appendEuro(totalCap, resume, " + intérêts ");
        FormatUtils.appendEuro(totalInt, resume, " + assurance ");
        tvResume.setText(resume.append(FormatUtils.formatEuro(totalAss))
                .append(")\nCapital restant dû fin ").append(annee)
                .append(" : ").append(FormatUtils.formatEuro(restant)).toString());
    }

    /** Exporte l'échéancier dans l'agenda. */
    public final void ajouterAgenda() {
        try {
            // n is the count the exporter returns; any exception it throws is shown in a long
            // toast with its message.
            int n = CalendarExporter.exportLoanSchedule(this, db);
            Toast.makeText(this, n + " événement(s) ajouté(s) à l'agenda", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "Agenda : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // 301 : demande d'accès à l'agenda
    @Override
    public final void onRequestPermissionsResult(int rc, String[] perms, int[] res) {
        super.onRequestPermissionsResult(rc, perms, res);
        // The export is retried only when request 301 comes back with its first permission
        // granted; a refusal or any other request code does nothing here.
        if (rc == 301 && res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED)
            ajouterAgenda();
    }
}
