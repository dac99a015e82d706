/*
 * Builds yearly dashboards from BailDatabase queries and rebuilds them whenever the year spinner
 * changes. There are monthly expected vs collected rent bars, a pie of expenses by category with
 * any surplus added, a multi-year chart of outstanding loan capital against cumulative rent, and a
 * text vacancy and turnover report. onCreate wires the views, the coloured legends and the year
 * list, then updateStatistics recomputes everything from scratch. The collected total from the
 * first section feeds both the pie's surplus slice and the summary line. The bar charts get their
 * data through setData, while the pie has its public fields assigned and is then invalidated.
 */
package com.elrara.bailliko;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;

import app.listeners.ActionClickListener5;

import app.model.Depense;
import app.model.Invoice;
import app.model.Lease;
import app.model.Property;

import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import com.elrara.bailliko.view.BarChartView;
import com.elrara.bailliko.view.PieChartView;

import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Tableaux de bord : attendu vs encaissé + répartition des dépenses. */
public class StatistiquesActivity extends BaseActivity {

    /**
     * Opened once in onCreate and reused by every refresh.
     */
    public BailDatabase db;
    public Spinner spAnnee;
    public TextView tvResume;
    public BarChartView barChart;
    public PieChartView pieChart;
    public BarChartView rentabiliteChart;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_statistiques);
        setTitle("Statistiques");
        db = new BailDatabase(this);
        spAnnee = findViewById(R.id.spAnnee);
        tvResume = findViewById(R.id.tvResume);
        barChart = findViewById(R.id.barChart);
        pieChart = findViewById(R.id.pieChart);
        rentabiliteChart = findViewById(R.id.chartPatrimoine);

        // Texte dynamique avec les couleurs pour la première légende
        SpannableString legend1 = new SpannableString("\u25a0 Attendus      \u25a0 Encaissés");
        legend1.setSpan(new ForegroundColorSpan(0xffb0bec5), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Searching from index 1 skips the first square at index 0, so only the two squares are
        // coloured and the words keep the default colour.
        int pos2 = legend1.toString().indexOf('\u25a0', 1);
        legend1.setSpan(new ForegroundColorSpan(0xff2e7d32), pos2, pos2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tvLegende1)).setText(legend1);

        // Texte dynamique avec les couleurs pour la deuxième légende
        SpannableString legend2 = new SpannableString("\u25a0 Capital restant dû      \u25a0 Loyers cumulés");
        legend2.setSpan(new ForegroundColorSpan(0xffc62828), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int posRouge = legend2.toString().indexOf('\u25a0', 1);
        legend2.setSpan(new ForegroundColorSpan(0xff2e7d32), posRouge, posRouge + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tvLegende2)).setText(legend2);
        findViewById(R.id.btnBilan).setOnClickListener(new ActionClickListener5(13, this));

        List<String> annees = new ArrayList<>();
        int y0 = FormatUtils.currentYear();
        // For current year Y the list runs Y+1, Y, ... down to Y-5, which is seven entries.
        // Selecting index 1 therefore starts on Y.
        for (int i = y0 + 1; i >= y0 - 5; i--) annees.add(String.valueOf(i));
        spAnnee.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, annees));
        spAnnee.setSelection(1);

        spAnnee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int i, long id) { updateStatistics(); }
            @Override public void onNothingSelected(AdapterView<?> p) { }
        });
        // Draws the initial state explicitly, without relying on the listener for the first pass.
        updateStatistics();
    }

    public final void updateStatistics() {
        int annee;
        // If the selection is missing or not a number, the current year is used.
        try { annee = Integer.parseInt(spAnnee.getSelectedItem().toString()); }
        catch (Exception e) { annee = FormatUtils.currentYear(); }

        // 1. Attendu vs Encaissé
        final String[] MOIS = {"J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D"};
        final double[] attendu = new double[12];
        final double[] encaisse = new double[12];
        double tAtt = 0, tEnc = 0;
        for (int m = 1; m <= 12; m++) {
            // Month m (1..12) goes at index m-1, which matches the order of the MOIS labels.
            attendu[m - 1] = db.sumTotalByYearMonth(annee, m);
            encaisse[m - 1] = db.sumPaidByYearMonth(annee, m);
            tAtt += attendu[m - 1];
            tEnc += encaisse[m - 1];
        }
        barChart.setData(MOIS, attendu, encaisse);

        // 2. Équilibre Dépenses vs Revenus avec Addition Automatique des Loyers Restants
        Map<String, Double> parCategorie = new LinkedHashMap<>();
        for (Depense d : db.listDepenses(annee, -1L, "toutes")) {
            // Null or empty categories are pooled under "Autre". The LinkedHashMap keeps
            // first-seen order, which becomes the slice order.
            String cat = (d.category == null || d.category.isEmpty()) ? "Autre" : d.category;
            parCategorie.put(cat, parCategorie.containsKey(cat) ? parCategorie.get(cat) + d.amount : d.amount);
        }

        String[] labels = new String[parCategorie.size()];
        double[] values = new double[parCategorie.size()];
        int i = 0;
        double totalOutcome = 0;
        for (Map.Entry<String, Double> e : parCategorie.entrySet()) {
            labels[i] = e.getKey();
            values[i] = e.getValue();
            totalOutcome += e.getValue();
            i++;
        }

        // LOGIQUE DE L'ÉQUILIBRE : On calcule la différence entre ce qui rentre et ce qui sort
        double solde = tEnc - totalOutcome;

        // Only a surplus above half a cent is added as an extra slice, so a loss or break-even
        // year shows expenses alone. Example: 12,000 collected and 9,000 of expenses add a 3,000
        // slice, making the pie total 12,000.
        if (solde > 0.005) {
            String[] lblS = new String[labels.length + 1];
            double[] valS = new double[values.length + 1];
            System.arraycopy(labels, 0, lblS, 0, labels.length);
            System.arraycopy(values, 0, valS, 0, values.length);
            lblS[labels.length] = "Revenus restants";
            valS[values.length] = solde;
            labels = lblS;
            values = valS;
        }
        pieChart.labels = labels;
        pieChart.values = values;
        // Reset before summing, because the += below would otherwise carry totals over from
        // earlier refreshes.
        pieChart.total = 0.0;
        for (double v : values) pieChart.total += v;
        pieChart.invalidate();

        // Without this guard, a year with nothing expected would divide by zero, so it shows 0%.
        // Example: 9,000 collected of 12,000 expected gives 75%.
        double pct = (tAtt > 0) ? (tEnc / tAtt) * 100.0 : 0;
        tvResume.setText(String.format(Locale.FRANCE,
                "Année %d  •  Encaissé : %s / %s (%.0f%%)\nDépenses : %s  •  Résultat : %s",
                annee, FormatUtils.formatEuro(tEnc), FormatUtils.formatEuro(tAtt), pct,
                FormatUtils.formatEuro(totalOutcome), FormatUtils.formatEuro(solde)));

        // 3. ROI / Rentabilité dynamique avec Effet de Levier (Immobilier Locatif)
        java.util.ArrayList<Invoice> emprunts = db.listEmprunts(-1L);
        // Sorted, duplicate-free set of every year that appears in any loan schedule. Each year
        // becomes one chart column, in ascending order.
        java.util.TreeSet<Integer> annees_set = new java.util.TreeSet<>();
        java.util.ArrayList<java.util.ArrayList<app.util2.LoanSchedule.ScheduleRow>> tableaux =
                new java.util.ArrayList<>();

        for (Invoice em : emprunts) {
            java.util.ArrayList<app.util2.LoanSchedule.ScheduleRow> r =
                    app.util2.LoanSchedule.buildSchedule(
                            em.amount, em.annualRate, em.durationMonths, em.monthlyInsurance, em.startDate);
            // Index j in tableaux matches index j in emprunts, which the capital loop below relies
            // on.
            tableaux.add(r);
            for (app.util2.LoanSchedule.ScheduleRow row : r) annees_set.add(row.year);
        }

        // With no loans or no schedule rows, the chart is cleared with empty arrays.
        if (emprunts.isEmpty() || annees_set.isEmpty()) {
            rentabiliteChart.setData(new String[0], new double[0], new double[0]);
        } else {
            int anCourant = FormatUtils.currentYear();
            int moisCourant = FormatUtils.currentMonth();
            double loyerMensuel = 0;
            // Sum of monthly rent across active leases, used to project months that have not been
            // paid yet.
            for (Lease b : db.listActiveBaux()) loyerMensuel += b.getTotalMonthlyRent();

            String[] anneesGraph = new String[annees_set.size()];
            double[] argentImmobilise = new double[annees_set.size()];
            double[] argentEmpoché = new double[annees_set.size()];

            double loyersCumules = 0;
            int idx = 0;
            for (int an : annees_set) {
                // Takes the last two characters of the year for a short axis label.
                anneesGraph[idx] = String.valueOf(an).substring(2);

                // A) Calcul du Capital Restant Dû (Le vrai Investissement vivant)
                double totalDu = 0;
                // For each loan, the balance of the last row dated up to this year is kept. A loan
                // whose schedule has not started yet counts at its full amount.
                for (int j = 0; j < emprunts.size(); j++) {
                    double princ = emprunts.get(j).amount;
                    for (app.util2.LoanSchedule.ScheduleRow r : tableaux.get(j)) {
                        if (r.year <= an) {
                            princ = r.balance;
                        }
                    }
                    totalDu += princ;
                }
                // Rounded to cents.
                argentImmobilise[idx] = Math.round(totalDu * 100.0) / 100.0;

                // B) Calcul des Loyers (Revenus)
                double loyersAnnuels = 0;
                for (int m = 1; m <= 12; m++) loyersAnnuels += db.sumPaidByYearMonth(an, m);

                // Past years count only collected rent. The current year adds projected rent for
                // the months after the current one: in month 4, eight months are added. Future
                // years use twelve months of projected rent in place of any collected amounts.
                if (an == anCourant) {
                    loyersAnnuels += (Math.max(0, 12 - moisCourant) * loyerMensuel);
                } else if (an > anCourant) {
                    loyersAnnuels = loyerMensuel * 12;
                }

                // Accumulates in ascending year order because the TreeSet iterates that way, so
                // each column shows the total up to that year.
                loyersCumules += loyersAnnuels;
                argentEmpoché[idx] = Math.round(loyersCumules * 100.0) / 100.0;

                idx++;
            }

            rentabiliteChart.primaryPaint.setColor(0xffc62828);
            rentabiliteChart.secondaryPaint.setColor(0xff2e7d32);
            rentabiliteChart.invalidate();
            rentabiliteChart.setData(anneesGraph, argentImmobilise, argentEmpoché);
        }
        // 4. Analyse de vacance (zones des biens) + rotation des baux resilies
       TextView tvVac = findViewById(R.id.tvVacance);
        StringBuilder sb = new StringBuilder();
        int mppTotal = 0, mppVacants = 0, rotations = 0;
        for (Property b : db.listBiens()) {
            // Archived properties are left out of the counts and the report alike.
            if (b.isArchived()) continue;
            java.util.List<Lease> baux = db.listBauxByBien(b.propertyId);
            int vacants = 0;
            for (int m = 1; m <= 12; m++) {
                // Each month is tested as the window from the 1st to the 28th, using string
                // comparison on yyyy-MM-dd dates. A missing start counts as "0000" and a missing
                // end as "9999", which means open-ended. Example: a lease ending on the 15th of
                // March occupies March, but one starting on the 29th of March does not.
                String debut = String.format(Locale.FRANCE, "%04d-%02d-01", annee, m);
                String fin = String.format(Locale.FRANCE, "%04d-%02d-28", annee, m);
                boolean occupe = false;
                for (Lease bail : baux) {
                    String deb = (bail.startDate != null && !bail.startDate.isEmpty()) ? bail.startDate : "0000";
                    String risFin = (bail.endDate != null && !bail.endDate.isEmpty())
                            ? bail.endDate : "9999";
                    if (deb.compareTo(fin) <= 0 && risFin.compareTo(debut) >= 0) {
                        occupe = true;
                        break;
                    }
                }
                // Each non-archived property adds twelve property-months.
                mppTotal++;
                if (!occupe) { vacants++; mppVacants++; }
            }
            // A rotation is a lease with status "resilie" whose end date begins with the
            // selected year.
            for (Lease bail : baux)
                if ("resilie".equals(bail.status) && bail.endDate != null
                        && bail.endDate.startsWith(String.valueOf(annee))) rotations++;
            sb.append("• ").append(b.getSummary()).append(" : ")
                    .append(vacants).append(" mois vacant(s)\n");
        }
        // Vacant property-months over total property-months, or 0 when there are no properties.
        // Example: 2 properties with 6 vacant months give 6/24, shown as 25%.
        double taux = (mppTotal > 0) ? (mppVacants * 100.0 / mppTotal) : 0;
        sb.append(String.format(Locale.FRANCE,
                "\nTaux de vacance %d : %.0f%% (%d mois-biens vacants)\nRotation : %d bail/baux terminé(s)",
                annee, taux, mppVacants, rotations));
        tvVac.setText(sb.toString());
    }

}
