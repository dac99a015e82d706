/*
 * Drives the bank-statement and expense screens end to end under Robolectric with native graphics.
 * Each test starts a new process through TestApp, sets the classic home screen, and opens screens
 * by tapping home tiles. Files go back to the app the way a document or camera picker would return
 * them, and the transactions and expenses tables are then read directly with SQL. Statements are
 * built on the fly, as a semicolon CSV with a header or as a one-page PDFBox document, and
 * receipts are drawn as a PNG, so the parsing and text-recognition paths run on real input. Dialog
 * entries are found by the text they contain, and the main looper is idled after each click so
 * posted work has run before the next check.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.db.BailDatabase;
import app.model.Depense;
import app.model.RentCall;
import app.util2.FormatUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Bank statements (CSV, PDF by OCR), reconciliation and expenses, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankAndExpensesJobsTest {

    /**
     * The current month as "MM/YYYY", the date form the CSV lines and the detail dialog use. For
     * month 3 it starts "03/".
     */
    private static final String MONTH = String.format("%02d/%04d", FormatUtils.currentMonth(), FormatUtils.currentYear());
    /**
     * The first of the current month in the ISO form the transactions table stores. Its first 8
     * characters ("YYYY-MM-") are reused to build other days of the month.
     */
    private static final String ISO_FIRST = String.format("%04d-%02d-01", FormatUtils.currentYear(), FormatUtils.currentMonth());

    /**
     * Home activity launched in start(); tile() opens every other screen from it.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        TestApp.freshProcess();
        // Committed before launch, so the preference is already stored when the home screen
        // starts.
        prefs().putString("mode_accueil", "classique").commit();
        main = TestApp.launch();
    }

    @Test
    public void csvStatementBecomesTransactions() throws Exception {
        // A credit whose value date is one day later, and a debit. Import turns the day/month/year
        // dates into ISO and the decimal-comma amounts into doubles: "700,00" becomes 700.0 and
        // "-45,20" becomes -45.2. Every new row starts as non_rapprochee.
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";02/" + MONTH + ";VIR SEPA MARTIN JULIE LOYER;700,00",
                "01/" + MONTH + ";01/" + MONTH + ";PRLV EDF;-45,20"), 0);
        List<String[]> rows = transactions();
        assertEquals(2, rows.size());
        // The value date is the same month with day 02, so the test builds it as
        // ISO_FIRST.substring(0, 8) + "02".
        assertEquals(ISO_FIRST + "|" + ISO_FIRST.substring(0, 8) + "02" + "|VIR SEPA MARTIN JULIE LOYER|700.0|non_rapprochee", String.join("|", rows.get(0)));
        assertEquals("-45.2", rows.get(1)[3]);
        // The screen's in-memory list must hold the same two rows as the table.
        assertEquals(2, banque.transactions.size());
    }

    @Test
    public void importReconcilesAutomaticallyWhenRapproAutoIsOn() throws Exception {
        leaseWithRentCall();
        // rappro_auto is not set here. The import reconciles the credit straight away, which is
        // what this test expects by default. The transfer's 700 equals the rent call (650 rent +
        // 50 charges) and its label carries the tenant's names.
        importStatement(csv("01/" + MONTH + ";01/" + MONTH + ";VIR SEPA MARTIN JULIE LOYER;700,00"), 0);
        assertEquals("rapprochee", transactions().get(0)[4]);
        RentCall q = rentCall();
        assertEquals("paye", q.status);
        assertEquals(700.0, q.paidAmount, 0.001);
    }

    @Test
    public void pdfStatementIsReadByOcrIntoTransactions() throws Exception {
        // PDF lines carry only "DD/MM". The expected ISO dates still have the current year, so
        // import supplies the year itself.
        String day = "01/" + MONTH.substring(0, 2);
        importStatement(pdf("RELEVE DE COMPTE", day + " " + day + " 700,00 VERSEMENT LOYER MARTIN JULIE",
                day + " " + day + " 45,20 PRLV EDF"), 1);
        List<String[]> rows = transactions();
        assertEquals(2, rows.size());
        assertEquals(ISO_FIRST + "|" + ISO_FIRST + "|VERSEMENT LOYER MARTIN JULIE|700.0|non_rapprochee", String.join("|", rows.get(0)));
        // The PDF amounts have no sign, yet the direct-debit line must be stored as -45.2 while
        // the rent transfer stays at +700.0.
        assertEquals("PRLV EDF|-45.2", rows.get(1)[2] + "|" + rows.get(1)[3]);
    }

    @Test
    public void aLabelWithTheWordTotalIsATransactionAndTheStatementGoesOn() throws Exception {
        String day = "01/" + MONTH.substring(0, 2);
        // A label containing TOTAL must not end the statement. The line after it is still read,
        // three rows in all, and the card payment becomes -52.1.
        importStatement(pdf("RELEVE DE COMPTE", day + " " + day + " 700,00 VERSEMENT LOYER MARTIN JULIE",
                day + " " + day + " 52,10 CB TOTAL ACCESS", day + " " + day + " 45,20 PRLV EDF"), 1);
        List<String[]> rows = transactions();
        assertEquals(3, rows.size());
        assertEquals("CB TOTAL ACCESS|-52.1", rows.get(1)[2] + "|" + rows.get(1)[3]);
    }

    @Test
    public void reconcileButtonMatchesCreditsWithUnpaidRentCalls() throws Exception {
        leaseWithRentCall();
        // With rappro_auto off, import leaves the rent call at impaye. Only the Rapprocher button
        // then runs the matching.
        prefs().putBoolean("rappro_auto", false).commit();
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";01/" + MONTH + ";VIR SEPA MARTIN JULIE LOYER;700,00"), 0);
        assertEquals("impaye", rentCall().status);
        banque.findViewById(R.id.btnRapprocher).performClick();
        idle();
        assertEquals("rapprochee", transactions().get(0)[4]);
        assertEquals("paye", rentCall().status);
    }

    @Test
    public void autoReconcileNeedsTheBalanceAndTheTenantOrTheMonth() throws Exception {
        leaseWithRentCall();
        prefs().putBoolean("rappro_auto", false).commit();
        // Four candidate credits and debits for one rent call of 700; the comments on each line
        // give the reason for each case.
        BanqueActivity banque = importStatement(csv(
                "01/01/2020;01/01/2020;VIR SEPA DUPONT;700,00",          // balance only: 3 points
                "01/" + MONTH + ";01/" + MONTH + ";PRLV MARTIN;-700,00", // a debit
                "01/" + MONTH + ";01/" + MONTH + ";VIR MARTIN ACOMPTE;350,00", // not the balance
                "02/" + MONTH + ";02/" + MONTH + ";VIR JULIE;700,00"), 0);        // balance, first name, month
        banque.findViewById(R.id.btnRapprocher).performClick();
        idle();
        List<String[]> rows = transactions();
        // Statuses in file order: only the fourth row is reconciled, and that match alone is what
        // pays the rent call.
        assertEquals("non_rapprochee non_rapprochee non_rapprochee rapprochee",
                rows.get(0)[4] + " " + rows.get(1)[4] + " " + rows.get(2)[4] + " " + rows.get(3)[4]);
        assertEquals("paye", rentCall().status);
    }

    @Test
    public void manualLinkPaysTheChosenRentCallInPart() throws Exception {
        leaseWithRentCall();
        // A cheque of 300 against the 700 rent call, linked by hand from the row's action sheet.
        // The link dialog shows the transaction label, and OK links it to the only rent call. The
        // call becomes "partiel" with 300 paid, and the transaction is marked reconciled.
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";01/" + MONTH + ";CHEQUE 123;300,00"), 0);
        rowAction(banque, 0, "Lier à une quittance");
        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) link.findViewById(R.id.tvInfo)).getText().toString().contains("CHEQUE 123"));
        ok(link);
        RentCall q = rentCall();
        assertEquals("partiel", q.status);
        assertEquals(300.0, q.paidAmount, 0.001);
        assertEquals("rapprochee", transactions().get(0)[4]);
    }

    @Test
    public void undoPutsTheRentCallBackToUnpaid() throws Exception {
        leaseWithRentCall();
        // The import reconciles this credit at once, so the rent call is already paid. Undo must
        // reset both sides: the transaction back to non_rapprochee, and the rent call to impaye
        // with 0 paid.
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";01/" + MONTH + ";VIR SEPA MARTIN JULIE LOYER;700,00"), 0);
        assertEquals("paye", rentCall().status);
        rowAction(banque, 0, "Annuler le rapprochement");
        assertEquals("non_rapprochee", transactions().get(0)[4]);
        RentCall q = rentCall();
        assertEquals("impaye", q.status);
        assertEquals(0.0, q.paidAmount, 0.001);
    }

    @Test
    public void detailsShowDatesLabelAndAmount() throws Exception {
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";02/" + MONTH + ";PRLV EDF;-45,20"), 0);
        rowAction(banque, 0, "Détails");
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // One field per line: the dates as DD/MM/YYYY and the amount with a decimal comma, two
        // decimals and its sign.
        assertTrue(details, details.contains("Date : 01/" + MONTH + "\nValeur : 02/" + MONTH + "\nLibellé : PRLV EDF\nMontant : -45,20"));
    }

    @Test
    public void deleteRemovesOneTransactionAndClearAllTheRest() throws Exception {
        BanqueActivity banque = importStatement(csv("01/" + MONTH + ";01/" + MONTH + ";PRLV EDF;-45,20",
                "01/" + MONTH + ";01/" + MONTH + ";PRLV GAZ;-30,00", "01/" + MONTH + ";01/" + MONTH + ";PRLV EAU;-12,00"), 0);
        // Deleting a row goes through a confirmation dialog. The table and the screen's list must
        // both drop to two rows.
        rowAction(banque, 0, "Supprimer");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, transactions().size());
        assertEquals(2, banque.transactions.size());
        // Effacer asks for its own confirmation, then empties the table and the list.
        banque.findViewById(R.id.btnEffacer).performClick();
        idle();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, transactions().size());
        assertEquals(0, banque.transactions.size());
    }

    @Test
    public void statementWithoutOperationsIsReportedWithTheTextRead() throws Exception {
        // The only line is a balance, so no transaction is read. The "Format non reconnu" dialog's
        // neutral button shows the text that was read. That dialog's own neutral button starts a
        // chooser whose wrapped intent is a plain-text ACTION_SEND.
        BanqueActivity banque = importStatement(pdf("RELEVE DE COMPTE", "Solde au 01/" + MONTH + " 1 250,00"), 1);
        assertEquals(0, transactions().size());
        AlertDialog unrecognised = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Format non reconnu", shadowOf(unrecognised).getTitle().toString());
        unrecognised.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(find(text.getWindow().getDecorView(), "RELEVE DE COMPTE") != null);
        text.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The chooser carries the real share intent in EXTRA_INTENT, so the action and type are
        // read from there.
        Intent share = shadowOf(banque).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
    }

    @Test
    public void unreadablePdfClosesTheWaitAndSaysSo() throws Exception {
        // A file holding a PDF header and nothing more must end the wait and show a toast starting
        // "PDF illisible : ", with no rows written.
        File broken = File.createTempFile("releve", ".pdf");
        Files.write(broken.toPath(), "%PDF-1.4 tronqué".getBytes(StandardCharsets.UTF_8));
        importStatement(broken, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PDF illisible : "));
        assertEquals(0, transactions().size());
    }

    @Test
    public void addExpenseWithANewProvider() throws Exception {
        // Category 1 is "Réparation". Choosing the last provider entry reveals a free-text field.
        // The typed name is saved on the expense and added to the provider list, and the total
        // line reads one expense of 180,00 €.
        DepensesActivity depenses = expensesWithProperty();
        AlertDialog d = expenseDialog(depenses, "Fuite cuisine", "180,00", 1);
        Spinner providers = d.findViewById(R.id.spPrestataire);
        // The last spinner entry is the one that reveals etPrestataireNew.
        providers.setSelection(providers.getCount() - 1);
        idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.etPrestataireNew).getVisibility());
        type(d, R.id.etPrestataireNew, "Plomberie Dupont");
        ok(d);
        assertEquals("Réparation|Fuite cuisine|180.0|Plomberie Dupont", String.join("|", expenses().get(0)));
        assertEquals("[Plomberie Dupont]", depenses.dataStore.listPrestataires().toString());
        assertEquals("1 dépense(s)  •  Total : 180,00 €", depenses.totalText.getText().toString());
    }

    @Test
    public void editAndDeleteAnExpense() throws Exception {
        DepensesActivity depenses = expensesWithProperty();
        // The expense is saved as Travaux; the edit dialog must show its amount back in comma
        // form.
        ok(expenseDialog(depenses, "Peinture", "120,00", 0));
        expenseAction(depenses, "Modifier");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("120,00", ((EditText) d.findViewById(R.id.etMontant)).getText().toString());
        type(d, R.id.etMontant, "135,50");
        ok(d);
        // 135,50 is stored as 135.5. The provider column holds an empty string, not null; a null
        // would have printed "null" in the joined row.
        assertEquals("Travaux|Peinture|135.5|", String.join("|", expenses().get(0)));
        expenseAction(depenses, "Supprimer");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, expenses().size());
        // Deleting removes the row from the table and from the activity's own list.
        assertEquals(0, depenses.depenses.size());
    }

    @Test
    public void filtersNarrowTheListAndItsTotal() throws Exception {
        // Two properties: Studio Gare, then T2 Centre. The second expense is put on index 1 of the
        // dialog's property spinner.
        DepensesActivity depenses = expensesWithProperty("T2 Centre");
        ok(expenseDialog(depenses, "Peinture séjour", "120,50", 0));
        AlertDialog second = expenseDialog(depenses, "Assurance PNO", "80,00", 2);
        ((Spinner) second.findViewById(R.id.spBien)).setSelection(1);
        ok(second);
        // 120,50 + 80,00 = 200,50 on the total line with no filter.
        assertEquals("2 dépense(s)  •  Total : 200,50 €", depenses.totalText.getText().toString());
        // Index 2 of the screen's property filter keeps only the second expense, and index 0 shows
        // all, so the filter has one entry ahead of the properties.
        depenses.bienSpinner.setSelection(2);
        idle();
        assertEquals("1 dépense(s)  •  Total : 80,00 €", depenses.totalText.getText().toString());
        depenses.bienSpinner.setSelection(0);
        depenses.categorieSpinner.setSelection(1);
        idle();
        assertEquals("1 dépense(s)  •  Total : 120,50 €", depenses.totalText.getText().toString());
        depenses.categorieSpinner.setSelection(0);
        // Index 1 of the year filter is a year with neither expense, since both were dated today,
        // so the total drops to 0,00 €.
        depenses.anneeSpinner.setSelection(1);
        idle();
        assertEquals("0 dépense(s)  •  Total : 0,00 €", depenses.totalText.getText().toString());
        depenses.anneeSpinner.setSelection(0);
        idle();
        // The search ignores case and accents, and digits also find the amount.
        depenses.rechercheField.setText("SEJOUR");
        // No idle after setText: the list and total are expected to update from the text change
        // itself. "SEJOUR" finds "séjour".
        assertEquals("1 dépense(s)  •  Total : 120,50 €", depenses.totalText.getText().toString());
        // "80" is in neither label, so only the amount 80,00 can match it.
        depenses.rechercheField.setText("80");
        assertEquals("1 dépense(s)  •  Total : 80,00 €", depenses.totalText.getText().toString());
    }

    @Test
    public void categoryShowsItsLineOfForm2044() throws Exception {
        DepensesActivity depenses = expensesWithProperty();
        // Category index 4 is the property tax. The dialog shows the line of the tax form that
        // this category maps to.
        AlertDialog d = expenseDialog(depenses, "Taxe", "900,00", 4);
        assertEquals("→ 2044 : ligne 227 — Taxe foncière (hors TEOM)", ((TextView) d.findViewById(R.id.tvLigne2044)).getText().toString());
    }

    @Test
    public void receiptPhotoFillsAmountDateAndSupplier() throws Exception {
        // The camera request carries an output URI, and the drawn receipt is written there before
        // RESULT_OK comes back with an empty intent. The recognised total, date and supplier fill
        // the dialog. After saving, the row holds 19.8 and the supplier, and the attached receipt
        // file exists with content.
        DepensesActivity depenses = expensesWithProperty();
        AlertDialog d = expenseDialog(depenses, "Ampoules", "", 0);
        Intent camera = scan(d, depenses, "Prendre une photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = depenses.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            receipt(out);
        }
        shadowOf(depenses).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertScanned(d);
        ok(d);
        assertEquals("Travaux|Ampoules|19.8|BRICO DEPOT", String.join("|", expenses().get(0)));
        // A separate BailDatabase on the activity, closed by try-with-resources. Year 0, property
        // -1 and "toutes" list every expense.
        try (BailDatabase db = new BailDatabase(depenses)) {
            assertTrue(new File(db.listDepenses(0, -1, "toutes").get(0).justificatif).length() > 0);
        }
    }

    @Test
    public void receiptImageFromTheGalleryFillsAmountDateAndSupplier() throws Exception {
        DepensesActivity depenses = expensesWithProperty();
        AlertDialog d = expenseDialog(depenses, "Ampoules", "", 0);
        Intent pick = scan(d, depenses, "Choisir une image");
        assertEquals("image/*", pick.getType());
        File image = File.createTempFile("ticket", ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            receipt(out);
        }
        shadowOf(depenses).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        assertScanned(d);
        d.findViewById(R.id.tvJustif).performClick();
        Intent view = shadowOf(depenses).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " image/*", view.getAction() + " " + view.getType());
    }

    @Test
    public void aNewReceiptReplacesTheOldOneOnlyWhenTheExpenseIsSaved() throws Exception {
        DepensesActivity depenses = expensesWithProperty();
        AlertDialog d = expenseDialog(depenses, "Ampoules", "", 0);
        // Today's date is kept because the scan overwrites the date field with the receipt's own
        // date. It is typed back before saving.
        String today = ((EditText) d.findViewById(R.id.etDate)).getText().toString();
        Intent camera = scan(d, depenses, "Prendre une photo");
        try (OutputStream out = depenses.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            receipt(out);
        }
        shadowOf(depenses).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        type(d, R.id.etDate, today);
        ok(d);
        File first = new File(((Depense) depenses.depenses.get(0)).justificatif);
        expenseAction(depenses, "Modifier");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        File image = File.createTempFile("ticket", ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            receipt(out);
        }
        // A second image is scanned in the edit dialog. The label is then emptied, so saving is
        // refused with the required-fields toast.
        shadowOf(depenses).receiveResult(scan(edit, depenses, "Choisir une image"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        type(edit, R.id.etLibelle, "");
        ok(edit);
        assertEquals("Date, libellé et montant obligatoires", ShadowToast.getTextOfLatestToast());
        // The save failed, so the first receipt file must still be on disk: the old receipt is
        // only replaced by a save that succeeds.
        assertTrue(first.exists());
    }

    @Test
    public void sameDayAndAmountAsksBeforeSavingASecondExpense() throws Exception {
        // Same day, label and amount twice. The second OK opens a duplicate warning and writes
        // nothing, and confirming the warning adds the second row.
        DepensesActivity depenses = expensesWithProperty();
        ok(expenseDialog(depenses, "Peinture", "120,00", 0));
        ok(expenseDialog(depenses, "Peinture", "120,00", 0));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("⚠ Doublon possible", shadowOf(warning).getTitle().toString());
        assertEquals(1, expenses().size());
        ok(warning);
        assertEquals(2, expenses().size());
    }

    // ---- helpers ----

    /** Properties entered in Biens ("Studio Gare" and the others given), then the expenses screen. */
    private DepensesActivity expensesWithProperty(String... others) throws Exception {
        Activity biens = tile(R.id.btnBiens);
        List<String> names = new ArrayList<>(Arrays.asList(others));
        names.add(0, "Studio Gare");
        // Each name goes through the Biens add dialog with only the name typed, one property per
        // pass.
        for (String name : names) {
            biens.findViewById(R.id.fab).performClick();
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            type(d, R.id.etNom, name);
            ok(d);
        }
        // The expense screen opens after the properties exist, so its spinners can list them.
        return (DepensesActivity) tile(R.id.btnDepenses);
    }

    /** Opens a new expense dialog (dated today) and fills label, amount and category. */
    private static AlertDialog expenseDialog(DepensesActivity depenses, String label, String amount, int category) {
        depenses.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.etLibelle, label);
        type(d, R.id.etMontant, amount);
        ((Spinner) d.findViewById(R.id.spCategorie)).setSelection(category);
        idle();
        return d;
    }

    /**
     * Always acts on the first row of the expense list. Tapping it opens the row's action sheet,
     * and the entry containing the action text is then tapped.
     */
    private static void expenseAction(DepensesActivity depenses, String action) {
        ListView list = depenses.findViewById(R.id.list);
        // performItemClick needs a row view, so one is built from the adapter for position 0 and
        // passed with that item's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        idle();
        clickItem(ShadowDialog.getLatestDialog(), action);
    }

    /** Taps "Scanner" in the expense dialog, picks camera or gallery, and gives back the request sent. */
    private static Intent scan(AlertDialog d, DepensesActivity depenses, String choice) {
        d.findViewById(R.id.btnScanner).performClick();
        idle();
        clickItem(ShadowDialog.getLatestDialog(), choice);
        // The started activity is the camera or gallery request; the caller answers it with
        // receiveResult.
        return shadowOf(depenses).getNextStartedActivity();
    }

    /** A till receipt, drawn as black text on white. */
    private static void receipt(OutputStream out) {
        // A 900×500 white image with four lines at text size 44, starting at y = 90 and 100 px
        // apart: supplier, date, an item line and the total.
        Bitmap bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        String[] lines = {"BRICO DEPOT", "Ticket du 14/11/2025", "Ampoules LED 2 x 9,90", "TOTAL TTC 19,80 EUR"};
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 90 + i * 100, paint);
        // PNG is lossless, so the quality value of 100 leaves the pixels unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /**
     * The amount must come from the TOTAL line (19,80), not from the item price 9,90. The date is
     * shown as DD/MM/YYYY, the first line goes into the new-provider field, and the attachment
     * label becomes visible.
     */
    private static void assertScanned(AlertDialog d) {
        assertEquals("19,80", ((EditText) d.findViewById(R.id.etMontant)).getText().toString());
        assertEquals("14/11/2025", ((EditText) d.findViewById(R.id.etDate)).getText().toString());
        assertEquals("BRICO DEPOT", ((EditText) d.findViewById(R.id.etPrestataireNew)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvJustif).getVisibility());
    }

    /** Rows of the depenses table: category, label, amount, provider. */
    private static List<String[]> expenses() {
        // Opens its own BailDatabase, which is closed together with the cursor. ORDER BY id keeps
        // insertion order, so index 0 is the first expense saved. The amount goes through
        // String.valueOf(double), so "180,00" reads back as "180.0".
        List<String[]> rows = new ArrayList<>();
        try (BailDatabase db = new BailDatabase(RuntimeEnvironment.getApplication());
             Cursor c = db.getReadableDatabase().rawQuery("SELECT categorie, libelle, montant, prestataire FROM depenses ORDER BY id", null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), String.valueOf(c.getDouble(2)), c.getString(3)});
        }
        return rows;
    }

    /** Taps a transaction row and picks an entry of its action sheet. */
    private static void rowAction(BanqueActivity banque, int position, String action) {
        ListView list = banque.findViewById(R.id.list);
        // Builds the row view from the adapter, as a real tap would supply one, then picks the
        // action from the sheet that opens.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
        clickItem(ShadowDialog.getLatestDialog(), action);
    }

    /** A one-page statement whose lines are drawn as text in Helvetica. */
    private static File pdf(String... lines) throws Exception {
        // A4 page with 12 pt Helvetica, one of PDFBox's standard 14 fonts. The text starts at (50,
        // 780) and each line moves 24 points down. The import renders and reads the page.
        File f = File.createTempFile("releve", ".pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.newLineAtOffset(50, 780);
                for (String line : lines) {
                    cs.showText(line);
                    cs.newLineAtOffset(0, -24);
                }
                cs.endText();
            }
            doc.save(f);
        }
        return f;
    }

    /** Property "Studio Gare" (650 + 50 €), tenant Julie Martin, their lease from the 1st of this month and this
     *  month's rent call, entered through the app's screens. */
    private void leaseWithRentCall() throws Exception {
        // Property with rent 650 and charges 50, a tenant, then a lease started on the 1st of this
        // month. Everything is entered through the app's dialogs and editor.
        Activity biens = tile(R.id.btnBiens);
        biens.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.etNom, "Studio Gare");
        type(d, R.id.etLoyer, "650");
        type(d, R.id.etCharges, "50");
        ok(d);
        Activity locataires = tile(R.id.btnLocataires);
        locataires.findViewById(R.id.fab).performClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.etNom, "Martin");
        type(d, R.id.etPrenom, "Julie");
        ok(d);
        Activity baux = tile(R.id.btnBaux);
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        edit.findViewById(R.id.etDebut).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, hence currentMonth() - 1.
        picker.updateDate(FormatUtils.currentYear(), FormatUtils.currentMonth() - 1, 1);
        ok(picker);
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        // The home screen's generate-month button creates the month's rent call. The check
        // confirms it is 650 + 50 = 700.
        main.findViewById(R.id.btnGenererMois).performClick();
        idle();
        assertEquals(700.0, rentCall().totalAmount, 0.001);
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Taps the positive button and idles, so any dialog or toast it triggers exists before the
     * next check.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Month 0, year 0 and "tous" mean any period and any status. Callers rely on there being a
     * single rent call, so index 0 is it.
     */
    private static RentCall rentCall() {
        try (BailDatabase db = new BailDatabase(RuntimeEnvironment.getApplication())) {
            return db.listQuittancesFiltered(0, 0, "tous").get(0);
        }
    }

    /**
     * Editor on the same preferences file the app reads. Callers commit before opening the screen
     * that reads the value.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit();
    }

    private static void idle() {
        // Runs the work posted to the main looper, which is where follow-up steps and dialogs from
        // clicks take place in these tests.
        ShadowLooper.idleMainLooper();
    }

    private Activity tile(int id) throws Exception {
        // Taps a home tile and returns the activity it started, through TestApp.click.
        return TestApp.click(main, main.findViewById(id));
    }

    /** A CSV export as a bank gives it, with a header line. */
    private static File csv(String... lines) throws Exception {
        File f = File.createTempFile("releve", ".csv");
        // Header line, the given lines joined by newlines, and a trailing newline, written as
        // UTF-8 so the accented header keeps its characters.
        Files.write(f.toPath(), ("Date;Date valeur;Libellé;Montant\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Opens Banque, picks "CSV" (0) or "PDF" (1) in the import sheet and hands back the file as the picker does. */
    private BanqueActivity importStatement(File file, int choice) throws Exception {
        BanqueActivity banque = (BanqueActivity) tile(R.id.btnBanque);
        banque.findViewById(R.id.btnImport).performClick();
        idle();
        // After the sheet choice the app must start ACTION_OPEN_DOCUMENT. It is answered with the
        // file's URI as the result data, as the picker would return it.
        clickItem(ShadowDialog.getLatestDialog(), choice == 0 ? "CSV" : "PDF");
        Intent pick = shadowOf(banque).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(banque).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // The latest dialog after the result is taken as the progress dialog. For PDFs the loop
        // waits up to 600 × 100 ms = 60 s for it to close, idling each time so the pages sent back
        // to the main thread are processed. CSV imports must be finished after the single idle
        // above.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The PDF is rendered and read on a worker thread; its pages come back through the main thread.
        for (int i = 0; i < 600 && choice == 1 && progress.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        return banque;
    }

    /** Clicks the sheet or dialog entry whose text contains the given words. */
    private static void clickItem(Dialog dialog, String text) {
        // Matches by substring against the first TextView found depth-first, so the text must be
        // specific enough to hit the intended entry. The test fails with the missing text when
        // nothing matches.
        View v = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no entry " + text, v != null);
        v.performClick();
        idle();
    }

    /**
     * Depth-first: the view itself if it is a TextView whose text contains the words, otherwise
     * each child in order; null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Rows of the transactions table: date, value date, label, amount, status. */
    private static List<String[]> transactions() {
        // Columns read in table order by id. The amount is printed through String.valueOf(double),
        // so "700,00" in a file reads back as "700.0" and "-45,20" as "-45.2".
        List<String[]> rows = new ArrayList<>();
        try (BailDatabase db = new BailDatabase(RuntimeEnvironment.getApplication());
             Cursor c = db.getReadableDatabase().rawQuery("SELECT date_op, date_valeur, libelle, montant, statut FROM transactions ORDER BY id", null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), String.valueOf(c.getDouble(3)), c.getString(4)});
        }
        return rows;
    }
}
