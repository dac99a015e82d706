/*
 * Tracks security deposits across all leases. loadDeposits runs from onCreate and again from every
 * onResume. It shows overall totals from LedgerReport, warns about deposits that have no payment
 * date, and rebuilds the year spinner from deposit payment and refund years. It then shows the
 * statement for the newest year and fills the lease spinner with a deposit status per lease.
 * showReleve renders the dated movements of selectedYear, a field the year spinner's listener also
 * receives through this activity. onCreate binds every view that loadDeposits writes to before
 * calling it and sets up the six letter types.
 */
package com.elrara.bailliko;

import app.model.Lease;
import app.model.Property;
import app.model.RentPayment;
import app.model.Tenant;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;

import app.listeners.ActionClickListener5;
import app.listeners.CompteCautionSpinnerListener;

import app.util2.FormatUtils;
import app.util2.LedgerReport;
import app.util2.ThemeHelper;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import app.text.TextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Compte des dépôts de garantie : totaux, relevé annuel des mouvements datés et courriers de
 * restitution ou de réclamation du dépôt.
 */
public class CompteCautionActivity extends BaseActivity {
    public static final int DEFAULT_YEAR = 0;

    public BailDatabase db;
    public ArrayList bailList;
    public TextView totalsView;
    public TextView releveView;
    public Spinner yearSpinner;
    /**
     * Integer years, newest first; a position in the year spinner indexes this list.
     */
    public ArrayList yearList;
    /**
     * Year that showReleve renders; loadDeposits sets it to the newest year on every load.
     */
    public int selectedYear;
    public Spinner bailSpinner;
    public Spinner letterTypeSpinner;

    public final void loadDeposits() {
        // The held balance is payments minus refunds minus withholdings: 1 500 paid, 800 refunded
        // and 200 withheld leave 500.
        LedgerReport.LedgerTotals totals = LedgerReport.ledgerTotals(db);
        double payments = totals.payments;
        double refunds = totals.refunds;
        double withholdings = totals.withholdings;
        int undated = 0;
        ArrayList deposits = db.listDepotsGarantie();
        int d = 0;
        // Counts deposits whose payment date is null or empty; both branches advance the index.
        while (d < deposits.size()) {
            RentPayment rp0 = (RentPayment) deposits.get(d);
            String versement = rp0.paymentDate;
            if (versement != null && !versement.isEmpty()) d++;
            else { undated++; d++; }
        }
        StringBuilder sb = new StringBuilder("Total versé : ");
        FormatUtils.appendEuro(payments, sb, "\nTotal restitué : ");
        FormatUtils.appendEuro(refunds, sb, "\nTotal retenues : ");
        FormatUtils.appendEuro(withholdings, sb, "\nSOLDE DÉTENU : ");
        String text = sb.append(FormatUtils.formatEuro(payments - refunds - withholdings)).toString();
        // The warning is appended only when at least one deposit is undated.
        if (undated > 0) {
            text += "\n\n⚠ " + undated + " caution(s) sans date de versement : complétez-les dans les fiches baux.";
        }
        totalsView.setText(text);

        // Relevé par exercice — listDepotsGarantie() → annees distinctes.
        BailDatabase db = this.db;
        TreeSet years = new TreeSet();
        // The current year is always added, so there is a year to show even when no deposit
        // carries a date.
        years.add(Calendar.getInstance().get(Calendar.YEAR));
        {
            ArrayList depots = db.listDepotsGarantie();
            int i = 0;
            while (i < depots.size()) {
                RentPayment rp = (RentPayment) depots.get(i);
                int ay = 0, ar = 0;
                String versement = rp.paymentDate;
                // The year is read from the first four characters. A shorter value or a
                // non-numeric prefix yields 0, and a 0 year is never added.
                if (versement != null && versement.length() >= 4) {
                    try { ay = Integer.parseInt(versement.substring(0, 4)); } catch (Exception ex3) { ay = 0; }
                }
                String restitution = rp.refundDate;
                if (restitution != null && restitution.length() >= 4) {
                    try { ar = Integer.parseInt(restitution.substring(0, 4)); } catch (Exception ex4) { ar = 0; }
                }
                // The TreeSet removes duplicate years and sorts them ascending; reversing it at
                // the next step puts the newest year first.
                if (ay > 0) years.add(ay);
                if (ar > 0) years.add(ar);
                i++;
            }
        }
        yearList = new ArrayList(years);
        Collections.reverse(yearList);

        ArrayAdapter yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, yearList);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new CompteCautionSpinnerListener(this));
        if (!yearList.isEmpty()) {
            // Selects the newest year, which matches the spinner's default first position, and
            // renders it straight away.
            selectedYear = (Integer) yearList.get(0);
            showReleve();
        }

        // Labels are appended in bailList order, so a lease spinner position is also the index of
        // its lease.
        bailList = db.listBaux();
        ArrayList<String> labels = new ArrayList<String>();
        int b = 0;
        while (b < bailList.size()) {
            Lease ba = (Lease) bailList.get(b);
            Property bind = db.findBien(ba.propertyId);
            Tenant l = db.findLocataire(ba.tenantId);
            RentPayment dg = db.findDepotGarantie(ba.id);
            String etat;
            // Status rules: no deposit record gives "dépôt non saisi", an empty payment date gives
            // "non versé", and a refund date beats the payment date, so a refunded deposit shows
            // its refund date.
            if (dg == null) {
                etat = "dépôt non saisi";
            } else if (dg.paymentDate.isEmpty()) {
                etat = "non versé";
            } else if (!dg.refundDate.isEmpty()) {
                StringBuilder sbf = new StringBuilder("restitué le ");
                etat = TextHelper.appendDate(dg.refundDate, sbf);
            } else {
                StringBuilder sb2 = new StringBuilder("versé le ");
                etat = TextHelper.appendDate(dg.paymentDate, sb2);
            }
            final StringBuilder labelBuilder = new StringBuilder();
            labelBuilder.append(bind == null ? "?" : bind.getSummary())
                    .append(" — ")
                    .append(l == null ? "?" : l.getDisplayName())
                    .append(" (").append(etat).append(")");

            String fullLabel = labelBuilder.toString();

            labels.add(fullLabel);
            b++;
        }
        bailSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels));
    }

    @Override
    public final void onResume() { super.onResume(); loadDeposits(); }

    public final void showReleve() {
        // Per the message below, only dated movements of selectedYear are listed.
        ArrayList entries = LedgerReport.listEvents(db, selectedYear);
        if (entries.isEmpty()) {
            releveView.setText("Aucun mouvement daté en " + selectedYear
                    + ".\nSeuls les mouvements datés figurent au relevé.");
            return;
        }
        StringBuilder sb = new StringBuilder();
        double versements = 0, restitutions = 0, retenues = 0;
        int i = 0;
        while (i < entries.size()) {
            LedgerReport.LedgerEntry e = (LedgerReport.LedgerEntry) entries.get(i);
            String type = e.type;
            double amount = e.amount;
            sb.append(FormatUtils.toFrenchDate(e.date))
              .append(" — ").append(type).append("\n")
              .append(e.label).append(" : ").append(FormatUtils.formatEuro(amount)).append("\n\n");
            // Any type other than "Versement" or "Restitution" counts as a withholding. Movements
            // of 1 000, 300 and 100 of each kind give a year balance of 600.
            if ("Versement".equals(type)) versements += amount;
            else if ("Restitution".equals(type)) restitutions += amount;
            else retenues += amount;
            i++;
        }
        // The closing totals follow every movement line, and the year balance uses the same
        // formula as the overall held balance.
        sb.append("Versements ").append(selectedYear)
          .append(" : ").append(FormatUtils.formatEuro(versements)).append("\n")
          .append("Restitutions ").append(selectedYear)
          .append(" : ").append(FormatUtils.formatEuro(restitutions)).append("\n")
          .append("Retenues ").append(selectedYear)
          .append(" : ").append(FormatUtils.formatEuro(retenues)).append("\n")
          .append("Solde de l'année : ").append(FormatUtils.formatEuro(versements - restitutions - retenues));
        releveView.setText(sb.toString().trim());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.applyTheme(this);
    setContentView(R.layout.activity_compte_caution);
    setTitle("Compte Caution");
    db = new BailDatabase(this);
    totalsView = (TextView) findViewById(R.id.tvTotaux);
    releveView = (TextView) findViewById(R.id.tvReleve);
    yearSpinner = (Spinner) findViewById(R.id.spAnnee);

    findViewById(R.id.btnPdf).setOnClickListener(new ScreenButtonListener(3, this));

    // Courrier au locataire : restitution du dépôt (intégrale ou avec retenues) ou réclamation.
    bailSpinner = (Spinner) findViewById(R.id.spBail);
    letterTypeSpinner = (Spinner) findViewById(R.id.spTypeCourrier);
    // The six labels pair a plain and a registered-mail variant for full refund, refund with
    // withholdings, and claim of an unpaid deposit.
    letterTypeSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            new String[] {
                    "Restitution intégrale (fin de bail)",
                    "Restitution avec retenues (fin de bail)",
                    "Restitution intégrale — recommandé AR",
                    "Restitution avec retenues — recommandé AR",
                    "Réclamation du dépôt non versé",
                    "Réclamation du dépôt non versé — recommandé AR"
            }));
    findViewById(R.id.btnGenererCourrier).setOnClickListener(new ActionClickListener5(2, this));

    // Runs last because loadDeposits writes to totalsView, releveView, yearSpinner and
    // bailSpinner, all bound above.
    loadDeposits();
}
}
