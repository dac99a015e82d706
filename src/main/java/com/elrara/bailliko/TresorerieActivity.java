/*
 * Shows a twelve-month cash forecast built from the current month and year through
 * YearlySummaryBuilder. The screen has a headline total with a count of deficit months, a stacked
 * bar chart, a month-by-month text list and a PDF export button. Positions 0..11 of the receipts
 * and expenses arrays are the forecast months. Labels and detail lines get their calendar month
 * and year from s.monthOf and s.yearOf, not from the index itself.
 */
package com.elrara.bailliko;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.db.BailDatabase;

import app.listeners.ActionClickListener6;

import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import com.elrara.bailliko.view.BarChartView;

import app.ui.BaseActivity;

/**
 * Trésorerie prévisionnelle 12 mois : loyers − échéances pour chaque mois
 * à venir. Signale les mois à solde négatif.
 */
public class TresorerieActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_tresorerie);
        setTitle("Trésorerie prévisionnelle");

        // The same database instance is also handed to the PDF export listener.
        BailDatabase db = new BailDatabase(this);

        app.util2.YearlySummaryBuilder.YearlySummary s =
                app.util2.YearlySummaryBuilder.buildYearlySummary(
                        db,
                        app.util2.FormatUtils.currentMonth(),
                        app.util2.FormatUtils.currentYear()
                );

        double[] projEnc = s.receipts;
        double[] projDep = s.expenses;
        double totEnc = s.totalReceipts();
        double totDep = s.totalExpenses();

        // 2. Headline + alerte mois négatifs
        StringBuilder res = new StringBuilder();
        res.append("12 prochains mois : loyers ").append(FormatUtils.formatEuro(totEnc))
                .append(" − échéances ").append(FormatUtils.formatEuro(totDep))
                .append(" = ").append(FormatUtils.formatEuro(totEnc - totDep));
        // The deficit count comes from the summary object rather than from the per-month check
        // further down.
        int negatifs = s.countDeficitMonths();
        if (negatifs > 0) res.append("\n⚠ ").append(negatifs).append(" mois à solde négatif");
        ((TextView) findViewById(R.id.tvResume)).setText(res.toString());

        // 3. Graphique
        String[] labels = new String[12];
        for (int i = 0; i < 12; i++) {
            String mn = FormatUtils.monthName(s.monthOf(i));
            // Names longer than three characters are cut to their first three letters plus a dot,
            // and shorter ones stay whole.
            labels[i] = mn.length() > 3 ? mn.substring(0, 3) + "." : mn;
        }

        BarChartView bar = findViewById(R.id.barChart);
        bar.primaryPaint.setColor(0xff2e7d32);
        bar.secondaryPaint.setColor(0xffc62828);
        bar.invalidate();

        // Solde net du mois : loyers − échéances
        double[] solde = new double[12];
        for (int i = 0; i < 12; i++) {
            // Net balance of the month. Stacked with the instalments, the two segments add up to
            // that month's receipts. Example: 1,200 of receipts and 800 of instalments give a
            // balance of 400 and a 1,200 bar.
            solde[i] = projEnc[i] - projDep[i];
        }

        bar.setStacked(true);
        bar.setData(labels, solde, projDep); // vert = solde net, rouge = échéances

        SpannableString legTreso = new SpannableString("■ Solde net      ■ Échéances");
        legTreso.setSpan(new ForegroundColorSpan(0xff2e7d32), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Searching from index 1 skips the first square and finds the second one, which is
        // coloured red.
        int posRouge = legTreso.toString().indexOf('■', 1);
        legTreso.setSpan(new ForegroundColorSpan(0xffc62828), posRouge, posRouge + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tvLegende)).setText(legTreso);

        // 4. Détail mois par mois
        StringBuilder det = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Below -0.005 the line gets the first marker, otherwise the second, so rounding noise
            // near zero counts as balanced.
            double sol = projEnc[i] - projDep[i];
            det.append(FormatUtils.monthName(s.monthOf(i))).append(" ")
                    .append(s.yearOf(i))
                    .append(" : ").append(FormatUtils.formatEuro(projEnc[i]))
                    .append(" − ").append(FormatUtils.formatEuro(projDep[i]))
                    .append(" = ").append(FormatUtils.formatEuro(sol))
                    .append(sol < -0.005 ? " \uD83D\uDD34" : " \uD83D\uDFE2").append("\n");
        }
        ((TextView) findViewById(R.id.tvDetail)).setText(det.toString());

        // 5. Export PDF
        findViewById(R.id.btnPdf).setOnClickListener(new ActionClickListener6(this, db, 4));
    }
}
