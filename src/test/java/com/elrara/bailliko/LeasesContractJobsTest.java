/*
 * Drives the lease contract wizard of ContratBailActivity from a lease's detail screen, using the
 * helpers and seeded lease of LeasesJobsTest. The wizard keeps a current step (0 for the regime,
 * then 1 to 11, shown as "Étape n sur 12") and saves its fields in the lease's row of the contrat
 * table, which the tests read back column by column. Tests cover seeding from the lease, each
 * field surviving a reopen and being printed, the mobility regime, the registry pickers, and drawn
 * initials and signatures counted as images in the PDF. They also cover the signature pad, the
 * remote signature round trip over HTTP and contract deletion. Native graphics mode lets bitmaps
 * be drawn and encoded for real.
 */
package com.elrara.bailliko;

import static com.elrara.bailliko.LeasesJobsTest.clickText;
import static com.elrara.bailliko.LeasesJobsTest.db;
import static com.elrara.bailliko.LeasesJobsTest.dialog;
import static com.elrara.bailliko.LeasesJobsTest.newLease;
import static com.elrara.bailliko.LeasesJobsTest.pickDate;
import static com.elrara.bailliko.LeasesJobsTest.press;
import static com.elrara.bailliko.LeasesJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util2.PdfGenerator;
import app.util2.SignatureStorage;

/** The 12-step contract wizard, its PDF, the signatures and the remote signature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeasesContractJobsTest {

    private static ContratBailActivity wizard(long leaseId) throws Exception {
        // Goes through the lease's detail screen, then its contract button.
        BailDetailActivity file = LeasesJobsTest.detail(leaseId);
        return (ContratBailActivity) TestApp.click(file, file.findViewById(R.id.btnPdfBail));
    }

    private static void goToStep(ContratBailActivity w, int step) {
        // Moves forward only: nothing happens when the wizard is already at or past the step.
        while (w.currentStep < step) {
            w.findViewById(R.id.btnNext).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void select(Spinner s, int position) {
        // Selects by position, unlike the base class's select by value; idling lets the selection
        // listener run.
        s.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** The wizard's "Générer le PDF du contrat" file, opened through the viewer. */
    private static File contractPdf(ContratBailActivity w) throws Exception {
        goToStep(w, 11);
        // Step 11 is the last one, where the generate button sits.
        assertTrue(clickText(w.stepLayout, "Générer le PDF du contrat"));
        Intent view = shadowOf(w).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), view);
        // The viewer intent is wrapped in a chooser; its URI's last segment names the file in the
        // PDF output directory.
        Intent inner = view.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(PdfGenerator.getOutputDir(w), inner.getData().getLastPathSegment());
    }

    private static String text(File pdf) throws Exception {
        return LeasesJobsTest.pdfText(pdf);
    }

    private static int images(File pdf) throws Exception {
        int n = 0;
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            for (PDPage page : doc.getPages()) {
                // Counts the image XObjects in each page's resources, so one image used on every
                // page counts once per page.
                for (COSName name : page.getResources().getXObjectNames()) {
                    if (page.getResources().isImageXObject(name)) n++;
                }
            }
        }
        return n;
    }

    /** Draws a stroke on the signature pad and saves it. */
    private static SignatureActivity sign(Activity from, String button, File expected) throws Exception {
        // The step's button with this label starts the pad, which must be handed the file path
        // where this signature belongs.
        assertTrue(button, clickText(((ContratBailActivity) from).stepLayout, button));
        SignatureActivity pad = (SignatureActivity) TestApp.next(from);
        assertEquals(expected.getAbsolutePath(), pad.getIntent().getStringExtra("fichier"));
        draw(pad);
        pad.findViewById(R.id.btnSauver).performClick();
        // Saving with a stroke drawn finishes the pad.
        assertTrue(pad.isFinishing());
        return pad;
    }

    private static void draw(SignatureActivity pad) {
        long t = SystemClock.uptimeMillis();
        // One stroke from (20, 30) to (140, 90); all three events share one timestamp.
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 90, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 90, 0));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper so results
        // posted from other threads arrive.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static String contrat(String column, long leaseId) {
        // Null when the lease has no contrat row, as the delete test expects.
        return LeasesJobsTest.column("SELECT " + column + " FROM contrat WHERE bail_id=?", leaseId);
    }

    @Test
    public void nextAndPreviousMoveThroughTheTwelveStepsAndTheLastOneCloses() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        TextView count = w.findViewById(R.id.tvStepCount);
        // Step 0 is shown as step 1 of 12.
        assertEquals("Étape 1 sur 12", count.getText().toString());
        w.findViewById(R.id.btnNext).performClick();
        assertEquals("Étape 2 sur 12", count.getText().toString());
        assertEquals("I. Désignation des parties", ((TextView) w.findViewById(R.id.tvStepTitle)).getText().toString());
        w.findViewById(R.id.btnPrev).performClick();
        assertEquals("Étape 1 sur 12", count.getText().toString());
        // First opening: the row is seeded from the lease, the property and the tenant.
        assertTrue(contrat("log_adresse", id).startsWith("3 rue Haute"));
        assertEquals(31, Double.parseDouble(contrat("log_surface", id)), 0.001);
        assertEquals(650, Double.parseDouble(contrat("loyer", id)), 0.001);
        assertEquals(50, Double.parseDouble(contrat("charges", id)), 0.001);
        assertEquals(650, Double.parseDouble(contrat("depot", id)), 0.001);
        assertEquals("2025-01-01", contrat("date_effet", id));
        assertEquals("T2 2024", contrat("revision_irl", id));
        assertEquals("le 5 de chaque mois", contrat("pay_date", id));
        assertEquals("Léa Martin - Tél : 0601020304 - Email : lea@exemple.fr", contrat("locataires", id));
        goToStep(w, 11);
        // On the last step the next button becomes the finish button; pressing it saves and
        // closes.
        assertEquals("✓ Terminer", ((TextView) w.findViewById(R.id.btnNext)).getText().toString());
        w.findViewById(R.id.btnNext).performClick();
        assertTrue(w.isFinishing());
        assertEquals("Contrat enregistré", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every field of steps 1 to 11 gets its own value: the values come back on a fresh wizard
     * (so each lands in the contrat column its step reads), and the PDF prints every text field.
     */
    @Test
    public void eachStepFieldIsSavedUnderItsColumnAndPrinted() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        List<String> typed = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (int step = 1; step <= 11; step++) {
            goToStep(w, step);
            // k counts every child of the step, fields or not, so each value is unique: step 5's
            // child at index 1 gets 501 if numeric, "S5F1" if text.
            int k = 0;
            for (int i = 0; i < w.stepLayout.getChildCount(); i++, k++) {
                View v = w.stepLayout.getChildAt(i);
                if (v instanceof EditText && v.isFocusable()) {
                    // Masks the input type's class bits (0xf) to tell number fields from text
                    // fields.
                    boolean number = (((EditText) v).getInputType() & 0xf) == android.text.InputType.TYPE_CLASS_NUMBER;
                    String value = number ? String.valueOf(step * 100 + k) : "S" + step + "F" + k;
                    ((EditText) v).setText(value);
                    if (!number) words.add(value);
                } else if (v instanceof EditText) {
                    v.performClick();
                    pickDate(2026, step, 10 + k);
                } else if (v instanceof Spinner && !((Spinner) v).getItemAtPosition(0).toString().startsWith("—")) {
                    select((Spinner) v, ((Spinner) v).getCount() - 1);
                } else if (v instanceof RadioGroup) {
                    ((RadioButton) ((RadioGroup) v).getChildAt(((RadioGroup) v).getChildCount() - 1)).setChecked(true);
                } else if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(true);
                }
            }
            // A snapshot of each step, compared after reopening.
            typed.add(state(w.stepLayout));
        }
        goToStep(w, 11);
        // Finishing saves the contract, and a new wizard must then show every step as it was left.
        w.findViewById(R.id.btnNext).performClick();
        assertTrue(w.isFinishing());

        ContratBailActivity again = wizard(id);
        for (int step = 1; step <= 11; step++) {
            goToStep(again, step);
            assertEquals("step " + step, typed.get(step - 1), state(again.stepLayout));
        }
        assertEquals("the registry choices keep the regime", "vide", contrat("type_contrat", id));
        // 501 is step 5's numeric field at index 1; the 801 deposit below is step 8's at index 1.
        assertEquals(501, Double.parseDouble(contrat("loyer", id)), 0.001);
        String pdf = text(contractPdf(again));
        for (String word : words) assertTrue(word + " missing from the contract PDF", pdf.contains(word));
        assertTrue(pdf, pdf.contains("Montant mensuel hors charges : 501,00") && pdf.contains("Dépôt de garantie : 801,00"));
        assertTrue(pdf, pdf.contains("[X] Personne morale") && pdf.contains("prend effet le 11/04/2026"));
        // The deposit amount and its payment date, step 11's date at index 3, also go to
        // depots_garantie.
        assertEquals("the contract's deposit goes to the deposit account", 801,
                Double.parseDouble(LeasesJobsTest.column("SELECT montant_initial FROM depots_garantie WHERE bail_id=?", id)), 0.001);
        assertEquals("2026-11-13", LeasesJobsTest.column("SELECT date_versement FROM depots_garantie WHERE bail_id=?", id));
    }

    /** What each step shows: texts, selections, checked boxes, one per line. */
    private static String state(ViewGroup step) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < step.getChildCount(); i++) {
            View v = step.getChildAt(i);
            // Each recognised view adds one line: EditText text, spinner position, one x or - per
            // radio button, checkbox true or false; other views add nothing.
            if (v instanceof EditText) sb.append(((EditText) v).getText()).append('\n');
            else if (v instanceof Spinner) sb.append(((Spinner) v).getSelectedItemPosition()).append('\n');
            else if (v instanceof RadioGroup) {
                for (int j = 0; j < ((RadioGroup) v).getChildCount(); j++) sb.append(((RadioButton) ((RadioGroup) v).getChildAt(j)).isChecked() ? 'x' : '-');
                sb.append('\n');
            } else if (v instanceof CheckBox) sb.append(((CheckBox) v).isChecked()).append('\n');
        }
        return sb.toString();
    }

    /** The regime chosen in step 0 goes back to the lease and decides the duration and deposit steps and the PDF. */
    @Test
    public void mobilityRegimeAsksForMonthsAndPrintsNoDeposit() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        RadioGroup regimes = null;
        for (int i = 0; i < w.stepLayout.getChildCount(); i++) {
            // Keeps the last RadioGroup found on step 0.
            if (w.stepLayout.getChildAt(i) instanceof RadioGroup) regimes = (RadioGroup) w.stepLayout.getChildAt(i);
        }
        ((RadioButton) regimes.getChildAt(2)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals("mobilite", contrat("type_contrat", id));
        assertEquals("Bail mobilité", db().findBail(id).legalRegime);
        goToStep(w, 4);
        String step4 = LeasesJobsTest.texts(w.stepLayout);
        assertTrue(step4, step4.contains("Durée en mois (1 à 10)"));
        EditText months = null;
        for (int i = 0; i < w.stepLayout.getChildCount(); i++) {
            View v = w.stepLayout.getChildAt(i);
            // The first focusable field on step 4 is the month count.
            if (v instanceof EditText && v.isFocusable() && months == null) months = (EditText) v;
        }
        months.setText("9");
        goToStep(w, 8);
        // A mobility contract has no deposit field on step 8.
        assertFalse(LeasesJobsTest.texts(w.stepLayout).contains("Dépôt de garantie (€)"));
        assertEquals(9, Integer.parseInt(contrat("duree_mois", id)));
        String pdf = text(contractPdf(w));
        // The 9-month term from the lease's start gives the end date printed.
        assertTrue(pdf, pdf.contains("Bail mobilité") && pdf.contains("durée ferme de 9 mois (soit jusqu'au 30/09/2025)"));
        assertTrue(pdf, pdf.contains("Dépôt de garantie : aucun"));
    }

    @Test
    public void registrySpinnersFillTheLandlordGuarantorAndTenants() throws Exception {
        long id = newLease(0);
        BailleursActivity landlords = TestApp.open(BailleursActivity.class, new Intent());
        landlords.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        type(d, R.id.etNom, "SCI Les Tilleuls");
        type(d, R.id.etAdresse, "1 place Bellecour, Lyon");
        type(d, R.id.etEmail, "sci@tilleuls.fr");
        type(d, R.id.etTel, "0478000000");
        press(d, AlertDialog.BUTTON_POSITIVE);
        BailDetailActivity file = LeasesJobsTest.detail(id);
        // Guarantors are reached from the lease's detail screen.
        GarantsActivity guarantors = (GarantsActivity) TestApp.click(file, file.findViewById(R.id.btnGarants));
        guarantors.findViewById(R.id.fab).performClick();
        d = dialog();
        type(d, R.id.etNom, "Paul Martin");
        type(d, R.id.etAdresse, "9 rue Basse, Nantes");
        type(d, R.id.etTel, "0700000000");
        press(d, AlertDialog.BUTTON_POSITIVE);
        LocatairesActivity tenants = TestApp.open(LocatairesActivity.class, new Intent());
        tenants.findViewById(R.id.fab).performClick();
        d = dialog();
        type(d, R.id.etNom, "Durand");
        type(d, R.id.etPrenom, "Hugo");
        type(d, R.id.etTel, "0611111111");
        press(d, AlertDialog.BUTTON_POSITIVE);

        ContratBailActivity w = wizard(id);
        goToStep(w, 1);
        // For each name, the first spinner on step 1 that lists it takes that choice, and position
        // 0 is never picked; setting i to the child count ends the scan after the first match.
        for (String picked : new String[] {"SCI Les Tilleuls", "Paul Martin", "Hugo Durand"}) {
            for (int i = 0; i < w.stepLayout.getChildCount(); i++) {
                View v = w.stepLayout.getChildAt(i);
                if (!(v instanceof Spinner)) continue;
                Spinner s = (Spinner) v;
                for (int p = 1; p < s.getCount(); p++) {
                    if (s.getItemAtPosition(p).toString().equals(picked)) {
                        select(s, p);
                        i = w.stepLayout.getChildCount();
                        break;
                    }
                }
            }
        }
        assertEquals("SCI Les Tilleuls", contrat("b_nom", id));
        assertEquals("Personne morale", contrat("b_qualite", id));
        assertEquals("SCI Les Tilleuls", contrat("b_denomination", id));
        assertEquals("1 place Bellecour, Lyon", contrat("b_adresse", id));
        assertEquals("sci@tilleuls.fr", contrat("b_email", id));
        assertEquals("0478000000", contrat("b_tel", id));
        assertTrue(contrat("garant_nom", id), contrat("garant_nom", id).startsWith("Paul Martin")
                && contrat("garant_nom", id).contains("9 rue Basse, Nantes - Tél : 0700000000"));
        // The picked tenant is added on a new line after the lease's own tenant.
        assertEquals("Léa Martin - Tél : 0601020304 - Email : lea@exemple.fr\nHugo Durand - Tél : 0611111111",
                contrat("locataires", id));
    }

    @Test
    public void initialsAndBothSignaturesGoFromTheSignatureScreenIntoThePdf() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        File unsigned = contractPdf(w);
        // Without signatures, the PDF has no images.
        assertEquals(0, images(unsigned));
        assertTrue(text(unsigned).contains("Léa Martin"));
        Context ctx = RuntimeEnvironment.getApplication();
        long tenantId = db().findBail(id).tenantId;
        // Initials and the landlord signature are stored per lease, the tenant's signature per
        // tenant.
        sign(w, "Parapher le contrat (initiales)", SignatureStorage.getLeaseInitialFile(ctx, id));
        sign(w, "Signer : le bailleur", SignatureStorage.getLeaseSignatureFile(ctx, id));
        sign(w, "Signer : le locataire", SignatureStorage.getTenantSignatureFile(ctx, tenantId));
        // A fresh wizard shows the signature statuses on the last step.
        w = wizard(id);
        goToStep(w, 11);
        String shown = state(w.stepLayout) + LeasesJobsTest.texts(w.stepLayout);
        assertTrue(shown, shown.contains("Paraphe : FAIT") && shown.contains("Signature bailleur du contrat : FAITE")
                && shown.contains("Signature locataire : FAITE"));
        File signed = contractPdf(w);
        // The newest "bail" document for the lease must point to this PDF.
        assertEquals("listed among the documents", signed.getAbsolutePath(),
                LeasesJobsTest.column("SELECT chemin FROM documents WHERE type='bail' AND ref_id=? ORDER BY id DESC", id));
        int pages;
        try (PDDocument doc = Loader.loadPDF(signed)) {
            pages = doc.getNumberOfPages();
        }
        // Initials on each page plus the two signatures: a 3-page contract holds 5 images.
        assertEquals("initials on each page and the two signatures", pages + 2, images(signed));
    }

    @Test
    public void signatureScreenDrawsClearsSavesDeletesAndCancels() throws Exception {
        TestApp.launch();
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "test_signature.png");
        Intent extras = new Intent().putExtra("titre", "Signature du bailleur").putExtra("fichier", png.getAbsolutePath());
        SignatureActivity pad = TestApp.open(SignatureActivity.class, extras);
        assertEquals("Signature du bailleur", ((TextView) pad.findViewById(R.id.tvTitre)).getText().toString());
        // Nothing is saved at this path yet, so there is nothing to delete.
        assertEquals(View.GONE, pad.findViewById(R.id.btnSupprimer).getVisibility());
        // Saving an empty pad only shows a hint.
        pad.findViewById(R.id.btnSauver).performClick();
        assertEquals("Dessinez votre signature au doigt", ShadowToast.getTextOfLatestToast());
        draw(pad);
        pad.findViewById(R.id.btnEffacer).performClick();
        assertFalse(pad.sigView.isDrawing);
        draw(pad);
        pad.findViewById(R.id.btnSauver).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertNotNull("a PNG is written", BitmapFactory.decodeFile(png.getAbsolutePath()));
        pad = TestApp.open(SignatureActivity.class, extras);
        // Reopening with the file present shows it behind the pad.
        assertNotNull("the saved signature shows faintly behind the pad", pad.sigView.background);
        pad.findViewById(R.id.btnAnnuler).performClick();
        // Cancel closes without touching the file.
        assertTrue(pad.isFinishing() && png.exists());
        pad = TestApp.open(SignatureActivity.class, extras);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.btnSupprimer).getVisibility());
        pad.findViewById(R.id.btnSupprimer).performClick();
        // Delete asks for confirmation, then removes the file and closes the pad.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(png.exists());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void remoteSignatureSendsTheContractThenFetchesTheTenantSignature() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        goToStep(w, 11);
        assertTrue(clickText(w.stepLayout, "📤 Envoyer au locataire pour signature à distance"));
        android.content.SharedPreferences sign = w.getSharedPreferences("bailliko_sign", Context.MODE_PRIVATE);
        // The upload completes asynchronously; the token appears in these preferences once it has.
        await(() -> sign.contains("token_" + id));
        String token = sign.getString("token_" + id, null);
        String link = sign.getString("lien_" + id, null);
        assertTrue(link, link.startsWith(System.getProperty("bailliko.server") + "/sign/") && link.contains(token));
        // Read as ISO-8859-1 so each byte maps to one character; a PDF starts with %PDF.
        assertTrue("the link serves the uploaded contract", new String(get(link), "ISO-8859-1").startsWith("%PDF"));
        AlertDialog linkDialog = dialog();
        View box = linkDialog.getWindow().getDecorView();
        assertTrue(LeasesJobsTest.texts((ViewGroup) box).contains(link));
        clickText(box, "✉️ Envoyer par e-mail à lea@exemple.fr");
        // The mail intent, unwrapped from its chooser, addresses the tenant and carries the link.
        Intent mail = ((Intent) shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("lea@exemple.fr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        clickText(box, "📤 Partager le lien (SMS, WhatsApp…)");
        Intent share = ((Intent) shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        clickText(box, "📋 Copier le lien");
        ClipboardManager clip = (ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(clickText(w.stepLayout, "🔗 Revoir / repartager le lien"));
        assertEquals("Lien de signature", shadowOf(dialog()).getTitle().toString());

        assertTrue(clickText(w.stepLayout, "📥 Récupérer la signature du locataire"));
        // Before any upload, the server has no signature to return.
        await(() -> "Le locataire n'a pas encore signé".equals(ShadowToast.getTextOfLatestToast()));
        byte[] png = pngOfAStroke();
        // Posts as the signing page would, so the next fetch has a signature to save.
        postSignature(link, token, png);
        assertTrue(clickText(w.stepLayout, "📥 Récupérer la signature du locataire"));
        await(() -> "Signature + paraphe du locataire reçus ✓".equals(ShadowToast.getTextOfLatestToast()));
        long tenantId = db().findBail(id).tenantId;
        Context ctx = RuntimeEnvironment.getApplication();
        // The tenant signature is stored byte for byte, and the inventory initial file exists as
        // well.
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(SignatureStorage.getTenantSignatureFile(ctx, tenantId).toPath())));
        assertTrue(SignatureStorage.getInventoryInitialFile(ctx, tenantId).exists());
        assertTrue(LeasesJobsTest.texts(w.stepLayout).contains("Signature locataire : FAITE"));
    }

    private static byte[] pngOfAStroke() {
        // A 60 by 20 bitmap with one diagonal line, compressed to PNG; the quality value has no
        // effect on PNG.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(60, 20, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(bm).drawLine(0, 0, 60, 20, new android.graphics.Paint());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A plain GET; the body bytes are returned as they come.
        return c.getInputStream().readAllBytes();
    }

    /** What the signing page does once the tenant has signed: posts the signature and initials. */
    private static void postSignature(String link, String token, byte[] png) throws Exception {
        // Posts to the link without its query string; the link must contain '?', or substring gets
        // -1 and throws.
        HttpURLConnection c = (HttpURLConnection) new URL(link.substring(0, link.indexOf('?'))).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream os = c.getOutputStream()) {
            // Multipart body with boundary XX: an action field, the token, then the same PNG as
            // both signature and initials, and finally the closing boundary.
            os.write(("--XX\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nsigner\r\n"
                    + "--XX\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n").getBytes("UTF-8"));
            for (String part : new String[] {"signature", "paraphe"}) {
                os.write(("--XX\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + part
                        + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                os.write(png);
                os.write("\r\n".getBytes("UTF-8"));
            }
            os.write("--XX--\r\n".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void deleteContractRemovesItsRowAndItsSignatures() throws Exception {
        long id = newLease(0);
        ContratBailActivity w = wizard(id);
        goToStep(w, 11);
        // One signature, so the delete also has a file to remove.
        sign(w, "Signer : le bailleur", SignatureStorage.getLeaseSignatureFile(w, id));
        assertNotNull(contrat("id", id));
        assertTrue(clickText(w.stepLayout, "Supprimer ce contrat"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Row gone, signature file gone, wizard closing.
        assertNull(contrat("id", id));
        assertFalse(SignatureStorage.getLeaseSignatureFile(w, id).exists());
        assertTrue(w.isFinishing());
    }
}
