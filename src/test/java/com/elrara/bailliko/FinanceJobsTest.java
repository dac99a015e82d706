/*
 * Drives the accounting, tax, statistics and cash-flow screens end to end under Robolectric. Every
 * figure is entered through the app's own dialogs using the shared base helpers, then read back
 * from summary texts, list rows, dialogs, chart arrays and shared CSV, PDF or JSON files. Most
 * tests start from rentedFlat, which lets one flat at 700 rent plus 50 charges from January of Y
 * and collects January to March, so 3 × 750 = 2250 is received. The expense and loan helpers add a
 * 900 tax bill and a 100 000 loan starting in February of Y. Each test begins from the launch done
 * in the base's @Before step.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.db.BailDatabase;
import app.util2.FormatUtils;

/** Accounts, tax, statistics and cash flow, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest extends FinanceTestBase {

    // ---- Comptabilité ----

    @Test
    public void accountsSummaryPerTenantAndProperty() throws Exception {
        // With 2250 received and the 900 expense, the result is 2250 − 900 = 1350. The tenant's
        // due amount follows the receipts generated, here three of 750, so nothing is left to pay.
        rentedFlat();
        expense(4, "Taxe foncière", "900", "15/10/" + Y);
        ComptabiliteActivity c = accounts();
        assertEquals("Année " + Y + "  •  Encaissé : 2250,00 €  •  Dépenses : 900,00 €  •  Résultat : 1350,00 €",
                c.summaryView.getText().toString());
        assertEquals("Encaissé 2250,00 € / 2250,00 €  •  Reste 0,00 €", row(c, R.id.listLocataires, 0, R.id.tvSousTitre));
        assertEquals("Paul Martin", row(c, R.id.listLocataires, 0, R.id.tvTitre));
        assertEquals("Encaissé 2250,00 €  •  Dépenses 900,00 €  •  Résultat 1350,00 €", row(c, R.id.listBiens, 0, R.id.tvSousTitre));
    }

    @Test
    public void tenantTwelveMonthsMarkPaidAndUnpaid() throws Exception {
        // Spinner indices 1 to 3 gave January to March in rentedFlat, so index 4 generates April.
        // It is not collected, which raises the amount due to 4 × 750 = 3000 while 2250 stays
        // received.
        rentedFlat();
        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        loyers.monthSpinner.setSelection(4);
        press(loyers, R.id.btnGenerer);
        ComptabiliteActivity c = accounts();
        ListView tenants = c.findViewById(R.id.listLocataires);
        // Tapping the tenant row opens a dialog with one line per month. May has no receipt, so it
        // has no line, and the total sets the 2250 received against the 3000 due.
        tenants.performItemClick(tenants.getAdapter().getView(0, null, tenants), 0, 0);
        // Drains queued main-thread work so the dialog the click opens is the latest one before
        // its message is read.
        ShadowLooper.idleMainLooper();
        String months = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(months, months.startsWith("Janvier : 750,00 € / 750,00 €  ✓\n"));
        assertTrue(months, months.contains("Avril : 0,00 € / 750,00 €  ✗\n"));
        assertFalse(months, months.contains("Mai"));
        assertTrue(months, months.endsWith("Total : 2250,00 € / 3000,00 €"));
    }

    @Test
    public void accountsCsvIsSharedAsTextCsv() throws Exception {
        rentedFlat();
        ComptabiliteActivity c = accounts();
        press(c, R.id.btnCsv);
        Intent share = shared(c);
        assertEquals("text/csv", share.getType());
        String csv = read(share);
        assertTrue(csv, csv.contains("SYNTHESE " + Y));
        // The TOTAL row is semicolon-separated with a comma decimal mark, repeating the 2250
        // received and due and a zero balance.
        assertTrue(csv, csv.contains("TOTAL;2250,00;2250,00;0,00;0,00;2250,00"));
    }

    @Test
    public void accountsPdfReport() throws Exception {
        rentedFlat();
        ComptabiliteActivity c = accounts();
        press(c, R.id.btnPdf);
        // The base read helper sees the %PDF header and extracts the text with PDFBox, which is
        // why the table cells come out separated by spaces.
        String pdf = read(shared(c));
        assertTrue(pdf, pdf.contains(String.valueOf(Y)));
        assertTrue(pdf, pdf.contains("Paul Martin 2250,00 € 2250,00 € 0,00 €"));
    }

    // ---- Fiscalité ----

    @Test
    public void taxReport2044FromRentsExpensesAndLoanInterest() throws Exception {
        rentedFlat();
        expense(4, "Taxe foncière", "900", "15/10/" + Y);
        loan();
        FiscaliteActivity f = tax();
        String lines = f.linesView.getText().toString();
        assertTrue(lines, lines.contains("211  Recettes brutes (loyers hors charges) : 2100,00"));
        assertTrue(lines, lines.contains("227  Taxe foncière (hors TEOM) : 900,00"));
        assertTrue(lines, lines.contains("240  Total des charges (hors intérêts) : 920,00"));
        assertTrue(lines, lines.contains("250  Intérêts + assurance emprunteur : 1967,09"));
        assertTrue(lines, lines.contains("REVENU FONCIER NET (réel) : -787,09"));
        assertTrue(f.comparisonView.getText().toString().contains("Le régime réel semble plus avantageux"));
    }

    @Test
    public void taxComparisonFollowsTheReceipts() throws Exception {
        // With no data the comparison reports no receipts. After rentedFlat the screen favours
        // micro-foncier by 610: the real result of 2100 − 20 = 2080 against 1470, which is 2100
        // less 30 %.
        FiscaliteActivity f = tax();
        assertTrue(f.comparisonView.getText().toString().endsWith("Aucune recette : rien à déclarer pour cette année."));
        rentedFlat();
        // tax() opens the screen anew, so it recomputes from the data entered since the first
        // call.
        f = tax();
        assertTrue(f.comparisonView.getText().toString().endsWith(
                "Le micro-foncier semble plus avantageux (revenu imposable inférieur de 610,00)."));
    }

    @Test
    public void sciAtIncomeTaxSharesItsResultAmongAssociates() throws Exception {
        // An owner is created first, and the 60 % share added in the property's co-ownership
        // dialog shows up as that owner's line.
        AlertDialog d = fab(drawer("Propriétaires"));
        fill(d, R.id.etNom, "Jeanne Durand");
        ok(d);
        rentedFlat();
        Activity biens = drawer("Biens");
        menu(biens, "Modifier");
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.spRegime)).setSelection(1);
        fill(d, R.id.etSciNom, "SCI Soleil");
        ok(d);
        menu(biens, "\uD83D\uDC65 Indivision / propriétaires");
        d = ShadowAlertDialog.getLatestAlertDialog();
        fill(d, R.id.etPart, "60");
        d.findViewById(R.id.btnAjouter).performClick();
        String lines = tax().linesView.getText().toString();
        assertTrue(lines, lines.contains("211  Recettes brutes (loyers hors charges) : 0,00"));
        // Jeanne Durand's 1248 is 60 % of the SCI result 2080, that is 2100 − 20.
        assertTrue(lines, lines.contains("SCI Soleil : recettes=2100,00  charges=20,00  résultat=2080,00\n"
                + "  • Jeanne Durand : 1248,00 € à reporter sur sa 2044"));
    }

    @Test
    public void taxReportPdf() throws Exception {
        rentedFlat();
        FiscaliteActivity f = tax();
        press(f, R.id.btnPdf);
        Intent share = shared(f);
        assertEquals("application/pdf", share.getType());
        String pdf = read(share);
        assertTrue(pdf, pdf.contains(String.valueOf(Y)));
        assertTrue(pdf, pdf.contains("211 Recettes brutes 2100,00 €"));
    }

    @Test
    public void closedYearRefusesChangesAndTheUnlockDialogWantsItsCode() throws Exception {
        rentedFlat();
        FiscaliteActivity f = tax();
        // Closing stores Y under cloture_annee in bailliko_prefs, marks the lines text as closed
        // and shows the unlock button.
        press(f, R.id.btnCloturer);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Y, main.getSharedPreferences("bailliko_prefs", 0).getInt("cloture_annee", 0));
        assertTrue(f.linesView.getText().toString().contains("ANNÉE " + Y + " CLÔTURÉE"));
        assertEquals(View.VISIBLE, f.findViewById(R.id.btnDebloquer).getVisibility());

        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        // Index 5, June, is refused with a toast. A separate BailDatabase on the main activity
        // confirms that no receipt for month 5 of Y was written.
        loyers.monthSpinner.setSelection(5);
        press(loyers, R.id.btnGenerer);
        assertEquals("Année " + Y + " clôturée — génération impossible", ShadowToast.getTextOfLatestToast());
        assertNull(new BailDatabase(main).findQuittanceByMonth(loyers.db.listActiveBaux().get(0).id, 5, Y));

        press(f, R.id.btnDebloquer);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(unlock.getWindow().getDecorView(), EditText.class)).setText("ABCDE-FGHJK");
        ok(unlock);
        assertEquals("Code invalide", ShadowToast.getTextOfLatestToast());
        assertTrue(f.linesView.getText().toString().contains("CLÔTURÉE"));
    }

    @Test
    public void taxAppJsonExportPassesWithinTheTrial() throws Exception {
        rentedFlat();
        loan();
        FiscaliteActivity f = tax();
        press(f, R.id.btnPatrimoine);
        Intent share = shared(f);
        assertEquals("application/json", share.getType());
        JSONObject json = new JSONObject(read(share));
        assertEquals(Y, json.getInt("annee"));
        assertEquals(2100.0, json.getJSONObject("synthese").getDouble("211_recettes_brutes"), 0.001);
        JSONObject loan = json.getJSONArray("biens").getJSONObject(0).getJSONArray("emprunts").getJSONObject(0);
        assertEquals(1802.09, loan.getDouble("interets_annee"), 0.001);
    }

    // ---- Statistiques ----

    @Test
    public void statisticsYearFiguresChartsAndVacancy() throws Exception {
        rentedFlat();
        expense(4, "Taxe foncière", "900", "15/10/" + Y);
        loan();
        StatistiquesActivity s = (StatistiquesActivity) drawer("Statistiques");
        pick(s.spAnnee, String.valueOf(Y));
        assertEquals("Année " + Y + "  •  Encaissé : 2250,00 € / 2250,00 € (100%)\nDépenses : 900,00 €  •  Résultat : 1350,00 €",
                s.tvResume.getText().toString());
        // Chart arrays index months from zero. The primary series has 750 for January, and the
        // secondary has 750 for March and 0 for April.
        assertEquals(750.0, s.barChart.values[0], 0.001);
        assertEquals(750.0, s.barChart.secondaryValues[2], 0.001);
        assertEquals(0.0, s.barChart.secondaryValues[3], 0.001);
        // Patrimony: the capital still owed at the end of Y against the rents collected by then.
        assertEquals(String.valueOf(Y).substring(2), s.rentabiliteChart.labels[0]);
        assertEquals(96237.41, s.rentabiliteChart.values[0], 0.001);
        assertEquals(2250.0, s.rentabiliteChart.secondaryValues[0], 0.001);
        // The pie puts the 900 tax slice first, then the remaining 2250 − 900 = 1350.
        assertEquals("Taxe foncière", s.pieChart.labels[0]);
        assertEquals("Revenus restants", s.pieChart.labels[1]);
        assertEquals(1350.0, s.pieChart.values[1], 0.001);
        String vacancy = ((TextView) s.findViewById(R.id.tvVacance)).getText().toString();
        assertTrue(vacancy, vacancy.contains(": 0 mois vacant(s)"));
        assertTrue(vacancy, vacancy.contains("Taux de vacance " + Y + " : 0%"));
        // The year before Y comes before the lease starts, so all 12 months count as vacant,
        // giving 100 %.
        pick(s.spAnnee, String.valueOf(Y - 1));
        vacancy = ((TextView) s.findViewById(R.id.tvVacance)).getText().toString();
        assertTrue(vacancy, vacancy.contains(": 12 mois vacant(s)"));
        assertTrue(vacancy, vacancy.contains("Taux de vacance " + (Y - 1) + " : 100%"));
    }

    @Test
    public void statisticsBilanPdf() throws Exception {
        rentedFlat();
        StatistiquesActivity s = (StatistiquesActivity) drawer("Statistiques");
        press(s, R.id.btnBilan);
        String pdf = read(shared(s));
        // The bilan heading uses the current year rather than the selected Y.
        assertTrue(pdf, pdf.startsWith("BILAN PATRIMONIAL\nAnnée " + FormatUtils.currentYear()));
        assertTrue(pdf, pdf.contains("Studio Gare"));
    }

    // ---- Trésorerie ----

    @Test
    public void cashFlowForecastOfTwelveMonths() throws Exception {
        rentedFlat();
        loan();
        Activity t = drawer("Trésorerie");
        String head = ((TextView) t.findViewById(R.id.tvResume)).getText().toString();
        // Over the next 12 months the rent is 12 × 750 = 9000 and the loan instalment 520.88 a
        // month, so 12 × 520.88 = 6250.56. Each month nets 750 − 520.88 = 229.12 and is marked
        // green.
        assertEquals("12 prochains mois : loyers 9000,00 € − échéances 6250,56 € = 2749,44 €", head);
        String detail = ((TextView) t.findViewById(R.id.tvDetail)).getText().toString();
        // One detail line per month, starting with the current month and year.
        assertEquals(12, detail.split("\n").length);
        assertTrue(detail, detail.startsWith(FormatUtils.monthName(FormatUtils.currentMonth()) + " " + FormatUtils.currentYear()
                + " : 750,00 € − 520,88 € = 229,12 € \uD83D\uDFE2\n"));
        // A second identical loan doubles the instalment: 750 − 2 × 520.88 = −291.76 every month.
        // All 12 months turn negative, flagged red, and the summary gains a warning.
        loan();
        t = drawer("Trésorerie");
        assertTrue(((TextView) t.findViewById(R.id.tvResume)).getText().toString().endsWith("\n⚠ 12 mois à solde négatif"));
        assertTrue(((TextView) t.findViewById(R.id.tvDetail)).getText().toString().contains("= -291,76 € \uD83D\uDD34\n"));
    }

    @Test
    public void cashFlowPdf() throws Exception {
        rentedFlat();
        loan();
        Activity t = drawer("Trésorerie");
        press(t, R.id.btnPdf);
        String pdf = read(shared(t));
        // The PDF total row repeats the 9000, 6250.56 and 2749.44 of the on-screen summary.
        assertTrue(pdf, pdf.contains("Total 9000,00 € 6250,56 € 2749,44 €"));
    }
}
