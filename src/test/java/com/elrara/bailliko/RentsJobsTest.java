/*
 * Drives the rents, receipts, reminder letters, due-date reminders and alerts features end to end,
 * using the real activities and the database under Robolectric. Each test resets the process,
 * launches the app and builds its data through the screens. The data is one or more leases made by
 * lease, each on a property with 650 rent and 50 charges, so 700 is due each month. The test then
 * clicks buttons, menus and dialogs and reads the toasts, the widgets or the database. Dates are
 * relative to today through M and Y, and fr writes them as dd/MM/yyyy, so the tests hold whatever
 * the current date is. The mode_accueil preference switches between the classique, tiroir and
 * premium home screens, and it is read each time a home screen is opened.
 */
package com.elrara.bailliko;

import static com.elrara.bailliko.TestApp.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.db.BailDatabase;
import app.model.Occupant;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.util2.FormatUtils;

/** Rents, receipts, reminders and both home screens, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RentsJobsTest {

    /**
     * The current month, 1 to 12, and year, read once when the class loads. Every test builds its
     * dates relative to them.
     */
    private static final int M = FormatUtils.currentMonth(), Y = FormatUtils.currentYear();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before each test. ReceiptPdfTest also calls it directly to get the same reset.
        TestApp.freshProcess();
    }

    // ── Home ──────────────────────────────────────────────────────────────────

    @Test
    public void homeFiguresAndChartsComeFromTheData() throws Exception {
        // The first home screen is launched in classique mode. The preference is then changed so
        // that later home() calls open the tiroir layout, while main keeps its classique widgets.
        prefs().edit().putString("mode_accueil", "classique").commit();
        MainActivity main = TestApp.launch();
        prefs().edit().putString("mode_accueil", "tiroir").commit();
        lease(home(), "Studio", "Durand", fr(Y - 1, 1, 1), "");
        property(home(), "Garage");
        main.findViewById(R.id.btnGenererMois).performClick();
        // Only the Studio lease exists, so the home button generates one receipt for the month.
        // The Garage property has no lease.
        assertEquals("1 quittance(s) générée(s)", ShadowToast.getTextOfLatestToast());
        pay((LoyersActivity) drawer(home(), "Loyers"), 0, "300");
        // The payment was made on the rents screen, so the kept activity has to be refreshed
        // before its figures are read.
        main.refreshDashboard();
        assertEquals("2", text(main, R.id.tvBiens));
        assertEquals("1", text(main, R.id.tvBauxActifs));
        // Expected 700 (650 rent plus 50 charges), collected 300, late 700 minus 300, which is
        // 400.
        assertEquals(euro(700), text(main, R.id.tvLoyerAttendu));
        assertEquals(euro(300), text(main, R.id.tvEncaisse));
        assertEquals(euro(400), text(main, R.id.tvRetard));
        // Two properties, one of them leased, gives 1 out of 2, which is 50 %.
        assertEquals("50 %", text(main, R.id.tvOccupation));

        main = home();
        assertEquals(euro(700), text(main, R.id.tvLoyerAttendu));
        assertEquals(euro(300), text(main, R.id.tvEncaisse));
        assertEquals(euro(400), text(main, R.id.tvRetard));
        assertEquals("2 bien(s) · 1 bail/baux actifs", text(main, R.id.tvBiensResume));
        assertTrue(text(main, R.id.tvBilanLoyers).contains("Reste estimé à percevoir : " + euro(400)));
        assertTrue(text(main, R.id.tvChiffresDrawer).contains("Encaissé : " + euro(300) + " / " + euro(700)));
        // The bar chart has one bar per month up to the current one. Index M - 1 is this month,
        // with 700 due and 300 paid as the second series.
        assertEquals(M, main.rentBarChart.values.length);
        assertEquals(700, main.rentBarChart.values[M - 1], 0.001);
        assertEquals(300, main.rentBarChart.secondaryValues[M - 1], 0.001);
        // The occupancy chart always covers twelve points. Its first one is already 50 % because
        // the lease started before this year.
        assertEquals(12, main.occupancyLineChart.values.length);
        assertEquals(50, main.occupancyLineChart.values[0], 0.001);
    }

    @Test
    public void generateMonthReceiptsProratesAnEntryInTheMonth() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        // The second lease starts on the 16th of the current month, so its receipt for this month
        // is prorated.
        lease(main, "T2", "Martin", fr(Y, M, 16), "");
        main.findViewById(R.id.btnGenererMois).performClick();
        assertEquals("2 quittance(s) générée(s)", ShadowToast.getTextOfLatestToast());
        // A second click finds both receipts already made and generates nothing.
        main.findViewById(R.id.btnGenererMois).performClick();
        assertEquals("Aucune quittance à générer", ShadowToast.getTextOfLatestToast());
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        RentCall prorated = null, full = null;
        for (RentCall q : db().listQuittancesFiltered(M, Y, "tous")) {
            // Only the prorated receipt carries a note, which is how the two receipts are told
            // apart.
            if (q.notes.isEmpty()) full = q; else prorated = q;
        }
        assertEquals(650, full.rent, 0.001);
        // Days 16 to the end of the month are due. For a 30-day month that is 650 × 15 / 30 =
        // 325.00, and the result is rounded to cents like the app's amount.
        assertEquals(Math.round(650.0 * (days - 15) / days * 100) / 100.0, prorated.rent, 0.001);
        assertEquals("Prorata : entrée le " + fr(Y, M, 16), prorated.notes);
        // Charges are not prorated by the test's reckoning, only added to the prorated rent to
        // make the total.
        assertEquals(prorated.rent + prorated.charges, prorated.totalAmount, 0.001);
    }

    @Test
    public void automaticRemindersRecordOneLevelPerLateReceipt() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 2, 1, 1), "");
        Calendar old = Calendar.getInstance();
        // A receipt three months old is late enough to get the highest reminder level.
        old.add(Calendar.MONTH, -3);
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        // Calendar months count from 0, hence the + 1 for the month spinner, whose position is the
        // month number.
        filter(loyers, old.get(Calendar.MONTH) + 1, old.get(Calendar.YEAR));
        loyers.findViewById(R.id.btnGenerer).performClick();
        // The automatic reminder button sees one late receipt and records one letter for it.
        main.findViewById(R.id.btnRappelAuto).performClick();
        assertEquals("1 relance(s) créée(s)", ShadowToast.getTextOfLatestToast());
        prefs().edit().putString("mode_accueil", "classique").commit();
        // Running it again from another home layout creates nothing, because that receipt already
        // has its letter.
        home().findViewById(R.id.btnRappelAuto).performClick();
        assertEquals("Aucun rappel à créer", ShadowToast.getTextOfLatestToast());
        RelancesActivity relances = (RelancesActivity) drawer(main, "Relances");
        assertEquals(1, relances.relances.size());
        ReminderLetter r = relances.relances.get(0);
        // Level 3 is the formal demand, as the subject prefix on the next line shows.
        assertEquals(3, r.level);
        assertEquals("Mise en demeure : loyer de " + FormatUtils.monthName(old.get(Calendar.MONTH) + 1) + " " + old.get(Calendar.YEAR), r.subject);
        assertEquals(FormatUtils.todayIso(), r.sentDate);
    }

    @Test
    public void alertsShowWhenTheirConditionsHoldAndOpenTheirScreens() throws Exception {
        MainActivity main = TestApp.launch();
        Calendar irl = Calendar.getInstance();
        // IRL is 10 days ahead and the lease starts three years back on that day, so an
        // anniversary falls in 10 days and the revision alert shows J-10.
        irl.add(Calendar.DAY_OF_YEAR, 10);
        Calendar end = Calendar.getInstance();
        // A lease end 30 days ahead makes the ending-lease alert show.
        end.add(Calendar.DAY_OF_YEAR, 30);
        lease(main, "Studio", "Durand", fr(irl.get(Calendar.YEAR) - 3, irl.get(Calendar.MONTH) + 1, irl.get(Calendar.DAY_OF_MONTH)), fr(end));
        main.findViewById(R.id.btnGenererMois).performClick();
        RappelsActivity rappels = (RappelsActivity) drawer(main, "Rappels");
        rappels.findViewById(R.id.btnAjouter).performClick();
        // A reminder saved with only a title, which the alert then counts as overdue.
        views(dialog(), EditText.class).get(0).setText("Taxe foncière");
        positive();
        main = home();
        // Five alerts: the unpaid receipt, the ending lease, the overdue reminder, the missing
        // insurance and the IRL revision.
        assertEquals("🔔 5 alerte(s) — toucher pour voir", text(main, R.id.tvAlertes));
        assertEquals("5", main.alertBadgeText.getText().toString());
        assertEquals(View.VISIBLE, main.alertBadgeText.getVisibility());
        // Each alert row opens its own screen, and the class of the started activity is what is
        // checked.
        assertEquals(LoyersActivity.class, alert(main, "⚠ 1 loyer(s) impayé(s)").getClass());
        assertEquals(BailDetailActivity.class, alert(main, "📅 Bail se terminant le " + fr(end)).getClass());
        assertEquals(RappelsActivity.class, alert(main, "⏰ 1 rappel(s) d'échéance en retard").getClass());
        Activity docs = alert(main, "🛡 Alice Durand : assurance habitation non enregistrée");
        assertEquals(DocumentsLocataireActivity.class, docs.getClass());
        Calendar insured = Calendar.getInstance();
        insured.add(Calendar.DAY_OF_YEAR, -1);
        // An insurance certificate that expired yesterday changes the insurance alert from "not
        // recorded" to "EXPIRED since".
        insurance(docs, insured);
        assertEquals(DocumentsLocataireActivity.class, alert(home(), "🛡 Assurance de Alice Durand EXPIRÉE depuis le " + fr(insured)).getClass());
        // Yesterday plus 21 days is 20 days from today, so the alert reads J-20.
        insured.add(Calendar.DAY_OF_YEAR, 21);
        insurance(docs, insured);
        assertEquals(DocumentsLocataireActivity.class, alert(home(), "🛡 Assurance de Alice Durand expire le " + fr(insured) + " (J-20)").getClass());
        main.findViewById(R.id.cardAlertes).performClick();
        ShadowLooper.idleMainLooper();
        // The IRL alert opens a bottom sheet instead of a screen, so the sheet entry is clicked
        // after it.
        find(main.alertsContainer, "📈 Révision IRL possible (Alice Durand) (J-10)").performClick();
        ShadowLooper.idleMainLooper();
        sheetItem("📈 Réviser (ouvrir l'écran IRL)");
        assertEquals(IrlActivity.class, TestApp.next(main).getClass());
        main.findViewById(R.id.cardAlertes).performClick();
        ShadowLooper.idleMainLooper();
        find(main.alertsContainer, "📈 Révision IRL possible (Alice Durand) (J-10)").performClick();
        ShadowLooper.idleMainLooper();
        sheetItem("🚫 Ignorer jusqu'au prochain cycle");
        // Ignoring the IRL alert until the next cycle drops the count from five to four.
        assertEquals("4", main.alertBadgeText.getText().toString());
    }

    @Test
    public void noAlertWithoutDataThenNoticeDepositDiagnosticAndFartherAlerts() throws Exception {
        MainActivity main = TestApp.launch();
        // With no data there are no alerts, the badge is hidden and the rent chart is hidden.
        assertEquals("✓ Tout est à jour", text(main, R.id.tvAlertes));
        assertEquals(View.GONE, main.alertBadgeText.getVisibility());
        assertEquals(View.GONE, main.rentBarChart.getVisibility());
        Calendar end = Calendar.getInstance();
        // A lease end 120 days ahead gives the reminder to give notice, not the ending-lease alert
        // seen at 30 days.
        end.add(Calendar.DAY_OF_YEAR, 120);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -100);
        // The start is 100 days back, two years earlier, so no IRL anniversary falls within the
        // alert window.
        lease(main, "Studio", "Durand", fr(start.get(Calendar.YEAR) - 2, start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)), fr(end));
        RappelsActivity rappels = (RappelsActivity) drawer(main, "Rappels");
        rappels.findViewById(R.id.btnAjouter).performClick();
        AlertDialog form = (AlertDialog) dialog();
        views(form, EditText.class).get(0).setText("Chaudière");
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_YEAR, 3);
        // The second edit field is the due date. Three days ahead puts it in the "within 7 days"
        // alert.
        date(views(form, EditText.class).get(1), soon);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        prefs().edit().putString("mode_accueil", "classique").commit();
        main = home();
        // Three alerts: the reminder due soon, the missing insurance and the notice to give. No
        // receipt was generated, so no rent is unpaid.
        assertEquals("🔔 3 alerte(s) — toucher pour voir", text(main, R.id.tvAlertes));
        assertEquals(RappelsActivity.class, alert(main, "⏰ 1 rappel(s) d'échéance dans les 7 jours").getClass());
        assertEquals(DocumentsLocataireActivity.class, alert(main, "🛡 Alice Durand").getClass());
        BailDetailActivity detail = (BailDetailActivity) alert(main, "✉️ Pensez au congé : bail se terminant le " + fr(end));
        detail.findViewById(R.id.btnConge).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the notice, after which the alert changes to "notice given" with its effective
        // date.
        positive();
        assertEquals(BailDetailActivity.class, alert(home(), "✉️ Congé donné : effet le").getClass());
        detail.findViewById(R.id.btnResilier).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        main = home();
        assertEquals("🔔 2 alerte(s) — toucher pour voir", text(main, R.id.tvAlertes));
        // After termination the deposit of 1300 is counted as one deposit to return.
        assertEquals(BauxActivity.class, alert(main, "🔑 1 dépôt(s) de garantie à restituer").getClass());
        Calendar dpe = Calendar.getInstance();
        dpe.add(Calendar.DAY_OF_YEAR, 30);
        // A DPE made ten years ago less 30 days shows as expiring within 90 days.
        dpe.add(Calendar.YEAR, -10);
        prefs().edit().putString("mode_accueil", "tiroir").commit();
        main = home();
        diagnostic(main, dpe);
        assertEquals(BiensActivity.class, alert(home(), "🧪 1 diagnostic(s) expire(nt) dans moins de 90 jours").getClass());
        // One more year back and the same DPE shows as expired.
        dpe.add(Calendar.YEAR, -1);
        diagnostic(main, dpe);
        assertEquals(BiensActivity.class, alert(home(), "🧪 1 diagnostic(s) EXPIRÉ(s) — à renouveler").getClass());
    }

    @Test
    public void suggestionOpensAnEmailToTheEditor() throws Exception {
        MainActivity main = TestApp.launch();
        TestApp.drawerItem(main, "Suggérer une idée").performClick();
        positive();
        // The suggestion dialog opens a chooser, and the wrapped intent is a SENDTO mailto with
        // the suggestion subject.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@editeur.example", mail.getDataString());
        assertEquals("Suggestion - Bailliko", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        prefs().edit().putString("mode_accueil", "classique").commit();
        main = home();
        // The classique home has its own suggestion button, which leads to the same mail address.
        main.findViewById(R.id.btnIdees).performClick();
        positive();
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@editeur.example", mail.getDataString());
    }

    // ── Loyers ────────────────────────────────────────────────────────────────

    @Test
    public void rentFiltersSelectTheRowsAndAreKeptForTheNextOpening() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        lease(main, "T2", "Martin", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        assertEquals(2, loyers.quittances.size());
        // The property filter keeps only the T2 receipt, so row 0 is now Martin's and that is the
        // one paid next.
        pick(loyers.propertySpinner, "T2");
        assertEquals(1, loyers.quittances.size());
        pay(loyers, 0, "700");
        pick(loyers.propertySpinner, "Tous les biens");
        // Status position 1 keeps unpaid receipts only, which leaves the Studio one.
        select(loyers.statusSpinner, 1);
        assertEquals(1, loyers.quittances.size());
        assertFalse(loyers.quittances.get(0).isPaid());
        // March of last year has no generated receipt, so the list is empty.
        filter(loyers, 3, Y - 1);
        assertEquals(0, loyers.quittances.size());
        // Opening the rents screen again shows that month, year and status were saved and
        // restored.
        loyers = (LoyersActivity) drawer(main, "Loyers");
        assertEquals(3, loyers.monthSpinner.getSelectedItemPosition());
        assertEquals(Y - 1, loyers.getSelectedYear());
        assertEquals(1, loyers.statusSpinner.getSelectedItemPosition());
    }

    @Test
    public void aFutureMonthAsksBeforeGenerating() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        // Next month, with December wrapping to January of the next year.
        filter(loyers, M == 12 ? 1 : M + 1, M == 12 ? Y + 1 : Y);
        loyers.findViewById(R.id.btnGenerer).performClick();
        ShadowLooper.idleMainLooper();
        // A future month first asks for confirmation, so nothing is generated until positive() is
        // called.
        assertEquals(0, loyers.quittances.size());
        positive();
        assertEquals(1, loyers.quittances.size());
        assertTrue(loyers.summaryView.getText().toString().startsWith("1 quittance(s)  •  Total : " + euro(700)));
    }

    @Test
    public void paymentsPartialThenFullAndCollectAll() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        lease(main, "T2", "Martin", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        pay(loyers, 0, "200");
        // 200 out of 700 makes the receipt partial.
        assertEquals("partiel", loyers.quittances.get(0).status);
        assertEquals(200, loyers.quittances.get(0).paidAmount, 0.001);
        // A further 500 brings the paid amount to 700, which marks the receipt paid and records
        // today as the payment date.
        pay(loyers, 0, "500");
        assertEquals("paye", loyers.quittances.get(0).status);
        assertEquals(FormatUtils.todayIso(), loyers.quittances.get(0).paymentDate);
        loyers.findViewById(R.id.btnEncaisser).performClick();
        // Collecting everything pays the remaining receipt, so the toast counts one.
        positive();
        assertEquals("1 loyer(s) encaissé(s)", ShadowToast.getTextOfLatestToast());
        for (RentCall q : db().listQuittancesFiltered(M, Y, "tous")) assertTrue(q.isPaid());
        assertTrue(loyers.summaryView.getText().toString().endsWith("Reste : " + euro(0)));
    }

    @Test
    public void aZeroPaymentIsRefused() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        // A zero amount is refused with a toast, and the receipt stays unpaid.
        pay(loyers, 0, "0");
        assertEquals("Montant invalide", ShadowToast.getTextOfLatestToast());
        assertEquals("impaye", db().listQuittancesFiltered(M, Y, "tous").get(0).status);
    }

    @Test
    public void receiptMenuEmailsMarksEditsAndDeletes() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        pay(loyers, 0, "700");
        // The email entry sends directly only when a mail app is found.
        mailApp();
        menu(loyers.findViewById(R.id.list), 0, "Envoyer la quittance par email");
        // Unlike the PDF, the email is a direct SEND with the receipt attached as its stream.
        Intent mail = shadowOf(loyers).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Quittance de loyer - " + FormatUtils.monthName(M) + " " + Y, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FormatUtils.todayIso(), loyers.quittances.get(0).sentDate);
        // The sent date is cleared to an empty string and then set back to today.
        menu(loyers.findViewById(R.id.list), 0, "Marquer comme non envoyée");
        assertEquals("", loyers.quittances.get(0).sentDate);
        menu(loyers.findViewById(R.id.list), 0, "Marquer comme envoyée");
        assertEquals(FormatUtils.todayIso(), loyers.quittances.get(0).sentDate);
        ListView list = loyers.findViewById(R.id.list);
        // The row builds its subtitle from the sent date, shown in French form.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvSousTitre)).getText()
                .toString().contains("✉️ Quittance envoyée le " + FormatUtils.todayFrench()));
        menu(loyers.findViewById(R.id.list), 0, "Annuler le paiement");
        assertEquals("impaye", loyers.quittances.get(0).status);
        menu(loyers.findViewById(R.id.list), 0, "Modifier les montants");
        fill(dialog(), R.id.etLoyer, "600");
        positive();
        // The new rent of 600 plus the unchanged 50 charges gives 650.
        assertEquals(650, loyers.quittances.get(0).totalAmount, 0.001);
        menu(loyers.findViewById(R.id.list), 0, "Créer une relance");
        // Creating a reminder goes through two confirmations before the letter is saved and the
        // email is sent.
        positive();
        positive();
        String subject = null;
        // Drains every started intent and keeps the subject of the last SEND, since choosers and
        // other starts may come before it.
        for (Intent i; (i = shadowOf(loyers).getNextStartedActivity()) != null; )
            if (Intent.ACTION_SEND.equals(i.getAction())) subject = i.getStringExtra(Intent.EXTRA_SUBJECT);
        assertEquals("Loyer de " + FormatUtils.monthName(M) + " " + Y, subject);
        assertEquals(1, ((RelancesActivity) drawer(main, "Relances")).relances.size());
        // Deleting the receipt also removes its reminder letter, as the count of 0 on the next
        // screen shows.
        menu(loyers.findViewById(R.id.list), 0, "Supprimer");
        positive();
        assertEquals(0, loyers.quittances.size());
        assertEquals(0, ((RelancesActivity) drawer(main, "Relances")).relances.size());
    }

    @Test
    public void sendAllPaidReceiptsByEmail() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        lease(main, "T2", "Martin", fr(Y - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        pay(loyers, 0, "700");
        mailApp();
        loyers.findViewById(R.id.btnEnvoyer).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(loyers).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Only the one paid receipt is attached, and only it gets a sent date.
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        int sent = 0;
        for (RentCall q : db().listQuittancesFiltered(M, Y, "tous")) if (!q.sentDate.isEmpty()) sent++;
        assertEquals(1, sent);
    }

    @Test
    public void aClosedYearRefusesChangesAndAWrongUnlockCode() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 2, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        filter(loyers, 1, Y - 1);
        loyers.findViewById(R.id.btnGenerer).performClick();
        FiscaliteActivity fiscalite = (FiscaliteActivity) drawer(main, "Fiscalité");
        Spinner years = fiscalite.findViewById(R.id.spAnnee);
        // Picks last year among the closable years before closing it.
        pick(years, String.valueOf(Y - 1));
        fiscalite.findViewById(R.id.btnCloturer).performClick();
        positive();
        fiscalite.findViewById(R.id.btnDebloquer).performClick();
        // An unlock code that is not accepted leaves the year closed.
        views(dialog(), EditText.class).get(0).setText("ABCDE-FGHJK");
        positive();
        assertEquals("Code invalide", ShadowToast.getTextOfLatestToast());

        loyers = (LoyersActivity) drawer(main, "Loyers");
        filter(loyers, 2, Y - 1);
        loyers.findViewById(R.id.btnGenerer).performClick();
        // Generation for another month of the closed year is refused.
        assertEquals("Année " + (Y - 1) + " clôturée — génération impossible", ShadowToast.getTextOfLatestToast());
        filter(loyers, 1, Y - 1);
        clickRow(loyers.findViewById(R.id.list), 0);
        // Recording a payment on a receipt of the closed year is refused too, so the January
        // receipt stays unpaid.
        sheetItem("Enregistrer un paiement");
        assertEquals("Année " + (Y - 1) + " clôturée — modification impossible", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().listQuittancesFiltered(0, Y - 1, "impaye").size());
    }

    // ── Premium screens ───────────────────────────────────────────────────────

    @Test
    public void premiumHomeAndRentsShowTheMonthAndLeadOn() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        property(main, "Garage");
        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        pay(loyers, 0, "300");
        prefs().edit().putString("mode_accueil", "premium").commit();
        // In premium mode, opening the main activity forwards to the premium home, which is the
        // next started activity.
        AccueilPremiumActivity home = (AccueilPremiumActivity) TestApp.next(home());
        // Due 700, collected 300, two properties, one occupied and one unpaid receipt.
        assertTrue(text(home, R.id.tvTotal).startsWith("700"));
        assertTrue(text(home, R.id.tvEncaisse).startsWith("Encaissé : 300"));
        assertEquals("2", text(home, R.id.tvNbBiens));
        assertEquals("1", text(home, R.id.tvNbOccup));
        assertEquals("1", text(home, R.id.tvNbImp));
        ViewGroup rows = home.findViewById(R.id.listBiens);
        // One row per property. Its click opens the property summary.
        assertEquals(2, rows.getChildCount());
        assertEquals(BienSyntheseActivity.class, TestApp.click(home, rows.getChildAt(0)).getClass());
        assertEquals(BiensPremiumActivity.class, TestApp.click(home, home.findViewById(R.id.btnTous)).getClass());

        ((BottomNavigationView) home.findViewById(R.id.nav)).setSelectedItemId(R.id.nav_loyers);
        LoyersPremiumActivity rents = (LoyersPremiumActivity) TestApp.next(home);
        // The rents screen's expected amount starts with the same text as the home's total.
        assertTrue(text(rents, R.id.tvAttendu).startsWith(text(home, R.id.tvTotal)));
        assertTrue(text(rents, R.id.tvReste).endsWith("(1 quittance)"));
        ViewGroup list = rents.findViewById(R.id.listQ);
        assertEquals(1, list.getChildCount());
        // A receipt row opens the classic rents screen on that receipt alone.
        LoyersActivity fromRow = (LoyersActivity) TestApp.click(rents, list.getChildAt(0));
        assertEquals(1, fromRow.quittances.size());
        assertEquals(RelancesActivity.class, TestApp.click(rents, rents.findViewById(R.id.btnRelancer)).getClass());
        rents.findViewById(R.id.btnPrev).performClick();
        int prev = M == 1 ? 12 : M - 1;
        // Previous month, with January wrapping to December of last year. No receipt was made for
        // it, so the list shows the empty text.
        assertEquals("💰 Loyers — " + FormatUtils.monthName(prev) + " " + (M == 1 ? Y - 1 : Y), text(rents, R.id.tvMois));
        assertEquals("Aucune quittance ce mois-ci.", ((TextView) list.getChildAt(0)).getText().toString());
        rents.findViewById(R.id.btnNext).performClick();
        assertTrue(text(rents, R.id.tvReste).endsWith("(1 quittance)"));
        // Two steps forward from the previous month is the month after the current one, which is
        // empty as well.
        rents.findViewById(R.id.btnNext).performClick();
        int next = M == 12 ? 1 : M + 1;
        assertEquals("💰 Loyers — " + FormatUtils.monthName(next) + " " + (M == 12 ? Y + 1 : Y), text(rents, R.id.tvMois));
        assertEquals("Aucune quittance ce mois-ci.", ((TextView) list.getChildAt(0)).getText().toString());
    }

    // ── Relances, Rappels ─────────────────────────────────────────────────────

    @Test
    public void relanceIsRecordedShownPrintedMailedAndDeleted() throws Exception {
        MainActivity main = TestApp.launch();
        lease(main, "Studio", "Durand", fr(Y - 1, 1, 1), "");
        main.findViewById(R.id.btnGenererMois).performClick();
        RelancesActivity relances = (RelancesActivity) drawer(main, "Relances");
        relances.findViewById(R.id.fab).performClick();
        Dialog d = dialog();
        // Level position 2 is level 3, and channel position 1 is "Courrier".
        select(d.findViewById(R.id.spNiveau), 2);
        select(d.findViewById(R.id.spMoyen), 1);
        fill(d, R.id.etObjet, "Loyer impayé");
        positive();
        ReminderLetter r = relances.relances.get(0);
        assertEquals(3, r.level);
        assertEquals("Courrier", r.channel);
        assertEquals("Loyer impayé", r.subject);
        menu(relances.findViewById(R.id.list), 0, "Voir le texte");
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()
                .contains(FormatUtils.monthName(M) + " " + Y));
        menu(relances.findViewById(R.id.list), 0, "Générer le PDF");
        // The PDF opens through a chooser whose wrapped intent is a VIEW.
        assertEquals(Intent.ACTION_VIEW, ((Intent) shadowOf(relances).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        mailApp();
        menu(relances.findViewById(R.id.list), 0, "Envoyer par email");
        Intent mail = shadowOf(relances).getNextStartedActivity();
        assertEquals("Loyer impayé", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(relances.findViewById(R.id.list), 0, "Supprimer");
        positive();
        assertEquals(0, relances.relances.size());
    }

    @Test
    public void rappelIsAddedEditedDoneAndDeleted() throws Exception {
        MainActivity main = TestApp.launch();
        RappelsActivity rappels = (RappelsActivity) drawer(main, "Rappels");
        rappels.findViewById(R.id.btnAjouter).performClick();
        AlertDialog form = (AlertDialog) dialog();
        List<EditText> fields = views(form, EditText.class);
        // Field 0 is the title, field 1 the date picked through the picker and field 2 the notes.
        fields.get(0).setText("Taxe foncière");
        fields.get(2).setText("Avis reçu");
        Calendar when = Calendar.getInstance();
        // Calendar months count from 0, so 9 is October, shown as 15/10 and stored as year-10-15.
        when.set(Y + 1, 9, 15);
        date(fields.get(1), when);
        assertEquals("15/10/" + (Y + 1), fields.get(1).getText().toString());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Occupant r = db().listRappels().get(0);
        assertEquals("Taxe foncière", r.title);
        assertEquals((Y + 1) + "-10-15", r.reminderDate);
        assertEquals("Avis reçu", r.notes);
        menu(rappels.findViewById(R.id.listRappel), 0, "Modifier");
        views(dialog(), EditText.class).get(0).setText("Taxe foncière 2");
        positive();
        assertEquals("Taxe foncière 2", db().listRappels().get(0).title);
        menu(rappels.findViewById(R.id.listRappel), 0, "✅ Marquer comme fait");
        // Marking the reminder as done stores 1 in its done flag.
        assertEquals(1, db().listRappels().get(0).done);
        menu(rappels.findViewById(R.id.listRappel), 0, "Supprimer");
        positive();
        assertTrue(db().listRappels().isEmpty());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    static BailDatabase db() {
        // A new helper on each call, reading what the screens have already saved.
        return new BailDatabase(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences prefs() {
        // The preferences file the app reads mode_accueil from. Mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0);
    }

    static MainActivity home() {
        // Opens the main activity again, so it reads the current home mode and data.
        return TestApp.open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** A mail app installed on the device, as the e-mail jobs look for one. */
    static void mailApp() {
        // Registers an activity for SENDTO mailto, so the email jobs find a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.mail";
        mail.activityInfo.name = "org.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    static String fr(int y, int m, int d) {
        // Zero-padded day/month/year, so fr(2024, 3, 5) gives "05/03/2024".
        return String.format(Locale.FRANCE, "%02d/%02d/%04d", d, m, y);
    }

    static String fr(Calendar c) {
        // Adds 1 because Calendar months count from 0.
        return fr(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static String euro(double v) {
        return FormatUtils.formatEuro(v);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A property at 650 € rent, 50 € charges and a 1300 € deposit, through the properties screen. */
    static void property(MainActivity main, String name) throws Exception {
        drawer(main, "Biens").findViewById(R.id.fab).performClick();
        // 650 rent and 50 charges make the 700 that the tests expect per month.
        fill(dialog(), R.id.etNom, name, R.id.etLoyer, "650", R.id.etCharges, "50", R.id.etDepot, "1300");
        positive();
    }

    /** A property, a tenant "Alice <lastName>" and their lease, through the app's screens. */
    static void lease(MainActivity main, String propertyName, String lastName, String start, String end) throws Exception {
        property(main, propertyName);
        drawer(main, "Locataires").findViewById(R.id.fab).performClick();
        // The first name is always Alice, so the alerts read "Alice <last name>".
        fill(dialog(), R.id.etNom, lastName, R.id.etPrenom, "Alice");
        positive();
        Activity baux = drawer(main, "Baux");
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        // The spinners are chosen by text they contain, so a property or last name that is part of
        // another name can pick the wrong entry.
        pick(edit.findViewById(R.id.spBien), propertyName);
        pick(edit.findViewById(R.id.spLocataire), lastName);
        ((EditText) edit.findViewById(R.id.etDebut)).setText(start);
        ((EditText) edit.findViewById(R.id.etFin)).setText(end);
        edit.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A DPE of the given date on the first property, through its diagnostics screen. */
    static void diagnostic(MainActivity main, Calendar made) throws Exception {
        BiensActivity biens = (BiensActivity) drawer(main, "Biens");
        // Row 0 is the first property in the list order.
        menu(biens.findViewById(R.id.list), 0, "🧪 Diagnostics techniques");
        Activity diagnostics = TestApp.next(biens);
        diagnostics.findViewById(R.id.btnAjouter).performClick();
        AlertDialog form = (AlertDialog) dialog();
        // Only the date made is set before the form is saved.
        date(form.findViewById(R.id.etDateReal), made);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A home insurance certificate expiring on the given day, on the tenant's documents screen. */
    static void insurance(Activity docs, Calendar expiry) {
        docs.findViewById(R.id.fab).performClick();
        AlertDialog form = (AlertDialog) dialog();
        date(form.findViewById(R.id.etExpiration), expiry);
        // The file button starts a picker for a result, whose intent is taken so it can be
        // answered.
        form.findViewById(R.id.btnFichier).performClick();
        Intent pick = shadowOf(docs).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://org.docs/attestation.pdf");
        // Gives the content URI a tiny PDF header as its bytes, so the screen can read the picked
        // file.
        shadowOf(docs.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        shadowOf(docs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the alerts dialog, taps the alert that starts with the given text, opens its screen. */
    static Activity alert(MainActivity main, String start) throws Exception {
        main.findViewById(R.id.cardAlertes).performClick();
        ShadowLooper.idleMainLooper();
        // Rows are matched by prefix, so a short start such as "🛡 Alice Durand" matches the first
        // insurance row.
        for (TextView row : views(main.alertsContainer, TextView.class))
            if (row.getText().toString().startsWith(start)) return TestApp.click(main, row);
        // Fails the test when no row starts with the text.
        throw new AssertionError("no alert " + start);
    }

    static void filter(LoyersActivity loyers, int month, int year) {
        // The month is passed as a spinner position, which the tests treat as the month number.
        select(loyers.monthSpinner, month);
        pick(loyers.yearSpinner, String.valueOf(year));
    }

    /** Picks a date in the date picker that the given field opens. */
    static void date(EditText field, Calendar c) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Both DatePickerDialog and Calendar count months from 0, so the Calendar value is passed
        // on as it is.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void select(Spinner s, int pos) {
        s.setSelection(pos);
        ShadowLooper.idleMainLooper();
    }

    static void pick(Spinner s, String part) {
        // Every matching entry is selected in turn, so the last one that contains the text stays
        // selected. When nothing matches, the selection is unchanged.
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().contains(part)) select(s, i);
    }

    /** Records a payment of the given amount on a row of the rents list. */
    static void pay(LoyersActivity loyers, int row, String amount) {
        menu(loyers.findViewById(R.id.list), row, "Enregistrer un paiement");
        // The payment dialog's amount field takes the text, and the app parses it.
        fill(dialog(), R.id.etMontant, amount);
        positive();
    }

    static void menu(ListView list, int row, String item) {
        clickRow(list, row);
        sheetItem(item);
    }

    static void clickRow(ListView list, int pos) {
        // Uses the list's item id at that position, so a listener keyed by record id gets the
        // right row.
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        // The latest dialog of any kind, including bottom sheets and date pickers.
        return ShadowDialog.getLatestDialog();
    }

    static void fill(Dialog d, Object... idsAndTexts) {
        // Ids and texts alternate: ids at even indexes and texts after them. An odd count fails on
        // the missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    static void positive() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void sheetItem(String label) {
        View v = find(dialog().getWindow().getDecorView(), label);
        // Unlike the helper in PeopleAndPropertiesScreens, this needs an exact label match.
        if (v == null) throw new AssertionError("no sheet item " + label);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View root, String label) {
        // Exact text equality over every TextView, edit fields included, in depth-first order.
        for (TextView tv : views(root, TextView.class))
            if (label.equals(tv.getText().toString())) return tv;
        return null;
    }

    static <T extends View> List<T> views(Dialog d, Class<T> cls) {
        return views(d.getWindow().getDecorView(), cls);
    }

    static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // The root itself is included, then its children depth first, so the order follows the
        // layout order. The indexes used for the dialogs' edit fields rely on this.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        return out;
    }
}
