/*
 * Covers loans, their payment schedules and the yearly charge adjustments, each test starting from
 * a launched app with a rented flat and driving the real screens. Helpers from the base class
 * create a loan or an adjustment through the dialogs, fill fields, press buttons and read
 * generated PDFs and shared files. Results are checked on screen, in toasts and directly in the
 * database through BailDatabase. The schedule figures fit together arithmetically: a 505,88 €
 * payment plus 15,00 € insurance gives 520,88 € per month, and the year totals come from eleven
 * payments starting in February.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.BailDatabase;
import app.model.Invoice;
import app.util2.FormatUtils;

import calendar.DeviceCalendar;

/** Loans, their schedules and charge adjustments, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest extends FinanceTestBase {

    // ---- Emprunts ----

    @Test
    public void addLoan() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        // The summary monthly amount includes insurance: 505,88 € of loan payment plus 15,00 €
        // gives 520,88 €.
        assertEquals("1 emprunt(s)  •  Mensualités : 520,88 € /mois", e.tvResume.getText().toString());
        Invoice l = new BailDatabase(main).listEmprunts(-1).get(0);
        assertEquals("Prêt CA", l.name);
        assertEquals(Y + "-02-01", l.startDate);
        assertEquals(240, l.durationMonths);
    }

    @Test
    public void editLoanKeepsDurationAndStartDate() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        // The edit dialog must show the stored duration and start date so that saving a new rate
        // leaves both as they were.
        menu(e, "Modifier");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("240", ((EditText) d.findViewById(R.id.etDuree)).getText().toString());
        assertEquals("01/02/" + Y, ((EditText) d.findViewById(R.id.etDebut)).getText().toString());
        fill(d, R.id.etTaux, "3");
        ok(d);
        Invoice l = new BailDatabase(main).listEmprunts(-1).get(0);
        assertEquals(3.0, l.annualRate, 0.001);
        assertEquals(240, l.durationMonths);
    }

    @Test
    public void deleteLoan() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        menu(e, "Supprimer");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // After deletion the summary drops to zero loans and a zero monthly amount.
        assertEquals(0, new BailDatabase(main).listEmprunts(-1).size());
        assertEquals("0 emprunt(s)  •  Mensualités : 0,00 € /mois", e.tvResume.getText().toString());
    }

    @Test
    public void loanScheduleAndItsPdf() throws Exception {
        rentedFlat();
        EcheancierActivity s = schedule(loan());
        // A 240-month duration yields one schedule row for each month.
        assertEquals(240, s.schedule.size());
        String head = ((TextView) s.findViewById(R.id.tvResume)).getText().toString();
        assertTrue(head, head.contains("Mensualité : 505,88 € + assurance 15,00 €"));
        press(s, R.id.btnPdf);
        String pdf = read(shared(s));
        // First row: 166,67 € interest plus 339,21 € capital make the 505,88 € payment, and
        // 100000,00 − 339,21 leaves 99660,79 € still owed.
        assertTrue(pdf, pdf.contains("1 02/" + Y + " 505,88 € 339,21 € 166,67 € 15,00 € 99660,79 €"));
    }

    @Test
    public void yearInterestGoesToExpensesOnce() throws Exception {
        rentedFlat();
        EcheancierActivity s = schedule(loan());
        assertEquals(String.valueOf(Y), s.spAnnee.getSelectedItem().toString());
        // Adds the selected year's interest as a single expense labelled with the year and loan
        // name.
        press(s, R.id.btnInterets);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        BailDatabase db = new BailDatabase(main);
        assertEquals(1, db.listDepenses(Y, -1L, "Intérêts d'emprunt").size());
        assertEquals(1802.09, db.listDepenses(Y, -1L, "Intérêts d'emprunt").get(0).amount, 0.001);
        assertEquals("Intérêts " + Y + " - Prêt CA", db.listDepenses(Y, -1L, "Intérêts d'emprunt").get(0).label);
        // A second press finds that expense already present and only shows a toast, so the
        // interest is never counted twice.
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
        // The year picker opens on the current year, so the test picks the loan's year before
        // reading the monthly figures.
        assertEquals(String.valueOf(FormatUtils.currentYear()), g.spAnnee.getSelectedItem().toString());
        pick(g.spAnnee, String.valueOf(Y));
        // January holds no payment because the loan starts in February, so that month's row reads
        // "Aucune échéance".
        assertEquals(0.0, g.mois[0], 0.001);
        assertEquals(505.88, g.mois[1], 0.01);
        assertEquals("Janvier " + Y, row(g, R.id.list, 0, R.id.tvTitre));
        assertEquals("Aucune échéance", row(g, R.id.list, 0, R.id.tvSousTitre));
        // Eleven payments from February to December: 11 × 520,88 = 5729,68 €.
        assertTrue(g.tvResume.getText().toString().startsWith("1 emprunt(s)  •  " + Y + "\nMensualités : 5729,68 €"));
        // 3762,59 € of capital repaid in the year leaves 100000,00 − 3762,59 = 96237,41 € at year
        // end.
        assertTrue(g.tvResume.getText().toString().endsWith("Capital restant dû fin " + Y + " : 96237,41 €"));
        press(g, R.id.btnPdf);
        String pdf = read(shared(g));
        // The PDF row splits the year total into 3762,59 capital + 1802,09 interest + 165,00
        // insurance (11 × 15,00) = 5729,68 €.
        assertTrue(pdf, pdf.contains(Y + " 5729,68 € 3762,59 € 1802,09 € 165,00 € 96237,41 €"));
    }

    @Test
    public void globalScheduleGoesToTheCalendar() throws Exception {
        rentedFlat();
        EmpruntsActivity e = loan();
        EcheancierGlobalActivity g = (EcheancierGlobalActivity) TestApp.click(e, e.findViewById(R.id.btnGlobal));
        // Registers a calendar content provider so that inserted events can be queried back.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        press(g, R.id.btnAgenda);
        // Without permission the button asks for it first; nothing is written yet.
        Intent ask = shadowOf(g).getNextStartedActivity();
        assertNotNull("the calendar permission is asked for", ask);
        shadowOf(g.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Calls the permission callback by hand with the request code the screen uses, which
        // starts the export.
        g.onRequestPermissionsResult(301, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("12 événement(s) ajouté(s) à l'agenda", ShadowToast.getTextOfLatestToast());
        Cursor c = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "description"}, null, null, null);
        assertEquals(12, c.getCount());
        c.moveToFirst();
        assertEquals("Échéances emprunts (Bailliko)", c.getString(0));
        assertTrue(c.getString(1).contains("520,88"));
        c.close();
        // Exporting again adds nothing, and the toast says there is nothing to export.
        press(g, R.id.btnAgenda);
        assertEquals("Agenda : Aucune échéance à exporter (ou déjà exportées)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanWithoutDurationIsRefused() throws Exception {
        rentedFlat();
        EmpruntsActivity e = (EmpruntsActivity) drawer("Emprunts");
        AlertDialog d = fab(e);
        // The duration and start date are left empty, so saving is refused and no loan is stored.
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
        // 500,00 € of actual charges minus 150,00 € of provisions leaves 350,00 € owed by the
        // tenant.
        assertEquals("Complément de 350,00 € dû par le locataire", ShadowToast.getTextOfLatestToast());
        assertEquals("COMPLÉMENT DÛ", row(r, R.id.list, 0, R.id.tvStatut));
        assertEquals("Provisions 150,00 €  •  Charges réelles 500,00 €", row(r, R.id.list, 0, R.id.tvSousTitre));
        assertEquals(1, DatabaseUtils.queryNumEntries(new BailDatabase(main).getReadableDatabase(), "regularisations"));
    }

    @Test
    public void adjustmentTakesTheYearsProvisionsOncePerLeaseAndYear() throws Exception {
        rentedFlat();
        // A 400,00 € co-ownership expense in the year appears in the new dialog only as a
        // reference figure, not as the provisions.
        expense(5, "Provisions copro", "400", "15/10/" + Y);
        RegularisationsActivity r = adjustment("500");
        AlertDialog d = fab(r);
        assertEquals("Repère : charges de copropriété saisies en dépenses pour ce bien en " + Y + " = 400,00 €",
                ((TextView) d.findViewById(R.id.tvRef)).getText().toString());
        // Recalculating for the previous year gives zero provisions; the current year gives
        // 150,00, so provisions depend on the year field.
        fill(d, R.id.etAnnee, String.valueOf(Y - 1));
        d.findViewById(R.id.btnRecalc).performClick();
        assertEquals("0,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        fill(d, R.id.etAnnee, String.valueOf(Y));
        d.findViewById(R.id.btnRecalc).performClick();
        assertEquals("150,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        ok(d);
        // A second adjustment for the same lease and year is refused, so the list keeps one entry.
        assertEquals("Une régularisation existe déjà pour ce bail et cette année", ShadowToast.getTextOfLatestToast());
        assertEquals(1, r.regularisations.size());
    }

    @Test
    public void editAndDeleteAnAdjustment() throws Exception {
        rentedFlat();
        RegularisationsActivity r = adjustment("500");
        menu(r, "Modifier");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog reloads the stored actual charges and a date of today.
        assertEquals("500,00", ((EditText) d.findViewById(R.id.etReelles)).getText().toString());
        assertEquals(FormatUtils.todayFrench(), ((EditText) d.findViewById(R.id.etDate)).getText().toString());
        fill(d, R.id.etReelles, "150");
        ok(d);
        // Actual charges equal to the 150,00 € provisions give neither a surplus nor a top-up.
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
        // With actual charges of 100,00 € against 150,00 € of provisions, the tenant has overpaid
        // by 50,00 €.
        menu(r, "Décompte PDF");
        String pdf = read(shared(r));
        assertTrue(pdf, pdf.contains("Provisions versées 150,00 €"));
        // Registers a mail app so that the send-by-e-mail action finds a handler for mailto.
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
        // The e-mail carries the statement, which must still show the 150,00 € of provisions.
        assertTrue(read(email).contains("150,00"));
    }
}
