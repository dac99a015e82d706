package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.db.BailDatabase;
import app.model.Invoice;
import app.util2.FormatUtils;
import calendar.DeviceCalendar;

/** Accounts, tax, statistics, cash flow, loans and charge adjustments, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    /** Last year: a whole year of rents can be entered without the future-month question. */
    private static final int Y = FormatUtils.currentYear() - 1;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = TestApp.launch();
        // FileProvider keeps the first test's folders; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    // ---- Comptabilité ----

    @Test
    public void accountsSummaryPerTenantAndProperty() throws Exception {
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
        rentedFlat();
        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        loyers.monthSpinner.setSelection(4);
        press(loyers, R.id.btnGenerer);
        ComptabiliteActivity c = accounts();
        ListView tenants = c.findViewById(R.id.listLocataires);
        tenants.performItemClick(tenants.getAdapter().getView(0, null, tenants), 0, 0);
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
        assertTrue(csv, csv.contains("TOTAL;2250,00;2250,00;0,00;0,00;2250,00"));
    }

    @Test
    public void accountsPdfReport() throws Exception {
        rentedFlat();
        ComptabiliteActivity c = accounts();
        press(c, R.id.btnPdf);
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
        FiscaliteActivity f = tax();
        assertTrue(f.comparisonView.getText().toString().endsWith("Aucune recette : rien à déclarer pour cette année."));
        rentedFlat();
        f = tax();
        assertTrue(f.comparisonView.getText().toString().endsWith(
                "Le micro-foncier semble plus avantageux (revenu imposable inférieur de 610,00)."));
    }

    @Test
    public void sciAtIncomeTaxSharesItsResultAmongAssociates() throws Exception {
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
        press(f, R.id.btnCloturer);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Y, main.getSharedPreferences("bailliko_prefs", 0).getInt("cloture_annee", 0));
        assertTrue(f.linesView.getText().toString().contains("ANNÉE " + Y + " CLÔTURÉE"));
        assertEquals(View.VISIBLE, f.findViewById(R.id.btnDebloquer).getVisibility());

        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        loyers.monthSpinner.setSelection(5);
        press(loyers, R.id.btnGenerer);
        assertEquals("Année " + Y + " clôturée — génération impossible", ShadowToast.getTextOfLatestToast());
        assertNull(new BailDatabase(main).findQuittanceByMonth(loyers.db.listActiveBaux().get(0).startDate, 5, Y));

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
        assertEquals(750.0, s.barChart.values[0], 0.001);
        assertEquals(750.0, s.barChart.secondaryValues[2], 0.001);
        assertEquals(0.0, s.barChart.secondaryValues[3], 0.001);
        // Patrimony: the capital still owed at the end of Y against the rents collected by then.
        assertEquals(String.valueOf(Y).substring(2), s.rentabiliteChart.labels[0]);
        assertEquals(96237.41, s.rentabiliteChart.values[0], 0.001);
        assertEquals(2250.0, s.rentabiliteChart.secondaryValues[0], 0.001);
        assertEquals("Taxe foncière", s.pieChart.labels[0]);
        assertEquals("Revenus restants", s.pieChart.labels[1]);
        assertEquals(1350.0, s.pieChart.values[1], 0.001);
        String vacancy = ((TextView) s.findViewById(R.id.tvVacance)).getText().toString();
        assertTrue(vacancy, vacancy.contains(": 0 mois vacant(s)"));
        assertTrue(vacancy, vacancy.contains("Taux de vacance " + Y + " : 0%"));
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
        assertEquals("12 prochains mois : loyers 9000,00 € − échéances 6250,56 € = 2749,44 €", head);
        String detail = ((TextView) t.findViewById(R.id.tvDetail)).getText().toString();
        assertEquals(12, detail.split("\n").length);
        assertTrue(detail, detail.startsWith(FormatUtils.monthName(FormatUtils.currentMonth()) + " " + FormatUtils.currentYear()
                + " : 750,00 € − 520,88 € = 229,12 € \uD83D\uDFE2\n"));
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
        assertTrue(pdf, pdf.contains("Total 9000,00 € 6250,56 € 2749,44 €"));
    }

    // ---- Emprunts ----

    @Test
    public void addLoan() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        assertEquals("1 emprunt(s)  •  Mensualités : 520,88 € /mois", e.tvResume.getText().toString());
        Invoice l = new BailDatabase(main).listEmprunts(-1).get(0);
        assertEquals("Prêt CA", l.number);
        assertEquals(Y + "-02-01", l.label);
        assertEquals(240, l.vatPercent);
    }

    @Test
    public void editLoanKeepsDurationAndStartDate() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        menu(e, "Modifier");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("240", ((EditText) d.findViewById(R.id.etDuree)).getText().toString());
        assertEquals("01/02/" + Y, ((EditText) d.findViewById(R.id.etDebut)).getText().toString());
        fill(d, R.id.etTaux, "3");
        ok(d);
        Invoice l = new BailDatabase(main).listEmprunts(-1).get(0);
        assertEquals(3.0, l.amountTtc, 0.001);
        assertEquals(240, l.vatPercent);
    }

    @Test
    public void deleteLoan() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        menu(e, "Supprimer");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, new BailDatabase(main).listEmprunts(-1).size());
        assertEquals("0 emprunt(s)  •  Mensualités : 0,00 € /mois", e.tvResume.getText().toString());
    }

    @Test
    public void loanScheduleAndItsPdf() throws Exception {
        rentedFlat();
        EcheancierActivity s = schedule(loan());
        assertEquals(240, s.schedule.size());
        String head = ((TextView) s.findViewById(R.id.tvResume)).getText().toString();
        assertTrue(head, head.contains("Mensualité : 505,88 € + assurance 15,00 €"));
        press(s, R.id.btnPdf);
        String pdf = read(shared(s));
        assertTrue(pdf, pdf.contains("1 02/" + Y + " 505,88 € 339,21 € 166,67 € 15,00 € 99660,79 €"));
    }

    @Test
    public void yearInterestGoesToExpensesOnce() throws Exception {
        rentedFlat();
        EcheancierActivity s = schedule(loan());
        assertEquals(String.valueOf(Y), s.spAnnee.getSelectedItem().toString());
        press(s, R.id.btnInterets);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        BailDatabase db = new BailDatabase(main);
        assertEquals(1, db.listDepenses(Y, -1L, "Intérêts d'emprunt").size());
        assertEquals(1802.09, db.listDepenses(Y, -1L, "Intérêts d'emprunt").get(0).amount, 0.001);
        assertEquals("Intérêts " + Y + " - Prêt CA", db.listDepenses(Y, -1L, "Intérêts d'emprunt").get(0).label);
        press(s, R.id.btnInterets);
        assertEquals("Déjà ajouté en dépenses", ShadowToast.getTextOfLatestToast());
        // The tax report now warns of counting the interest twice.
        assertTrue(tax().linesView.getText().toString().contains("risque de double compte"));
    }

    @Test
    public void globalScheduleForAYearAndItsPdf() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        EcheancierGlobalActivity g = (EcheancierGlobalActivity) TestApp.click(e, e.findViewById(R.id.btnGlobal));
        assertEquals(String.valueOf(FormatUtils.currentYear()), g.spAnnee.getSelectedItem().toString());
        pick(g.spAnnee, String.valueOf(Y));
        assertEquals(0.0, g.mois[0], 0.001);
        assertEquals(505.88, g.mois[1], 0.01);
        assertEquals("Janvier " + Y, row(g, R.id.list, 0, R.id.tvTitre));
        assertEquals("Aucune échéance", row(g, R.id.list, 0, R.id.tvSousTitre));
        assertTrue(g.tvResume.getText().toString().startsWith("1 emprunt(s)  •  " + Y + "\nMensualités : 5729,68 €"));
        assertTrue(g.tvResume.getText().toString().endsWith("Capital restant dû fin " + Y + " : 96237,41 €"));
        press(g, R.id.btnPdf);
        String pdf = read(shared(g));
        assertTrue(pdf, pdf.contains(Y + " 5729,68 € 3762,59 € 1802,09 € 165,00 € 96237,41 €"));
    }

    @Test
    public void globalScheduleGoesToTheCalendar() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        EcheancierGlobalActivity g = (EcheancierGlobalActivity) TestApp.click(e, e.findViewById(R.id.btnGlobal));
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        press(g, R.id.btnAgenda);
        Intent ask = shadowOf(g).getNextStartedActivity();
        assertNotNull("the calendar permission is asked for", ask);
        shadowOf(g.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        g.onRequestPermissionsResult(301, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("12 événement(s) ajouté(s) à l'agenda", ShadowToast.getTextOfLatestToast());
        Cursor c = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "description"}, null, null, null);
        assertEquals(12, c.getCount());
        c.moveToFirst();
        assertEquals("Échéances emprunts (Bailliko)", c.getString(0));
        assertTrue(c.getString(1).contains("520,88"));
        c.close();
        press(g, R.id.btnAgenda);
        assertEquals("Agenda : Aucune échéance à exporter (ou déjà exportées)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanWithoutDurationIsRefused() throws Exception {
        rentedFlat();
        EmpruntsActivity e = (EmpruntsActivity) drawer("Emprunts");
        AlertDialog d = fab(e);
        fill(d, R.id.etNom, "Prêt CA", R.id.etMontant, "100000", R.id.etTaux, "2");
        ok(d);
        assertEquals("Montant, durée et date de début obligatoires", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BailDatabase(main).listEmprunts(-1).size());
    }

    // ---- Régularisations ----

    @Test
    public void chargesAdjustmentForALeaseAndYear() throws Exception {
        rentedFlat();
        RegularisationsActivity r = adjustment("500");
        assertEquals("Complément de 350,00 € dû par le locataire", ShadowToast.getTextOfLatestToast());
        assertEquals("COMPLÉMENT DÛ", row(r, R.id.list, 0, R.id.tvStatut));
        assertEquals("Provisions 150,00 €  •  Charges réelles 500,00 €", row(r, R.id.list, 0, R.id.tvSousTitre));
        assertEquals(1, DatabaseUtils.queryNumEntries(new BailDatabase(main).getReadableDatabase(), "regularisations"));
    }

    @Test
    public void adjustmentTakesTheYearsProvisionsOncePerLeaseAndYear() throws Exception {
        rentedFlat();
        expense(5, "Provisions copro", "400", "15/10/" + Y);
        RegularisationsActivity r = adjustment("500");
        AlertDialog d = fab(r);
        assertEquals("Repère : charges de copropriété saisies en dépenses pour ce bien en " + Y + " = 400,00 €",
                ((TextView) d.findViewById(R.id.tvRef)).getText().toString());
        fill(d, R.id.etAnnee, String.valueOf(Y - 1));
        d.findViewById(R.id.btnRecalc).performClick();
        assertEquals("0,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        fill(d, R.id.etAnnee, String.valueOf(Y));
        d.findViewById(R.id.btnRecalc).performClick();
        assertEquals("150,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        ok(d);
        assertEquals("Une régularisation existe déjà pour ce bail et cette année", ShadowToast.getTextOfLatestToast());
        assertEquals(1, r.regularisations.size());
    }

    @Test
    public void editAndDeleteAnAdjustment() throws Exception {
        rentedFlat();
        RegularisationsActivity r = adjustment("500");
        menu(r, "Modifier");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("500,00", ((EditText) d.findViewById(R.id.etReelles)).getText().toString());
        assertEquals(FormatUtils.todayFrench(), ((EditText) d.findViewById(R.id.etDate)).getText().toString());
        fill(d, R.id.etReelles, "150");
        ok(d);
        assertEquals("Provisions équilibrées", ShadowToast.getTextOfLatestToast());
        assertEquals("ÉQUILIBRÉ", row(r, R.id.list, 0, R.id.tvStatut));
        menu(r, "Supprimer");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, DatabaseUtils.queryNumEntries(new BailDatabase(main).getReadableDatabase(), "regularisations"));
    }

    @Test
    public void adjustmentPdfAndEmail() throws Exception {
        rentedFlat();
        RegularisationsActivity r = adjustment("100");
        menu(r, "Décompte PDF");
        String pdf = read(shared(r));
        assertTrue(pdf, pdf.contains("Provisions versées 150,00 €"));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        menu(r, "Envoyer par email");
        Intent email = shadowOf(r).getNextStartedActivity();
        assertEquals("paul@exemple.fr", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Décompte de charges " + Y, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Trop-perçu de 50,00"));
        assertTrue(read(email).contains("150,00"));
    }

    // ---- data entered through the app's screens ----

    /** A flat let at 700 + 50 from January of Y to Paul Martin, its rents collected for January to March. */
    private void rentedFlat() throws Exception {
        AlertDialog d = fab(drawer("Biens"));
        fill(d, R.id.etNom, "Studio Gare", R.id.etLoyer, "700", R.id.etCharges, "50");
        ok(d);
        d = fab(drawer("Locataires"));
        fill(d, R.id.etNom, "Martin", R.id.etPrenom, "Paul", R.id.etEmail, "paul@exemple.fr");
        ok(d);
        Activity baux = drawer("Baux");
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etDebut)).setText("01/01/" + Y);
        press(edit, R.id.btnSave);
        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        for (int m = 1; m <= 3; m++) {
            loyers.monthSpinner.setSelection(m);
            press(loyers, R.id.btnGenerer);
            press(loyers, R.id.btnEncaisser);
            ok(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    private void expense(int category, String label, String amount, String date) throws Exception {
        AlertDialog d = fab(drawer("Dépenses"));
        fill(d, R.id.etDate, date, R.id.etLibelle, label, R.id.etMontant, amount);
        ((Spinner) d.findViewById(R.id.spCategorie)).setSelection(category);
        ok(d);
    }

    /** 100 000 € at 2 % over 240 months from February of Y, insurance 15 €/month. */
    private EmpruntsActivity loan() throws Exception {
        EmpruntsActivity e = (EmpruntsActivity) drawer("Emprunts");
        AlertDialog d = fab(e);
        fill(d, R.id.etNom, "Prêt CA", R.id.etMontant, "100000", R.id.etTaux, "2", R.id.etDuree, "240",
                R.id.etDebut, "01/02/" + Y, R.id.etAssurance, "15", R.id.etJour, "5");
        ok(d);
        return e;
    }

    /** Taps the first row of a screen's list, then the entry with that text in the sheet it opens. */
    private static void menu(Activity a, String action) {
        ListView list = a.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EcheancierActivity schedule(EmpruntsActivity e) throws Exception {
        menu(e, "Voir l'échéancier");
        return (EcheancierActivity) TestApp.next(e);
    }

    /** Charges adjustment of Y for the lease, with the given real charges. */
    private RegularisationsActivity adjustment(String realCharges) throws Exception {
        RegularisationsActivity r = (RegularisationsActivity) drawer("Régularisations");
        AlertDialog d = fab(r);
        assertEquals(String.valueOf(Y), ((EditText) d.findViewById(R.id.etAnnee)).getText().toString());
        assertEquals("150,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        fill(d, R.id.etReelles, realCharges);
        ok(d);
        pick(r.yearSpinner, String.valueOf(Y));
        return r;
    }

    private ComptabiliteActivity accounts() throws Exception {
        ComptabiliteActivity c = (ComptabiliteActivity) drawer("Comptabilité");
        pick(c.yearSpinner, String.valueOf(Y));
        return c;
    }

    private FiscaliteActivity tax() throws Exception {
        FiscaliteActivity f = (FiscaliteActivity) drawer("Fiscalité");
        pick(f.yearSpinner, String.valueOf(Y));
        return f;
    }

    // ---- screen helpers ----

    private Activity drawer(String label) throws Exception {
        ViewGroup list = main.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvLabel);
            if (t != null && label.equals(t.getText().toString())) return TestApp.click(main, list.getChildAt(i));
        }
        throw new AssertionError("no drawer item " + label);
    }

    private static AlertDialog fab(Activity a) {
        press(a, R.id.fab);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void fill(AlertDialog d, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The first view under v that is of the given class, or a TextView with the given text. */
    private static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what);
                if (f != null) return f;
            }
        return null;
    }

    private static String row(Activity a, int listId, int position, int viewId) {
        ListView list = a.findViewById(listId);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** The intent a share or open sent, out of its chooser. */
    private static Intent shared(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing shared: " + ShadowToast.getTextOfLatestToast(), i);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /** The text of the file an intent hands on (a PDF's text through PDFBox). */
    private String read(Intent i) throws Exception {
        Uri uri = i.getData() != null ? i.getData() : i.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] bytes;
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        }
        if (!new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) return new String(bytes, StandardCharsets.UTF_8);
        try (PDDocument doc = Loader.loadPDF(bytes)) {
            return new PDFTextStripper().getText(doc);
        }
    }
}
