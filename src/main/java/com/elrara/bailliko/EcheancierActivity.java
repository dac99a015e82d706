/*
 * Shows a loan's amortization schedule, loaded from the emprunts table by the id in the intent.
 * onCreate rebuilds the rows with LoanSchedule from the loan's amount, rate, duration, insurance
 * and start date, then writes a summary of payment, total interest and last month. It fills a year
 * spinner and a list with one entry per schedule row; the PDF and interest buttons are handed to
 * listener objects holding this activity.
 */
package com.elrara.bailliko;

import app.model.Invoice;
import app.model.Property;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.FormatUtils;
import app.util2.LoanSchedule;
import app.util2.ThemeHelper;

import app.db.BailDatabase;


import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.TreeSet;

import app.listeners.ActionClickListener2;
import app.listeners.ViewActionClickListener;

/** Tableau d'amortissement d'un emprunt. */
public class EcheancierActivity extends BaseActivity {
    public static final int DEFAULT_POSITION = 0;
    public BailDatabase db;
    public Invoice loan;
    public ArrayList<LoanSchedule.ScheduleRow> schedule;
    public Spinner spAnnee;

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s); ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_echeancier);
        db = new BailDatabase(this);
        long id = getIntent().getLongExtra("emprunt_id", -1);
        // An absent extra gives -1, which matches no row, so the screen closes below.
        Cursor c = db.getReadableDatabase().query("emprunts", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        Invoice tmp = null;
        if (c.moveToFirst()) tmp = BailDatabase.empruntFromCursor(c);
        // The cursor is closed before the loan is used, and only its first row is read.
        c.close(); loan = tmp;

        // finish() alone does not stop onCreate, so the return keeps the rest from running on a
        // null loan.
        if (loan == null) { finish(); return; }
        setTitle("Échéancier : " + loan.name);
        Property bien = db.findBien(loan.propertyId);
        schedule = LoanSchedule.buildSchedule(loan.amount, loan.annualRate, loan.durationMonths, loan.monthlyInsurance, loan.startDate);
        double mens = LoanSchedule.monthlyPayment(loan.amount, loan.annualRate, loan.durationMonths);
        // Total cost sums only the interest column; insurance is shown separately in the summary.
        double cout = 0; for (LoanSchedule.ScheduleRow r : schedule) cout += r.interest;
        // End month is the last row's label; an empty schedule drops the "Fin" part entirely.
        String fin = schedule.isEmpty() ? "" : schedule.get(schedule.size()-1).monthLabel();
        TextView tv = (TextView) findViewById(R.id.tvResume);
        StringBuilder sb = new StringBuilder();
        sb.append(bien == null ? "" : bien.getSummary());
        sb.append("  •  ");
        FormatUtils.appendEuro(loan.amount, sb, " à ");
        sb.append(FormatUtils.formatAmount(loan.annualRate)).append(" % sur ").append(loan.durationMonths).append(" mois\n")
            .append("Mensualité : ").append(FormatUtils.formatEuro(mens))
            .append(loan.monthlyInsurance > 0 ? " + assurance " + FormatUtils.formatEuro(loan.monthlyInsurance) : "")
            .append("  •  Coût intérêts : ").append(FormatUtils.formatEuro(cout))
            .append(fin.isEmpty() ? "" : "  •  Fin : " + fin);
        tv.setText(sb.toString());

        spAnnee = (Spinner) findViewById(R.id.spAnnee);
        // Rows sharing a year collapse to one entry, and the TreeSet yields the years in ascending
        // order for the spinner.
        TreeSet<Integer> ans = new TreeSet<Integer>();
        for (LoanSchedule.ScheduleRow r : schedule) ans.add(r.year);
        spAnnee.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<Integer>(ans)));

        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return schedule.size(); }
            @Override public Object getItem(int p) { return schedule.get(p); }
            // Rows have no id of their own, so their position serves as the id.
            @Override public long getItemId(int p) { return p; }
            @Override public View getView(int p, View cv, ViewGroup pg) {
                // Reuses the document item layout, putting the instalment number and month in the
                // title and the amounts in the subtitle.
                View v = cv == null ? LayoutInflater.from(EcheancierActivity.this).inflate(R.layout.item_document, pg, false) : cv;
                LoanSchedule.ScheduleRow r = schedule.get(p);
                ((TextView)v.findViewById(R.id.tvTitre)).setText("Échéance n°" + r.index + " - " + r.monthLabel());
                StringBuilder line = new StringBuilder("Capital ");
                FormatUtils.appendEuro(r.principal, line, "  •  Intérêts ");
                // Insurance appears only when the row has some; the remaining balance goes on its
                // own line.
                line.append(FormatUtils.formatEuro(r.interest))
                    .append(r.insurance > 0 ? "  •  Assurance " + FormatUtils.formatEuro(r.insurance) : "")
                    .append("\nRestant dû : ").append(FormatUtils.formatEuro(r.balance));
                ((TextView)v.findViewById(R.id.tvSousTitre)).setText(line.toString());
                return v;
            }
        });

        findViewById(R.id.btnPdf).setOnClickListener(new ViewActionClickListener(9, this));
        findViewById(R.id.btnInterets).setOnClickListener(new ActionClickListener2(8, this));
    }
}
