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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.db.BailDatabase;
import app.util2.FormatUtils;
import app.util2.SignatureStorage;
import app.model.Contact;
import app.model.EdlDetail;
import app.model.EtatLieux;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.time.LocalDate;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/** Check-in/out inventories, furniture, meters, diagnostics, check-lists and the audit, from the start. */
@RunWith(RobolectricTestRunner.class)
public class InventoriesJobsTest {

    private MainActivity main;
    private BailDatabase db;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the folders of the first app it served; each test's app has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "classique").commit();
        main = TestApp.launch();
        db = new BailDatabase(main);
    }

    // ── États des lieux ─────────────────────────────────────────────────

    @Test
    public void edlListCreatesOpensMakesPdfAndDeletes() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        EtatLieuxActivity wizard = newEdl(list, "Sortie");
        assertEquals("sortie", wizard.currentEdl.type);
        next(wizard);
        field(wizard, 0).setText("1234");
        wizard.onBackPressed();
        list.reload();
        assertEquals(1, list.edls.size());
        assertEquals("1234", list.edls.get(0).coldWaterMeter);

        clickRow(list, 0);
        EtatLieuxActivity opened = (EtatLieuxActivity) TestApp.next(list);
        assertEquals(list.edls.get(0).id, opened.currentEdl.id);

        longClickRow(list, 0);
        pick("Générer le PDF");
        assertTrue(pdfText(list).contains("ÉTAT DES LIEUX DE SORTIE"));

        longClickRow(list, 0);
        pick("Modifier");
        assertEquals(EtatLieuxActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        longClickRow(list, 0);
        pick("Supprimer");
        positive();
        assertEquals(0, list.edls.size());
        assertTrue(db.listEtatsLieux(db.listBaux().get(0).startDate).isEmpty());
    }

    @Test
    public void newEdlWithoutLeaseAsksForOne() throws Exception {
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        list.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("Créez d'abord un bail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wizardStepsGoToTheirFieldsAndThePdf() throws Exception {
        lease("T2 Parc", "Durand", 1);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        EtatLieuxActivity w = newEdl(list, "Entrée");
        assertEquals("Informations générales", w.stepTitle.getText().toString());
        field(w, 0).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 2, 14);
        positive();
        assertEquals("2026-03-14", w.currentEdl.date);

        next(w);
        String[] meters = {"1001", "2002", "3003", "4004", "EL-55", "6006", "GZ-77"};
        for (int i = 0; i < meters.length; i++) field(w, i).setText(meters[i]);
        next(w);
        List<Spinner> energy = views(w.stepLayout, Spinner.class);
        select(energy.get(0), "Pompe à chaleur");
        select(energy.get(1), "Ballon électrique");
        select(energy.get(2), "Mixte");
        field(w, 0).setText("Chaudière de 2020");
        next(w);
        button(w.stepLayout, "+ Chambre").performClick();
        idle();
        assertTrue(w.customRoomMap.containsKey("Chambre 4"));

        goTo(w, "Clés et accès");
        views(card(w, "Logement"), EditText.class).get(0).setText("3");
        goTo(w, "Séjour");
        button(w.stepLayout, "Tout « Bon état »").performClick();
        idle();
        View wall = card(w, "Mur");
        select(views(wall, Spinner.class).get(0), "Dégradé");
        views(wall, EditText.class).get(0).setText("Trou au-dessus du canapé");
        button(wall, "☑ Choisir").performClick();
        idle();
        pick("Parquet");
        positive();
        View heater = card(w, "Radiateur");
        select(views(heater, Spinner.class).get(1), "Ne fonctionne pas");
        goTo(w, "Chambre 4");
        views(card(w, "Sol"), EditText.class).get(0).setText("Moquette tachée");
        goTo(w, "Commentaires par pièce");
        String[] comments = {"Séjour lumineux", "Cuisine propre", "Chambre calme", "Bain détartré",
                "WC neufs", "Balcon fleuri", "Logement remis propre"};
        for (int i = 0; i < comments.length; i++) field(w, i).setText(comments[i]);
        goTo(w, "Signatures");
        sign(w, "✍ Signer", 0);
        sign(w, "✍ Signer", 0);
        sign(w, "Parapher", 0);
        sign(w, "Parapher", 0);
        assertEquals(2, views(w.stepLayout, TextView.class).stream().filter(t -> "✓ Signée".contentEquals(t.getText())).count());
        assertEquals(2, views(w.stepLayout, TextView.class).stream().filter(t -> t.getText().toString().endsWith(": FAIT")).count());
        goTo(w, "Terminé !");
        assertEquals(InventaireActivity.class, TestApp.click(w, button(w.stepLayout, "🪑 Inventaire du mobilier")).getClass());
        button(w.stepLayout, "📄 Générer le PDF").performClick();
        idle();
        String pdf = pdfText(w);
        w.prevButton.performClick();
        idle();
        button(w.stepLayout, "🗑").performClick();
        idle();
        assertFalse(SignatureStorage.getInventorySignatureFile(w, w.currentEdl.id).exists());
        assertEquals("✗ Non signée", views(w.stepLayout, TextView.class).get(2).getText().toString());

        EtatLieux saved = db.listEtatsLieux(w.currentEdl.bailId).get(0);
        assertEquals("2026-03-14", saved.date);
        assertEquals("1001 2002 3003 4004 EL-55 6006 GZ-77", String.join(" ", saved.coldWaterMeter, saved.hotWaterMeter,
                saved.electricityPeakMeter, saved.electricityOffPeakMeter, saved.electricityMeterNumber, saved.gasMeter,
                saved.gasMeterNumber));
        assertEquals("Chauffage : Pompe à chaleur\nEau chaude : Ballon électrique\nCuisson : Mixte\nPrécisions : Chaudière de 2020",
                saved.energyInfo);
        assertEquals(String.join("|", comments), String.join("|", saved.livingRoomComment, saved.kitchenComment,
                saved.bedroomComment, saved.bathroomComment, saved.wcComment, saved.outdoorComment, saved.generalObservations));
        EdlDetail mur = detail(saved.id, "Séjour", "Mur");
        assertEquals("Dégradé|Parquet|Trou au-dessus du canapé", mur.state + "|" + mur.material + "|" + mur.description);
        assertEquals("Bon état|Ne fonctionne pas", detail(saved.id, "Séjour", "Radiateur").state + "|"
                + detail(saved.id, "Séjour", "Radiateur").functioning);
        assertEquals("3", detail(saved.id, "Clés et accès", "Logement").keyCount);
        for (String s : new String[]{"ÉTAT DES LIEUX D'ENTRÉE", "14/03/2026", "Jeanne Durand", "1001", "2002", "3003", "4004",
                "EL-55", "6006", "GZ-77", "autre : Pompe à chaleur", "Cuisson : Mixte", "Chaudière de 2020", "Trou au-dessus du canapé",
                "Parquet", "Ne fonctionne pas", "CHAMBRE 4", "Moquette tachée", "Séjour lumineux", "Cuisine propre",
                "Chambre calme", "Bain détartré", "WC neufs", "Balcon fleuri", "Logement remis propre", "À NOTER",
                "ANNEXE — INVENTAIRE ET ÉTAT DU MOBILIER"}) {
            assertTrue(s + " missing from the PDF", pdf.contains(s));
        }
    }

    @Test
    public void wizardKeepsItsRecordAndStepAcrossARestart() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        ActivityController<EtatLieuxActivity> c = Robolectric.buildActivity(EtatLieuxActivity.class,
                newEdlIntent(list, "Entrée")).setup();
        next(c.get());
        field(c.get(), 0).setText("555");
        next(c.get());
        long id = c.get().currentEdl.id;
        c.recreate();
        idle();
        assertEquals(id, c.get().currentEdl.id);
        assertEquals("Informations énergétiques", c.get().stepTitle.getText().toString());
        c.get().prevButton.performClick();
        idle();
        assertEquals("555", field(c.get(), 0).getText().toString());
        assertEquals(1, db.listEtatsLieux(db.listBaux().get(0).startDate).size());
    }

    @Test
    public void roomPhotosComeFromTheCameraAndTheGallery() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EtatLieuxActivity w = newEdl((EdlListActivity) tile(R.id.btnEdl), "Entrée");
        goTo(w, "Cuisine");
        button(w.stepLayout, "📷 Photo").performClick();
        idle();
        Intent camera = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = w.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png());
        }
        shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
        button(w.stepLayout, "🖼 Galerie").performClick();
        idle();
        Intent gallery = shadowOf(w).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("galerie", ".png");
        Files.write(picked.toPath(), png());
        shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        List<Contact> photos = db.listPhotosEdl(w.currentEdl.id);
        assertEquals(2, photos.size());
        assertEquals("Cuisine", photos.get(1).name);
        assertTrue(new File(photos.get(1).phone).length() > 0);
        assertEquals("2 photo(s)", w.photoCount.getText().toString());

        w.photoLayout.getChildAt(0).performClick();
        idle();
        pick("Voir");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(w).getNextStartedActivity().getAction());
        w.photoLayout.getChildAt(0).performClick();
        idle();
        pick("Supprimer");
        assertEquals(1, db.listPhotosEdl(w.currentEdl.id).size());
        assertEquals("1 photo(s)", w.photoCount.getText().toString());
    }

    @Test
    public void dictationFillsTheCommentItWasStartedFor() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EtatLieuxActivity w = newEdl((EdlListActivity) tile(R.id.btnEdl), "Entrée");
        goTo(w, "Commentaires par pièce");
        button(w.stepLayout, "🎤").performClick();
        idle();
        assertEquals("Reconnaissance vocale indisponible sur cet appareil", ShadowToast.getTextOfLatestToast());
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(w.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
        button(w.stepLayout, "🎤").performClick();
        idle();
        Intent asked = shadowOf(w).getNextStartedActivityForResult().intent;
        ArrayList<String> heard = new ArrayList<>(List.of("  fenêtre fêlée  "));
        shadowOf(w).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        AlertDialog dictated = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = views(dictated.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("fenêtre fêlée", editor.getText().toString());
        dictated.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(dictated.isShowing());
        assertEquals("", editor.getText().toString());
        editor.setText("Fenêtre du séjour fêlée");
        positive();
        assertEquals("Fenêtre du séjour fêlée", field(w, 0).getText().toString());
        assertEquals("Fenêtre du séjour fêlée", w.currentEdl.livingRoomComment);
    }

    @Test
    public void roomManagerAddsRenamesAndRemovesRoomsAndElements() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EtatLieuxActivity w = newEdl((EdlListActivity) tile(R.id.btnEdl), "Entrée");
        goTo(w, "Pièces du logement");
        button(w.stepLayout, "+ Autre pièce nommée").performClick();
        idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Bureau");
        positive();
        button(w.stepLayout, "+ Garage").performClick();
        idle();
        assertEquals(List.of("Bureau", "Garage 1"), List.copyOf(new java.util.TreeSet<>(w.customRoomMap.keySet())));
        button(roomRow(w, "Bureau"), "✎").performClick();
        idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Atelier");
        positive();
        button(roomRow(w, "Garage 1"), "✕").performClick();
        idle();
        positive();
        assertEquals(List.of("Atelier"), List.copyOf(w.customRoomMap.keySet()));
        assertEquals(1, db.listPiecesPerso(w.currentEdl.id).size());

        goTo(w, "Atelier");
        button(w.stepLayout, "+ Élément").performClick();
        idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Établi");
        positive();
        select(views(card(w, "Établi"), Spinner.class).get(0), "État d'usage");
        next(w);
        assertEquals("État d'usage", detail(w.currentEdl.id, "Atelier", "Établi").state);
        w.prevButton.performClick();
        idle();
        card(w, "Établi").performLongClick();
        idle();
        positive();
        next(w);
        assertTrue(db.listEdlDetails(w.currentEdl.id).isEmpty());
    }

    @Test
    public void wizardRulesOnTypeEmptyDetailsEnergyAndEmptyRecords() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        EtatLieuxActivity w = newEdl(list, "Entrée");
        views(w.stepLayout, RadioButton.class).get(1).performClick();
        assertEquals("État des lieux de sortie", w.getTitle().toString());
        goTo(w, "Informations énergétiques");
        select(views(w.stepLayout, Spinner.class).get(0), "Collectif");
        field(w, 0).setText("Chaudière\nrévisée");
        goTo(w, "Entrée");
        View wall = card(w, "Mur");
        select(views(wall, Spinner.class).get(0), "Bon état");
        next(w);
        w.prevButton.performClick();
        idle();
        select(views(card(w, "Mur"), Spinner.class).get(0), "Non renseigné");
        next(w);
        assertTrue("an emptied element leaves no row", db.listEdlDetails(w.currentEdl.id).isEmpty());
        w.finish();

        EtatLieux saved = db.listEtatsLieux(w.currentEdl.bailId).get(0);
        assertEquals("sortie", saved.type);
        EtatLieuxActivity again = TestApp.open(EtatLieuxActivity.class, new Intent()
                .putExtra("bail_id", saved.bailId).putExtra("type", saved.type).putExtra("edl_id", saved.id));
        goTo(again, "Informations énergétiques");
        assertEquals("Collectif", views(again.stepLayout, Spinner.class).get(0).getSelectedItem());
        assertEquals("Chaudière\nrévisée", field(again, 0).getText().toString());
        goTo(again, "Terminé !");
        button(again.stepLayout, "📤 Partager le PDF").performClick();
        idle();
        String pdf = pdfText(again);
        assertTrue(pdf.contains("ÉTAT DES LIEUX DE SORTIE") && pdf.contains("Chaudière"));
        assertFalse("the notice on changes is for an entry only", pdf.contains("À NOTER"));

        EtatLieuxActivity empty = newEdl(list, "Entrée");
        empty.onBackPressed();
        assertEquals(1, db.listEtatsLieux(saved.bailId).size());
    }

    // ── Inventaire du mobilier ──────────────────────────────────────────

    @Test
    public void furnitureItemsAddEditDeleteWithTotalPdfAndEmail() throws Exception {
        property("Loft Canal");
        InventaireActivity inv = (InventaireActivity) tile(R.id.btnInventaire);
        article(inv, "Séjour", "Canapé", "2", "150");
        article(inv, "Cuisine", "Table", "1", "80");
        assertEquals("2 article(s)  •  Valeur totale : " + FormatUtils.formatEuro(380), inv.resumeView.getText().toString());
        clickRow(inv, indexOf(inv, "Table"));
        pick("Modifier");
        text(ShadowDialog.getLatestDialog(), R.id.etValeur, "180");
        positive();
        assertEquals("2 article(s)  •  Valeur totale : " + FormatUtils.formatEuro(480), inv.resumeView.getText().toString());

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
        installMailApp();
        inv.findViewById(R.id.btnEmail).performClick();
        idle();
        Intent mail = shadowOf(inv).getNextStartedActivity();
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) mail = inner;
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Inventaire du mobilier - Loft Canal"));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

        clickRow(inv, indexOf(inv, "Canapé"));
        pick("Supprimer");
        positive();
        assertEquals(1, db.listInventaire(-1).size());
        assertEquals("Table", db.listInventaire(-1).get(0).insurer);
    }

    @Test
    public void furnitureItemWithoutNameIsRefused() throws Exception {
        property("Loft Canal");
        InventaireActivity inv = (InventaireActivity) tile(R.id.btnInventaire);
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
        assertEquals(2, db.listPhotosInventaire(photos.itemId).size());
        assertTrue(photos.summaryView.getText().toString().startsWith("2 photo(s)"));
        GridView grid = photos.findViewById(R.id.grid);
        clickRow(grid, 0);
        pick("Voir en grand");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(photos).getNextStartedActivity().getAction());
        clickRow(grid, 0);
        pick("Supprimer");
        assertEquals(1, db.listPhotosInventaire(photos.itemId).size());
    }

    // ── Compteurs, diagnostics, check-list, audit ───────────────────────

    @Test
    public void meterReadingsShowConsumptionAndAreEditedAndDeleted() throws Exception {
        CompteursActivity meters = (CompteursActivity) propertyMenu(property("Loft Canal"), "Compteurs");
        reading(meters, "Électricité", "2025-01-10", "1200");
        reading(meters, "Électricité", "2025-07-10", "1350");
        reading(meters, "Gaz", "2025-03-01", "80");
        ListView list = meters.findViewById(R.id.listCpt);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(subtitle(list, 0).endsWith("conso : " + FormatUtils.formatAmount(150)));
        assertFalse(subtitle(list, 1).contains("conso"));

        clickRow(list, 0);
        pick("Modifier");
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(1).setText("1400");
        positive();
        assertTrue(subtitle(list, 0).endsWith("conso : " + FormatUtils.formatAmount(200)));
        clickRow(list, 2);
        pick("Supprimer");
        positive();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(subtitle(list, 0).contains("conso"));
    }

    @Test
    public void diagnosticsGetTheirExpiryFromTheirTypeAndAreEditedAndDeleted() throws Exception {
        DiagnosticsActivity diags = (DiagnosticsActivity) propertyMenu(property("Loft Canal"), "Diagnostics");
        diagnostic(diags, "DPE", "2024-05-02");
        diagnostic(diags, "Électricité", "2020-05-02");
        diagnostic(diags, "Amiante", "2020-05-02");
        ListView list = diags.findViewById(R.id.listDiag);
        assertEquals("Valide jusqu'au 02/05/2034", statusOf(list, "DPE"));
        assertEquals("EXPIRÉ depuis le 02/05/2023", statusOf(list, "Électricité"));
        assertEquals("Sans limite de validité", statusOf(list, "Amiante"));

        clickRow(list, rowOf(list, "Électricité"));
        pick("Modifier");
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
        positive();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void checklistIsSeededPerLeaseAndTicked() throws Exception {
        lease("Studio Gare", "Martin", 0);
        ChecklistActivity check = (ChecklistActivity) tile(R.id.btnChecklist);
        ListView list = check.findViewById(R.id.listCheck);
        assertEquals(2 + ChecklistActivity.ENTRY_ITEMS.length + ChecklistActivity.EXIT_ITEMS.length, list.getAdapter().getCount());
        clickRow(list, 2);
        assertEquals("✅ Remise des clés", title(list, 2));
        assertEquals("1", db.listChecklist(db.listBaux().get(0).startDate, "entree").get(1)[1]);
        clickRow(list, 2);
        assertEquals("⬜ Remise des clés", title(list, 2));
        clickRow(list, 0);
        check.recreate();
        assertEquals(16, ((ListView) check.findViewById(R.id.listCheck)).getAdapter().getCount());
        assertEquals(14, db.listChecklist(db.listBaux().get(0).startDate, "entree").size()
                + db.listChecklist(db.listBaux().get(0).startDate, "sortie").size());
    }

    @Test
    public void auditListsWhatIsWrongInTheData() throws Exception {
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
        clickRow(audit.<ListView>findViewById(R.id.listAudit), 1);
        assertEquals(LocatairesActivity.class.getName(), shadowOf(audit).getNextStartedActivity().getComponent().getClassName());
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private Activity tile(int id) throws Exception {
        return TestApp.click(main, main.findViewById(id));
    }

    /** A property entered on the properties screen; that screen. */
    private BiensActivity property(String name) throws Exception {
        BiensActivity biens = (BiensActivity) tile(R.id.btnBiens);
        biens.findViewById(R.id.fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.etNom, name);
        text(d, R.id.etAdresse, "3 rue Neuve");
        text(d, R.id.etCp, "69001");
        text(d, R.id.etVille, "Lyon");
        text(d, R.id.etLoyer, "700");
        positive();
        return biens;
    }

    /** The screen an entry of the property menu (tap on the first property) opens. */
    private static Activity propertyMenu(BiensActivity biens, String entry) throws Exception {
        clickRow(biens, 0);
        pick(entry);
        return TestApp.next(biens);
    }

    /** A property, a tenant and a lease of the given type (BailEditActivity.BAIL_TYPES), entered on their screens. */
    private void lease(String property, String tenant, int type) throws Exception {
        property(property);
        Dialog d;
        Activity locataires = tile(R.id.btnLocataires);
        locataires.findViewById(R.id.fab).performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        text(d, R.id.etNom, tenant);
        text(d, R.id.etPrenom, "Jeanne");
        text(d, R.id.etEmail, "jeanne@example.org");
        positive();
        Activity baux = tile(R.id.btnBaux);
        BailEditActivity edit = (BailEditActivity) TestApp.click(baux, baux.findViewById(R.id.fab));
        edit.bienSpinner.setSelection(edit.properties.size() - 1);
        edit.locataireSpinner.setSelection(edit.tenants.size() - 1);
        edit.typeSpinner.setSelection(type);
        edit.startDateField.performClick();
        idle();
        positive();
        edit.rentField.setText("700");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** The list's "+" dialog: the last lease, the given type, "Créer"; the wizard it opens. */
    private EtatLieuxActivity newEdl(EdlListActivity list, String type) throws Exception {
        return TestApp.open(EtatLieuxActivity.class, newEdlIntent(list, type));
    }

    private static Intent newEdlIntent(EdlListActivity list, String type) {
        list.findViewById(R.id.fab).performClick();
        idle();
        List<Spinner> spinners = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class);
        spinners.get(0).setSelection(spinners.get(0).getCount() - 1);
        spinners.get(1).setSelection("Entrée".equals(type) ? 0 : 1);
        positive();
        return shadowOf(list).getNextStartedActivity();
    }

    private static void next(EtatLieuxActivity w) {
        w.nextButton.performClick();
        idle();
    }

    /** Moves through the wizard with its own buttons to the step with this title. */
    private static void goTo(EtatLieuxActivity w, String title) {
        while (!title.contentEquals(w.stepTitle.getText())) {
            assertTrue("no step " + title, w.currentStep < w.steps.size() - 1);
            next(w);
        }
    }

    private static EditText field(EtatLieuxActivity w, int i) {
        return views(w.stepLayout, EditText.class).get(i);
    }

    private static Button button(View root, String label) {
        for (Button b : views(root, Button.class)) if (b.getText().toString().startsWith(label)) return b;
        throw new AssertionError("no button " + label);
    }

    private static void text(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    private static void positive() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the entry with this text in the latest dialog: a list item, a sheet row or a button. */
    private static void pick(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
            ListView lv = ((AlertDialog) d).getListView();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (String.valueOf(lv.getAdapter().getItem(i)).contains(label)) {
                    lv.performItemClick(lv.getChildAt(i), i, i);
                    idle();
                    return;
                }
            }
        }
        for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().contains(label) && t.hasOnClickListeners()) {
                t.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private static void clickRow(AdapterView<?> lv, int i) {
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        idle();
    }

    private static void clickRow(Activity a, int i) {
        clickRow((AdapterView<?>) a.findViewById(R.id.list), i);
    }

    private static void longClickRow(Activity a, int i) {
        ListView lv = a.findViewById(R.id.list);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        idle();
    }

    /** Text of the PDF the activity last opened or shared. */
    private static String pdfText(Activity a) throws Exception {
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull("no PDF opened", sent);
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) sent = inner;
        Uri uri = sent.getData() != null ? sent.getData() : (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = a.getContentResolver().openInputStream(uri);
             PDDocument doc = Loader.loadPDF(in.readAllBytes())) {
            return new PDFTextStripper().getText(doc);
        }
    }

    private static void select(Spinner s, String value) {
        for (int i = 0; i < s.getCount(); i++) if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
        idle();
        assertEquals(value, s.getSelectedItem());
    }

    /** The card of an element on the wizard's room step. */
    private static View card(EtatLieuxActivity w, String element) {
        for (TextView t : views(w.stepLayout, TextView.class)) {
            if (element.contentEquals(t.getText()) && t.getParent() != w.stepLayout) return (View) t.getParent();
        }
        throw new AssertionError("no element " + element);
    }

    /** The row of a room on the wizard's room manager step. */
    private static ViewGroup roomRow(EtatLieuxActivity w, String room) {
        for (TextView t : views(w.stepLayout, TextView.class)) {
            if (t.getText().toString().startsWith("▸ " + room + " ")) return (ViewGroup) t.getParent();
        }
        throw new AssertionError("no room " + room);
    }

    private EdlDetail detail(long edlId, String room, String element) {
        for (EdlDetail d : db.listEdlDetails(edlId)) if (room.equals(d.room) && element.equals(d.element)) return d;
        throw new AssertionError("no detail " + room + " / " + element);
    }

    /** Signs on the signature screen the n-th "Signer" button opens, with a stroke of the finger. */
    private static void sign(EtatLieuxActivity w, String label, int n) throws Exception {
        List<Button> buttons = new ArrayList<>();
        for (Button b : views(w.stepLayout, Button.class)) if (b.getText().toString().startsWith(label)) buttons.add(b);
        buttons.get(n).performClick();
        idle();
        Intent intent = shadowOf(w).peekNextStartedActivityForResult().intent;
        SignatureActivity pad = (SignatureActivity) TestApp.next(w);
        long t = SystemClock.uptimeMillis();
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 120, 60, 0));
        pad.findViewById(R.id.btnSauver).performClick();
        idle();
        assertTrue(pad.isFinishing());
        shadowOf(w).receiveResult(intent, Activity.RESULT_OK, null);
        w.onResume();
        idle();
    }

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

    private static int indexOf(InventaireActivity inv, String name) {
        for (int i = 0; i < inv.articles.size(); i++) if (name.equals(inv.articles.get(i).insurer)) return i;
        throw new AssertionError("no article " + name);
    }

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

    private static void pickDate(String isoDate) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] p = isoDate.split("-");
        picker.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvTitre)).getText().toString();
    }

    private static String subtitle(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvSousTitre)).getText().toString();
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (title.equals(title(list, i))) return i;
        throw new AssertionError("no row " + title);
    }

    private static String statusOf(ListView list, String title) {
        return subtitle(list, rowOf(list, title));
    }

    /** A phone's mail app, which answers mailto: links. */
    private static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    /** A small picture, as a camera or a gallery hands it back. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(views(g.getChildAt(i), cls));
        }
        return found;
    }
}
