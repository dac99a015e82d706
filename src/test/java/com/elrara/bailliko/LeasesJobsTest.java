/*
 * Robolectric tests that drive the lease screens through their real widgets. Each test first
 * builds a property, a tenant and a lease with newLease, and gets back the lease id. It then opens
 * the lease list, the lease file or a dialog and checks what resulted, looking at four places:
 * rows read back with raw SQL, the latest toast, the intents each screen started, and the text of
 * any PDF handed to a viewer, read with PDFBox. The helpers that click idle the main looper after
 * each click, so that posted work such as showing a dialog or saving runs before the next lookup.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.db.BailDatabase;
import app.model.Lease;
import app.model.Party;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;

/** Leases: the list, the editor, the lease file and its dialogs, the deposit account. */
@RunWith(RobolectricTestRunner.class)
public class LeasesJobsTest {

    // ── Shared helpers (also used by LeasesContractJobsTest) ─────────────────

    /** From the launcher: a property, a tenant and a lease of the given regime entered through their screens. */
    static long newLease(int regimePosition) throws Exception {
        // The property and tenant are entered before the lease, so the lease editor has exactly
        // one of each to link. The editor test checks both links through its join.
        TestApp.launch();
        BiensActivity biens = TestApp.open(BiensActivity.class, new Intent());
        biens.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        type(d, R.id.etNom, "Studio Gare");
        type(d, R.id.etAdresse, "3 rue Haute");
        type(d, R.id.etCp, "69001");
        type(d, R.id.etVille, "Lyon");
        type(d, R.id.etSurface, "31");
        type(d, R.id.etPieces, "2");
        type(d, R.id.etLoyer, "650");
        type(d, R.id.etCharges, "50");
        type(d, R.id.etDepot, "650");
        press(d, AlertDialog.BUTTON_POSITIVE);
        LocatairesActivity locs = TestApp.open(LocatairesActivity.class, new Intent());
        locs.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        d = dialog();
        type(d, R.id.etNom, "Martin");
        type(d, R.id.etPrenom, "Léa");
        type(d, R.id.etEmail, "lea@exemple.fr");
        type(d, R.id.etTel, "0601020304");
        press(d, AlertDialog.BUTTON_POSITIVE);
        BauxActivity baux = TestApp.open(BauxActivity.class, new Intent());
        // The activity that the floating button starts is taken as the lease editor.
        BailEditActivity edit = (BailEditActivity) TestApp.click(baux, baux.findViewById(R.id.fab));
        ((Spinner) edit.findViewById(R.id.spTypeBail)).setSelection(regimePosition);
        fillLeaseForm(edit, "2024");
        edit.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        // The assertion message is the latest toast, so a refused save reports the editor's
        // validation text.
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        // Each test creates a single lease, so the first listed lease is the one just saved.
        return db().listBaux().get(0).id;
    }

    /**
     * Dates go through the real date pickers rather than the text fields. Spinner position 1 for
     * the reference quarter is stored as trim_ref 2.
     */
    static void fillLeaseForm(BailEditActivity edit, String irlYear) {
        edit.findViewById(R.id.etDebut).performClick();
        // Month numbers here are 1-based, so this call is stored as "2025-01-01".
        pickDate(2025, 1, 1);
        edit.findViewById(R.id.etFin).performClick();
        pickDate(2027, 12, 31);
        ((Spinner) edit.findViewById(R.id.spTrimestreRef)).setSelection(1);
        ((EditText) edit.findViewById(R.id.etJourPaiement)).setText("5");
        ((EditText) edit.findViewById(R.id.etAnneeRef)).setText(irlYear);
        ((EditText) edit.findViewById(R.id.etNotes)).setText("Clés remises");
    }

    /**
     * A fresh database helper over the application context reads what the screens wrote.
     */
    static BailDatabase db() {
        return new BailDatabase(RuntimeEnvironment.getApplication());
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog that a click has just posted get shown. Otherwise the
        // previous dialog would be returned.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static void press(AlertDialog d, int which) {
        // The looper is idled after the click so the button's handler runs before the caller
        // asserts. That handler may save, dismiss, or show a follow-up dialog.
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickDate(int year, int month, int day) {
        ShadowLooper.idleMainLooper();
        // The latest dialog is assumed to be the picker opened by the preceding click on a date
        // field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so pickDate(2026, 3, 10) passes month index 2,
        // which is March.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the first view under root showing exactly this text (sheet items, wizard buttons). */
    static boolean clickText(View root, String text) {
        // Buttons are TextViews, so both sheet entries and dialog buttons match. The text must
        // match exactly.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            ShadowLooper.idleMainLooper();
            return true;
        }
        // The search is depth-first and stops at the first match. It returns false when nothing
        // under root shows the text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Every text shown under root, one per line. */
    static String texts(ViewGroup root) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // A TextView's text is appended directly. A ViewGroup is searched recursively, so
            // nested labels come out in layout order.
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            else if (v instanceof ViewGroup) sb.append(texts((ViewGroup) v));
        }
        return sb.toString();
    }

    /** The PDF that the screen handed to a viewer or a share (chooser intent), read back as text. */
    static String sentPdf(Activity from) throws Exception {
        // This consumes the next started intent. That intent must be a chooser that wraps the
        // viewer or share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertNotNull("no PDF opened: " + ShadowToast.getTextOfLatestToast(), chooser);
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A view intent carries the PDF in its data, while a share intent carries it in
        // EXTRA_STREAM.
        android.net.Uri uri = inner.getData() != null ? inner.getData() : (android.net.Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the last path segment is kept and resolved against the generator's output
        // directory, so the PDF must sit directly in that directory.
        return pdfText(new File(PdfGenerator.getOutputDir(from), uri.getLastPathSegment()));
    }

    static String pdfText(File pdf) throws Exception {
        // Try-with-resources closes the loaded document after its text is extracted.
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    static String column(String sql, long id) {
        // The id is bound to the query's single placeholder. The method returns the first column
        // of the first row, or null when no row exists, which is how the tests check that a row
        // was deleted.
        try (Cursor c = db().getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static BailDetailActivity detail(long id) {
        // "bail_id" is the same extra key that the lease list puts on the intent opening the file.
        return TestApp.open(BailDetailActivity.class, new Intent().putExtra("bail_id", id));
    }

    // ── Baux list ────────────────────────────────────────────────────────────

    @Test
    public void leasesListShowsActiveLeasesAndOpensTheFile() throws Exception {
        // One active lease is expected in the list, titled first name then surname and marked
        // ACTIF.
        long id = newLease(0);
        BauxActivity baux = TestApp.open(BauxActivity.class, new Intent());
        ListView list = baux.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvTitre)).getText().toString().startsWith("Léa Martin"));
        assertEquals("ACTIF", ((TextView) row.findViewById(R.id.tvStatut)).getText().toString());
        // The click passes the row id, and the started intent must carry that same id under
        // "bail_id".
        list.performItemClick(row, 0, id);
        Intent open = shadowOf(baux).getNextStartedActivity();
        assertEquals(BailDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("bail_id", -1));
    }

    @Test
    public void archivesToggleShowsArchivedLeasesAndSearchesThem() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        // Archiving asks for confirmation, and only the positive press archives. After that the
        // active list is empty.
        file.findViewById(R.id.btnArchiver).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        BauxActivity baux = TestApp.open(BauxActivity.class, new Intent());
        ListView list = baux.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        // The archives toggle shows the search field and lists archived leases.
        baux.findViewById(R.id.btnArchives).performClick();
        EditText search = baux.findViewById(R.id.etRecherche);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The filter has to ignore case and accents, since "LEA mart" must still find "Léa Martin"
        // while "Dupont" finds nothing.
        search.setText("LEA mart");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("Dupont");
        assertEquals(0, list.getAdapter().getCount());
        // A second toggle hides the search field again.
        baux.findViewById(R.id.btnArchives).performClick();
        assertEquals(View.GONE, search.getVisibility());
    }

    // ── Lease editor ─────────────────────────────────────────────────────────

    @Test
    public void leaseEditorSavesEachFieldUnderItsColumn() throws Exception {
        // Regime position 1 is used so that a regime other than the default is saved.
        long id = newLease(1);
        // Three tables are listed with no join condition. With a single property and tenant, the
        // result is still one row, and the first two columns give SQLite's 1 for true when the
        // lease points at that property and that tenant.
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT b.bien_id=bi.id, b.locataire_id=l.id, type_bail,"
                + " date_debut, date_fin, loyer_mensuel, charges_mensuelles, b.depot_garantie, jour_paiement, trim_ref,"
                + " annee_ref, irl_ref, statut, b.notes FROM baux b, biens bi, locataires l WHERE b.id=?",
                new String[] {String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals("Meublé (loi du 06/07/1989)", c.getString(2));
            assertEquals("2025-01-01", c.getString(3));
            assertEquals("2027-12-31", c.getString(4));
            assertEquals(650, c.getDouble(5), 0.001);
            assertEquals(50, c.getDouble(6), 0.001);
            assertEquals(650, c.getDouble(7), 0.001);
            assertEquals(5, c.getInt(8));
            // Reference-quarter spinner position 1 is stored as quarter 2.
            assertEquals(2, c.getInt(9));
            assertEquals(2024, c.getInt(10));
            // The IRL reference is looked up from quarter 2 of 2024 while saving. The check only
            // proves that an index value was found.
            assertTrue("IRL T2 2024 looked up", c.getDouble(11) > 100);
            assertEquals("actif", c.getString(12));
            assertEquals("Clés remises", c.getString(13));
        }
        // This preference key marks the current year's rent revision as done for this lease. It is
        // set before editing so the test can see whether saving clears it.
        String revision = "rev2_doc_" + id + "_" + FormatUtils.currentYear();
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit().putBoolean(revision, true).commit();
        BailEditActivity edit = (BailEditActivity) TestApp.click(detail(id), detail(id).findViewById(R.id.btnModifier));
        // The editor shows the stored rent in French format, with a comma and two decimals, so 650
        // shows as "650,00".
        assertEquals("650,00", ((EditText) edit.findViewById(R.id.etLoyer)).getText().toString());
        ((EditText) edit.findViewById(R.id.etLoyer)).setText("700");
        ((EditText) edit.findViewById(R.id.etAnneeRef)).setText("2023");
        // No looper idle follows the save, so the values below show the write has already happened
        // when the click returns.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(700, Double.parseDouble(column("SELECT loyer_mensuel FROM baux WHERE id=?", id)), 0.001);
        assertEquals(2023, Integer.parseInt(column("SELECT annee_ref FROM baux WHERE id=?", id)));
        // Changing the IRL reference year from 2024 to 2023 must drop the revision flag set above.
        assertFalse("a new IRL reference forgets the revision done", edit.getSharedPreferences("bailliko_prefs", 0).contains(revision));
        // Editing updates the existing lease rather than inserting a second one.
        assertEquals(1, db().listBaux().size());
    }

    @Test
    public void leaseEditorRefusesAMissingRentOrAnOutOfRangeIrlYear() throws Exception {
        long id = newLease(0);
        // An editor opened without "bail_id" creates a new lease.
        BailEditActivity edit = TestApp.open(BailEditActivity.class, new Intent());
        fillLeaseForm(edit, "2024");
        ((EditText) edit.findViewById(R.id.etLoyer)).setText("0");
        edit.findViewById(R.id.btnSave).performClick();
        // A rent of 0 is refused with a toast and nothing is saved.
        assertEquals("Loyer invalide", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.etLoyer)).setText("500");
        ((EditText) edit.findViewById(R.id.etAnneeRef)).setText("1990");
        edit.findViewById(R.id.btnSave).performClick();
        // A reference year of 1990 is refused. The editor stays open, and the first lease is still
        // the only one.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Année IRL de référence obligatoire"));
        assertFalse(edit.isFinishing());
        assertEquals(1, db().listBaux().size());
        assertEquals(id, db().listBaux().get(0).id);
    }

    // ── Lease file ───────────────────────────────────────────────────────────

    @Test
    public void leaseFileButtonsOpenTheScreensTheirLabelsName() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        // Each pair is a button on the lease file and the activity it must start.
        Object[][] buttons = {
                {R.id.btnModifier, BailEditActivity.class}, {R.id.btnPdfBail, ContratBailActivity.class},
                {R.id.btnEdlEntree, EtatLieuxActivity.class}, {R.id.btnEdlSortie, EtatLieuxActivity.class},
                {R.id.btnRevision, IrlActivity.class}, {R.id.btnQuittances, LoyersActivity.class},
                {R.id.btnCompteCaution, CompteCautionActivity.class}, {R.id.btnGarants, GarantsActivity.class}};
        for (Object[] b : buttons) {
            file.findViewById((Integer) b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each button's intent is
            // read right after its click.
            Intent next = shadowOf(file).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            // The rent-receipt and deposit-account screens are only checked by class. Every other
            // target must receive the lease id.
            if (b[1] != LoyersActivity.class && b[1] != CompteCautionActivity.class) {
                assertEquals(id, next.getLongExtra("bail_id", -1));
            }
            if (b[1] == EtatLieuxActivity.class) {
                // Both inventory buttons open the same screen, told apart by the "type" extra,
                // "entree" or "sortie".
                assertEquals((Integer) b[0] == R.id.btnEdlEntree ? "entree" : "sortie", next.getStringExtra("type"));
            }
        }
    }

    @Test
    public void leaseFileListsItsInventoriesWithTheirActions() throws Exception {
        long id = newLease(0);
        // Opening the move-in inventory screen from the file is enough for the reopened file to
        // list one inventory.
        TestApp.click(detail(id), detail(id).findViewById(R.id.btnEdlEntree));
        BailDetailActivity file = detail(id);
        ListView edls = file.findViewById(R.id.listEdl);
        assertEquals(1, edls.getAdapter().getCount());
        View row = edls.getAdapter().getView(0, null, edls);
        assertEquals("État des lieux entrée", ((TextView) row.findViewById(R.id.tvTitre)).getText().toString());
        long edlId = edls.getAdapter().getItemId(0);
        while (shadowOf(file).getNextStartedActivity() != null) continue;
        edlAction(edls, row, "Modifier");
        assertEquals(edlId, shadowOf(file).getNextStartedActivity().getLongExtra("edl_id", -1));
        edlAction(edls, row, "Générer le PDF");
        // The inventory PDF must name the tenant.
        assertTrue(sentPdf(file).contains("Léa Martin"));
        edlAction(edls, row, "Supprimer");
        // Deletion asks for confirmation. Afterwards no inventory row remains for the lease, so
        // column returns null.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(column("SELECT id FROM etats_lieux WHERE bail_id=?", id));
    }

    private static void edlAction(ListView edls, View row, String action) {
        // Clicking the inventory row opens a dialog of actions, and the action is then picked by
        // its label.
        edls.performItemClick(row, 0, edls.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // The action label is the assertion message, so a missing entry names itself when the test
        // fails.
        assertTrue(action, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action));
    }

    @Test
    public void leasePdfButtonPrintsTheLeaseOfAnotherRegime() throws Exception {
        // Regime position 3 prints a "CONTRAT DE LOCATION" marked "Commercial", with the tenant's
        // name and a rent of 650,00.
        long id = newLease(3);
        BailDetailActivity file = detail(id);
        file.findViewById(R.id.btnPdfBail).performClick();
        String pdf = sentPdf(file);
        assertTrue(pdf, pdf.contains("CONTRAT DE LOCATION") && pdf.contains("Commercial"));
        assertTrue(pdf, pdf.contains("Léa Martin") && pdf.contains("650,00"));
    }

    @Test
    public void terminateThenArchiveThenReactivate() throws Exception {
        long id = newLease(0);
        // Terminating the lease asks for confirmation.
        detail(id).findViewById(R.id.btnResilier).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Lease lease = db().findBail(id);
        // Termination sets status "resilie" and archives the lease, but leaves the end date at
        // 2027-12-31.
        assertEquals("resilie", lease.status);
        assertEquals("2027-12-31", lease.endDate);
        assertTrue(lease.isArchived());
        BailDetailActivity file = detail(id);
        // On a terminated lease, the terminate button's label turns into reactivation.
        assertEquals("Réactiver le bail", ((TextView) file.findViewById(R.id.btnResilier)).getText().toString());
        // Reactivating needs no confirmation: the status is "actif" right after the click.
        file.findViewById(R.id.btnResilier).performClick();
        lease = db().findBail(id);
        assertEquals("actif", lease.status);
        assertEquals("a future end date stays", "2027-12-31", lease.endDate);
        file.findViewById(R.id.btnArchiver).performClick();
        // This is checked straight after the archive click, with no dialog confirmed, and the
        // lease must not be archived.
        assertFalse(db().findBail(id).isArchived());
    }

    @Test
    public void noticeDialogSavesTheNoticeAndPrintsItsLetter() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        file.findViewById(R.id.btnConge).performClick();
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.spSensConge)).setSelection(1);
        ((Spinner) d.findViewById(R.id.spCasReduit)).setSelection(8);
        // The looper is idled so the selection listeners can recompute the notice shown in the
        // dialog.
        ShadowLooper.idleMainLooper();
        type(d, R.id.etNotesConge, "Départ à l'étranger");
        d.findViewById(R.id.etDateNotif).performClick();
        pickDate(2026, 3, 10);
        // A tenant giving notice with no reduced case gets 3 months.
        assertTrue(((TextView) d.findViewById(R.id.tvPreavis)).getText().toString().contains("3 mois"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT sens, motif, date_notification, preavis_mois,"
                + " date_effet, notes FROM conges WHERE bail_id=?", new String[] {String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertEquals("Locataire", c.getString(0));
            assertEquals("Autre motif", c.getString(1));
            assertEquals("2026-03-10", c.getString(2));
            assertEquals(3, c.getInt(3));
            // The effective date is the notification date plus the notice: 2026-03-10 plus 3
            // months gives 2026-06-10.
            assertEquals("2026-06-10", c.getString(4));
            assertEquals("Départ à l'étranger", c.getString(5));
        }
        // After saving, the file's notice button shows the effective date in French format.
        assertEquals("✉️ Congé (effet le 10/06/2026)", ((TextView) file.findViewById(R.id.btnConge)).getText().toString());
        // The notice dialog's neutral button asks how the letter is sent. Picking registered mail
        // with acknowledgement prints a letter that states the notice, the date and the notes.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Recommandé avec AR");
        String pdf = sentPdf(file);
        assertTrue(pdf, pdf.contains("préavis de 3 mois") && pdf.contains("10/06/2026") && pdf.contains("Départ à l'étranger"));
        assertTrue(pdf, pdf.toLowerCase().contains("recommandé"));
        file.findViewById(R.id.btnConge).performClick();
        d = dialog();
        // Reopening the dialog and pressing its delete button removes the saved notice row.
        d.findViewById(R.id.btnSupprConge).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(column("SELECT id FROM conges WHERE bail_id=?", id));
    }

    @Test
    public void depositDialogSavesTheRefundAndPrintsTheReceipt() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        file.findViewById(R.id.btnDepot).performClick();
        AlertDialog d = dialog();
        // The deposit dialog is prefilled with the lease's deposit and its start date.
        assertEquals("650,00", ((EditText) d.findViewById(R.id.etMontantVerse)).getText().toString());
        assertEquals("01/01/2025", ((EditText) d.findViewById(R.id.etDateVersement)).getText().toString());
        // Amounts are read out of the reason text: 80 plus 40 gives 120 withheld, so 650 minus 120
        // leaves 530 to refund.
        type(d, R.id.etMotif, "Ménage 80 € + peinture 40 euros");
        d.findViewById(R.id.etDate).performClick();
        pickDate(2026, 2, 15);
        press(d, AlertDialog.BUTTON_POSITIVE);
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT montant_initial, retenues, montant_restitue,"
                + " date_versement, date_restitution FROM depots_garantie WHERE bail_id=?", new String[] {String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            assertEquals(650, c.getDouble(0), 0.001);
            assertEquals(120, c.getDouble(1), 0.001);
            assertEquals(530, c.getDouble(2), 0.001);
            assertEquals("2025-01-01", c.getString(3));
            assertEquals("2026-02-15", c.getString(4));
        }
        assertTrue(((TextView) file.findViewById(R.id.tvDepot)).getText().toString().contains("Retenues : 120,00"));
        file.findViewById(R.id.btnDepot).performClick();
        d = dialog();
        // Entering 600 instead of the computed 530 makes saving raise an inconsistency warning.
        // The amount is only stored once that warning is confirmed.
        type(d, R.id.etMontantRestitue, "600");
        press(d, AlertDialog.BUTTON_POSITIVE);
        AlertDialog warning = dialog();
        assertEquals("⚠ Incohérence", shadowOf(warning).getTitle().toString());
        press(warning, AlertDialog.BUTTON_POSITIVE);
        assertEquals(600, Double.parseDouble(column("SELECT montant_restitue FROM depots_garantie WHERE bail_id=?", id)), 0.001);
        file.findViewById(R.id.btnDepot).performClick();
        // The neutral button of the deposit dialog prints a receipt showing the refunded 600,00.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        String pdf = sentPdf(file);
        assertTrue(pdf, pdf.contains("REÇU DE DÉPÔT DE GARANTIE") && pdf.contains("600,00") && pdf.contains("Léa Martin"));
    }

    @Test
    public void deleteLeaseRemovesItAndClosesTheFile() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        file.findViewById(R.id.btnSupprimer).performClick();
        // Deleting needs confirmation. Afterwards the lease is gone from the database and the file
        // closes itself.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(db().findBail(id));
        assertTrue(file.isFinishing());
    }

    /** Notice periods (art. 15 and 25-8): tenant 3 months or 1 when reduced or furnished; landlord 6, 3 furnished, none in mobility. */
    @Test
    public void noticePeriodFollowsTheRegimeAndTheSide() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        // Standalone spinners stand in for the dialog's widgets, so fillCongeRecord can be called
        // directly. Side index 0 is landlord and 1 is tenant. Case index 0 is "Mutation" and 1 is
        // "Autre motif".
        Spinner sens = new Spinner(file), motif = new Spinner(file), cas = new Spinner(file);
        sens.setAdapter(new android.widget.ArrayAdapter<>(file, android.R.layout.simple_list_item_1, new String[] {"Bailleur", "Locataire"}));
        motif.setAdapter(new android.widget.ArrayAdapter<>(file, android.R.layout.simple_list_item_1, new String[] {"Vente"}));
        String[] cases = {"Mutation", "Autre motif"};
        cas.setAdapter(new android.widget.ArrayAdapter<>(file, android.R.layout.simple_list_item_1, cases));
        CheckBox zone = new CheckBox(file);
        // Each row gives the regime, the side index, the case index and the expected months, with
        // -1 meaning the record is refused. For example, an unfurnished lease with the tenant on a
        // mutation gives 1 month, but on "Autre motif" gives 3.
        Object[][] expected = {
                {"Vide (loi du 06/07/1989)", 0, 1, 6}, {"Meublé (loi du 06/07/1989)", 0, 1, 3},
                {"Vide (loi du 06/07/1989)", 1, 1, 3}, {"Vide (loi du 06/07/1989)", 1, 0, 1},
                {"Meublé (loi du 06/07/1989)", 1, 1, 1}, {"Bail mobilité", 0, 1, -1}};
        for (Object[] e : expected) {
            file.lease.legalRegime = (String) e[0];
            sens.setSelection((Integer) e[1]);
            cas.setSelection((Integer) e[2]);
            Party p = new Party();
            // The return value reports whether a notice could be recorded. noticeMonths is only
            // compared when it is true.
            boolean ok = file.fillCongeRecord(p, sens, motif, cas, zone, cases, "2026-01-31", null);
            assertEquals(e[0] + " " + e[1], (Integer) e[3] > 0, ok);
            if (ok) assertEquals(e[0] + " " + e[1], (int) (Integer) e[3], p.noticeMonths);
        }
        // parseEuros adds the amounts followed by a euro sign or "euros": 1200.50 plus 30 gives
        // 1230.5, and "5 ans" is not counted.
        assertEquals(1230.5, BailDetailActivity.parseEuros("1 200,50 € + 30 euros, 5 ans"), 0.001);
    }

    // ── Deposit account ──────────────────────────────────────────────────────

    @Test
    public void depositAccountShowsTotalsStatementAndLetters() throws Exception {
        long id = newLease(0);
        BailDetailActivity file = detail(id);
        file.findViewById(R.id.btnDepot).performClick();
        AlertDialog d = dialog();
        // A 100 withholding against the 650 deposit leaves 550 refunded.
        type(d, R.id.etRetenues, "100");
        type(d, R.id.etMotif, "Peinture");
        d.findViewById(R.id.etDate).performClick();
        pickDate(2025, 11, 20);
        press(d, AlertDialog.BUTTON_POSITIVE);
        CompteCautionActivity account = (CompteCautionActivity) TestApp.click(file, file.findViewById(R.id.btnCompteCaution));
        String totals = ((TextView) account.findViewById(R.id.tvTotaux)).getText().toString();
        // With 650 paid in and 550 plus 100 paid out, the balance held is 0,00.
        assertTrue(totals, totals.contains("Total versé : 650,00") && totals.contains("SOLDE DÉTENU : 0,00"));
        Spinner years = account.findViewById(R.id.spAnnee);
        // The year spinner is set by looking up 2025's index in the activity's year list.
        years.setSelection(account.yearList.indexOf(2025));
        ShadowLooper.idleMainLooper();
        String statement = ((TextView) account.findViewById(R.id.tvReleve)).getText().toString();
        assertTrue(statement, statement.contains("Versements 2025 : 650,00") && statement.contains("Retenues 2025 : 100,00"));
        account.findViewById(R.id.btnPdf).performClick();
        String pdf = sentPdf(account);
        // The 2025 statement PDF shows the 550,00 refund.
        assertTrue(pdf, pdf.contains("RELEVÉ DES DÉPÔTS DE GARANTIE") && pdf.contains("Exercice 2025") && pdf.contains("550,00"));
        Spinner letter = account.findViewById(R.id.spTypeCourrier);
        // Letter type 3 prints the refund letter, citing the withholding reason and the refunded
        // amount.
        letter.setSelection(3);
        account.findViewById(R.id.btnGenererCourrier).performClick();
        pdf = sentPdf(account);
        assertTrue(pdf, pdf.contains("Restitution du dépôt de garantie") && pdf.contains("Peinture") && pdf.contains("550,00"));
        // Letter type 4 is refused, because the deposit was already paid on 01/01/2025. Only a
        // toast appears, and no intent is started.
        letter.setSelection(4);
        account.findViewById(R.id.btnGenererCourrier).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Dépôt déjà versé le 01/01/2025"));
        assertNull(shadowOf(account).getNextStartedActivity());
    }
}
