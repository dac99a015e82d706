/*
 * Exercises the furniture inventory and its photos, meter readings, diagnostics, the lease
 * check-list and the data audit through the app's screens under Robolectric. Data is built with
 * helpers from InventoriesTestBase, and results are checked in lists, toasts, started intents, the
 * database and shared PDFs. Private helpers at the end drive the add dialogs. They tap an add
 * button, drain the main looper, fill fields or set a date through the DatePickerDialog a field
 * opens, then confirm with the positive button. Row lookups build each row with the adapter's
 * getView and throw AssertionError when a name or title is not found.
 */
package com.elrara.bailliko;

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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.LocalDate;

/** Furniture inventory and its photos, meters, diagnostics, check-list and audit, from the start. */
@RunWith(RobolectricTestRunner.class)
public class FurnitureMetersJobsTest extends InventoriesTestBase {
    // ── Inventaire du mobilier ──────────────────────────────────────────

    @Test
    public void furnitureItemsAddEditDeleteWithTotalPdfAndEmail() throws Exception {
        // The total is quantity times value, summed: 2 × 150 + 1 × 80 = 380. Raising Table's value
        // to 180 gives 300 + 180 = 480.
        property("Loft Canal");
        InventaireActivity inv = (InventaireActivity) tile(R.id.btnInventaire);
        article(inv, "Séjour", "Canapé", "2", "150");
        article(inv, "Cuisine", "Table", "1", "80");
        assertEquals("2 article(s)  •  Valeur totale : " + FormatUtils.formatEuro(380), inv.resumeView.getText().toString());
        // indexOf takes the position from the activity's articles list, and clickRow uses it as
        // the list position.
        clickRow(inv, indexOf(inv, "Table"));
        pick("Modifier");
        text(ShadowDialog.getLatestDialog(), R.id.etValeur, "180");
        positive();
        assertEquals("2 article(s)  •  Valeur totale : " + FormatUtils.formatEuro(480), inv.resumeView.getText().toString());

        // With no property chosen in the spinner the PDF is refused with a toast. Selecting
        // position 1 then lets the property created above through.
        inv.findViewById(R.id.btnPdf).performClick();
        idle();
        assertEquals("Choisissez un bien pour générer l'inventaire PDF", ShadowToast.getTextOfLatestToast());
        inv.spinnerBien.setSelection(1);
        idle();
        inv.findViewById(R.id.btnPdf).performClick();
        idle();
        String pdf = pdfText(inv);
        for (String s : new String[]{"INVENTAIRE DU MOBILIER", "Canapé", "Table", FormatUtils.formatEuro(480)}) {
            assertTrue(s + " missing from the PDF", pdf.contains(s));
        }
        // A resolver for mailto: is registered so the mail action has an app to go to. The started
        // intent may be a chooser, hence the EXTRA_INTENT unwrap.
        installMailApp();
        inv.findViewById(R.id.btnEmail).performClick();
        idle();
        Intent mail = shadowOf(inv).getNextStartedActivity();
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) mail = inner;
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Inventaire du mobilier - Loft Canal"));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting Canapé leaves Table alone among the stored articles.
        clickRow(inv, indexOf(inv, "Canapé"));
        pick("Supprimer");
        positive();
        assertEquals(1, db.listInventaire(-1).size());
        assertEquals("Table", db.listInventaire(-1).get(0).designation);
    }

    @Test
    public void furnitureItemWithoutNameIsRefused() throws Exception {
        property("Loft Canal");
        InventaireActivity inv = (InventaireActivity) tile(R.id.btnInventaire);
        // An empty designation is refused with a toast and nothing is stored.
        article(inv, "Séjour", "", "2", "150");
        assertEquals("La désignation est obligatoire", ShadowToast.getTextOfLatestToast());
        assertTrue(db.listInventaire(-1).isEmpty());
    }

    @Test
    public void furniturePhotosFromCameraAndGalleryAreViewedAndDeleted() throws Exception {
        property("Loft Canal");
        InventaireActivity inv = (InventaireActivity) tile(R.id.btnInventaire);
        article(inv, "Séjour", "Canapé", "1", "150");
        clickRow(inv, 0);
        pick("📸 Photos");
        PhotosInventaireActivity photos = (PhotosInventaireActivity) TestApp.next(inv);
        photos.findViewById(R.id.btnPhoto).performClick();
        idle();
        // The camera is simulated by writing a PNG to the Uri the app passed as EXTRA_OUTPUT
        // before delivering RESULT_OK. The gallery result instead carries a temp file's Uri as its
        // data.
        Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
        try (OutputStream out = photos.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png());
        }
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        photos.findViewById(R.id.btnGalerie).performClick();
        idle();
        Intent gallery = shadowOf(photos).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("galerie", ".png");
        Files.write(picked.toPath(), png());
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // Each route stores one photo for the item, two in all.
        assertEquals(2, db.listPhotosInventaire(photos.itemId).size());
        assertTrue(photos.summaryView.getText().toString().startsWith("2 photo(s)"));
        GridView grid = photos.findViewById(R.id.grid);
        clickRow(grid, 0);
        pick("Voir en grand");
        // Viewing in full goes out through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(photos).getNextStartedActivity().getAction());
        clickRow(grid, 0);
        pick("Supprimer");
        assertEquals(1, db.listPhotosInventaire(photos.itemId).size());
        // After one delete a single photo remains, and the inventory PDF shows it under the item's
        // name.
        inv.spinnerBien.setSelection(1);
        idle();
        inv.findViewById(R.id.btnPdf).performClick();
        idle();
        assertTrue("the photo goes into the inventory PDF", pdfText(inv).contains("Photo : Canapé"));
    }

    // ── Compteurs, diagnostics, check-list, audit ───────────────────────

    @Test
    public void meterReadingsShowConsumptionAndAreEditedAndDeleted() throws Exception {
        CompteursActivity meters = (CompteursActivity) propertyMenu(property("Loft Canal"), "Compteurs");
        // The rows come newest first: the July electricity reading shows 1350 − 1200 = 150 as
        // consumption. The March gas reading has no earlier gas reading, so it shows no
        // consumption.
        reading(meters, "Électricité", "2025-01-10", "1200");
        reading(meters, "Électricité", "2025-07-10", "1350");
        reading(meters, "Gaz", "2025-03-01", "80");
        ListView list = meters.findViewById(R.id.listCpt);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(subtitle(list, 0).endsWith("conso : " + FormatUtils.formatAmount(150)));
        assertFalse(subtitle(list, 1).contains("conso"));

        clickRow(list, 0);
        pick("Modifier");
        // In the edit dialog the second EditText is the index, so 1400 − 1200 = 200.
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(1).setText("1400");
        positive();
        assertTrue(subtitle(list, 0).endsWith("conso : " + FormatUtils.formatAmount(200)));
        // Row 2 is the January electricity reading. Deleting it leaves July with nothing to
        // subtract, so its consumption disappears.
        clickRow(list, 2);
        pick("Supprimer");
        positive();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(subtitle(list, 0).contains("conso"));
    }

    @Test
    public void diagnosticsGetTheirExpiryFromTheirTypeAndAreEditedAndDeleted() throws Exception {
        DiagnosticsActivity diags = (DiagnosticsActivity) propertyMenu(property("Loft Canal"), "Diagnostics");
        // Expiry follows the type and the realisation date. The DPE of 02/05/2024 runs ten years
        // to 2034, the electrical one three years so it ended in 2023, and asbestos has no limit.
        diagnostic(diags, "DPE", "2024-05-02");
        diagnostic(diags, "Électricité", "2020-05-02");
        diagnostic(diags, "Amiante", "2020-05-02");
        ListView list = diags.findViewById(R.id.listDiag);
        assertEquals("Valide jusqu'au 02/05/2034", statusOf(list, "DPE"));
        assertEquals("EXPIRÉ depuis le 02/05/2023", statusOf(list, "Électricité"));
        assertEquals("Sans limite de validité", statusOf(list, "Amiante"));

        clickRow(list, rowOf(list, "Électricité"));
        pick("Modifier");
        // An expiry 30 days ahead is set by hand through the date field, the "Choisir une date"
        // entry of the sheet it opens, and the picker. It then reads as due for renewal.
        LocalDate soon = LocalDate.now().plusDays(30);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.etDateExp).performClick();
        idle();
        pick("Choisir une date");
        pickDate(soon.toString());
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Expire le " + FormatUtils.toFrenchDate(soon.toString()) + " — à renouveler", statusOf(list, "Électricité"));
        clickRow(list, rowOf(list, "Amiante"));
        pick("Supprimer");
        // Deleting Amiante leaves the DPE and electrical rows.
        positive();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void checklistIsSeededPerLeaseAndTicked() throws Exception {
        lease("Studio Gare", "Martin", 0);
        ChecklistActivity check = (ChecklistActivity) tile(R.id.btnChecklist);
        ListView list = check.findViewById(R.id.listCheck);
        // The list holds the entry and exit items plus two more rows.
        assertEquals(2 + ChecklistActivity.ENTRY_ITEMS.length + ChecklistActivity.EXIT_ITEMS.length, list.getAdapter().getCount());
        // Tapping an item row toggles it. The title flips between ✅ and ⬜, and the stored entry
        // item's field [1] becomes "1" while ticked.
        clickRow(list, 2);
        assertEquals("✅ Remise des clés", title(list, 2));
        assertEquals("1", db.listChecklist(db.listBaux().get(0).id, "entree").get(1)[1]);
        clickRow(list, 2);
        assertEquals("⬜ Remise des clés", title(list, 2));
        // After a tap on row 0 and a recreate, the counts are checked on screen (16 rows) and in
        // the database (14 items, 16 less the two extra rows).
        clickRow(list, 0);
        check.recreate();
        assertEquals(16, ((ListView) check.findViewById(R.id.listCheck)).getAdapter().getCount());
        assertEquals(14, db.listChecklist(db.listBaux().get(0).id, "entree").size()
                + db.listChecklist(db.listBaux().get(0).id, "sortie").size());
    }

    @Test
    public void auditListsWhatIsWrongInTheData() throws Exception {
        // A fresh app audits clean. A lease and a tenant created with only a name then give
        // exactly three findings, in the order asserted.
        AuditActivity clean = (AuditActivity) tile(R.id.btnAudit);
        assertEquals("✅ Aucun problème détecté", ((TextView) clean.findViewById(R.id.tvTitre)).getText().toString());
        lease("Studio Gare", "Martin", 0);
        Activity locataires = tile(R.id.btnLocataires);
        locataires.findViewById(R.id.fab).performClick();
        idle();
        text(ShadowDialog.getLatestDialog(), R.id.etNom, "Sansmail");
        positive();
        AuditActivity audit = (AuditActivity) tile(R.id.btnAudit);
        List<String> found = new ArrayList<>();
        for (String[] issue : audit.issues) found.add(issue[1]);
        assertEquals(List.of("1 bail(s) sans quittance ce mois-ci", "1 locataire(s) sans email", "1 bien(s) sans valeur"), found);
        // Tapping the second finding, the tenants without email, opens LocatairesActivity.
        clickRow(audit.<ListView>findViewById(R.id.listAudit), 1);
        assertEquals(LocatairesActivity.class.getName(), shadowOf(audit).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen an entry of the property menu (tap on the first property) opens. */
    private static Activity propertyMenu(BiensActivity biens, String entry) throws Exception {
        clickRow(biens, 0);
        pick(entry);
        return TestApp.next(biens);
    }

    /**
     * Fills room, designation, quantity and value in the add dialog, then confirms. An empty
     * designation makes the app answer with a toast instead.
     */
    private static void article(InventaireActivity inv, String room, String name, String qty, String value) {
        inv.findViewById(R.id.fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.etPiece, room);
        text(d, R.id.etDesignation, name);
        text(d, R.id.etQuantite, qty);
        text(d, R.id.etValeur, value);
        positive();
    }

    /**
     * Throws rather than returning a sentinel, so a missing article fails the test at once.
     */
    private static int indexOf(InventaireActivity inv, String name) {
        for (int i = 0; i < inv.articles.size(); i++) if (name.equals(inv.articles.get(i).designation)) return i;
        throw new AssertionError("no article " + name);
    }

    /**
     * No ids are used for the meter dialog's fields. The first Spinner is the type, the first
     * EditText the date, which opens a picker when tapped, and the second EditText the index.
     */
    private static void reading(CompteursActivity meters, String type, String isoDate, String index) {
        meters.findViewById(R.id.btnAjouter).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        select(views(d.getWindow().getDecorView(), Spinner.class).get(0), type);
        List<EditText> fields = views(d.getWindow().getDecorView(), EditText.class);
        fields.get(0).performClick();
        idle();
        pickDate(isoDate);
        fields.get(1).setText(index);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the type and realisation date are entered; the expiry is left for the app to fill in
     * from the type.
     */
    private static void diagnostic(DiagnosticsActivity diags, String type, String isoDate) {
        diags.findViewById(R.id.btnAjouter).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        select(d.findViewById(R.id.spType), type);
        dateOf(d, R.id.etDateReal, isoDate);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a date field of a dialog and picks the date in the picker it opens. */
    private static void dateOf(Dialog d, int id, String isoDate) {
        d.findViewById(id).performClick();
        idle();
        pickDate(isoDate);
    }

    /**
     * The picker must be the latest dialog, so callers first tap the field that opens it.
     * DatePickerDialog months are zero-based, so "2025-07-10" becomes updateDate(2025, 6, 10).
     */
    private static void pickDate(String isoDate) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] p = isoDate.split("-");
        picker.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, so its texts reflect the
     * current data.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvTitre)).getText().toString();
    }

    private static String subtitle(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvSousTitre)).getText().toString();
    }

    /**
     * Returns the first row whose title matches exactly, or fails with AssertionError.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (title.equals(title(list, i))) return i;
        throw new AssertionError("no row " + title);
    }

    private static String statusOf(ListView list, String title) {
        return subtitle(list, rowOf(list, title));
    }

    /** A phone's mail app, which answers mailto: links. */
    private static void installMailApp() {
        // Registers an activity for ACTION_SENDTO with a mailto: Uri in Robolectric's package
        // manager, so a query for mail apps finds one to hand the intent to.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

}
