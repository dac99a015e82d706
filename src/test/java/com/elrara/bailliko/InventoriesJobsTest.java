/*
 * Robolectric tests drive the inspection-report list and its step wizard through their own views,
 * dialogs and started intents, then check the stored records, the files on disk and the generated
 * PDF text. A test that needs a lease creates one first, opens the list from its home tile,
 * creates a report through the list's "+" dialog and walks the wizard with its next and previous
 * buttons. The private helpers find fields, buttons, element cards and room rows by their visible
 * text. They also answer the camera, gallery, speech and signature requests the wizard starts.
 * After each click the tests call idle() before they look at the dialog, toast or intent that the
 * click produced.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.SignatureStorage;
import app.model.Contact;
import app.model.EdlDetail;
import app.model.EtatLieux;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Check-in/out inventories: the list, the wizard and its steps, photos, dictation, signatures and the PDF, from the start. */
@RunWith(RobolectricTestRunner.class)
public class InventoriesJobsTest extends InventoriesTestBase {
    // ── États des lieux ─────────────────────────────────────────────────

    @Test
    public void edlListCreatesOpensMakesPdfAndDeletes() throws Exception {
        lease("Studio Gare", "Martin", 0);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        EtatLieuxActivity wizard = newEdl(list, "Sortie");
        // The dialog label "Sortie" reaches the wizard's record as the lower-case type "sortie".
        assertEquals("sortie", wizard.currentEdl.type);
        next(wizard);
        field(wizard, 0).setText("1234");
        // The report is left with back rather than from its last step, yet the reload below must
        // still find it with the typed cold-water reading, so leaving this way has to persist the
        // record.
        wizard.onBackPressed();
        // The list was built before the report existed, so it has to be reloaded before its rows
        // are counted.
        list.reload();
        assertEquals(1, list.edls.size());
        assertEquals("1234", list.edls.get(0).coldWaterMeter);

        // Tapping a row must open the wizard on that same record, which is compared by id.
        clickRow(list, 0);
        EtatLieuxActivity opened = (EtatLieuxActivity) TestApp.next(list);
        assertEquals(list.edls.get(0).id, opened.currentEdl.id);

        // Each menu action needs its own long press, because picking an entry closes the menu.
        longClickRow(list, 0);
        pick("Générer le PDF");
        assertTrue(pdfText(list).contains("ÉTAT DES LIEUX DE SORTIE"));

        longClickRow(list, 0);
        pick("Modifier");
        assertEquals(EtatLieuxActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        longClickRow(list, 0);
        pick("Supprimer");
        // Deletion waits for the confirmation dialog, and only after "positive" are both the list
        // and the stored reports for the lease empty.
        positive();
        assertEquals(0, list.edls.size());
        assertTrue(db.listEtatsLieux(db.listBaux().get(0).id).isEmpty());
    }

    @Test
    public void newEdlWithoutLeaseAsksForOne() throws Exception {
        // No lease exists, so the "+" button shows a toast instead of the creation dialog and
        // starts nothing.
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
        // The first field of the first step opens a date picker on click instead of taking typed
        // text.
        field(w, 0).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 2, 14);
        positive();
        assertEquals("2026-03-14", w.currentEdl.date);

        next(w);
        // The seven meter fields are filled in step order, and that order matches the join of
        // saved fields checked near the end.
        String[] meters = {"1001", "2002", "3003", "4004", "EL-55", "6006", "GZ-77"};
        for (int i = 0; i < meters.length; i++) field(w, i).setText(meters[i]);
        next(w);
        // The energy step has three spinners (heating, hot water, cooking), and its free-text
        // field ends up as a "Précisions" line of energyInfo.
        List<Spinner> energy = views(w.stepLayout, Spinner.class);
        select(energy.get(0), "Pompe à chaleur");
        select(energy.get(1), "Ballon électrique");
        select(energy.get(2), "Mixte");
        field(w, 0).setText("Chaudière de 2020");
        next(w);
        // Adding a bedroom from this step registers it in customRoomMap under the key "Chambre 4".
        button(w.stepLayout, "+ Chambre").performClick();
        idle();
        assertTrue(w.customRoomMap.containsKey("Chambre 4"));

        // goTo only moves forward, so the steps visited below must follow the wizard's own order.
        goTo(w, "Clés et accès");
        // The first EditText of the "Logement" card is read back later as keyCount "3".
        views(card(w, "Logement"), EditText.class).get(0).setText("3");
        goTo(w, "Séjour");
        // "Tout « Bon état »" marks every element of the room, and the wall is then overridden.
        // The radiator keeps "Bon état" as its state while only its functioning changes, which the
        // "Bon état|Ne fonctionne pas" check confirms.
        button(w.stepLayout, "Tout « Bon état »").performClick();
        idle();
        View wall = card(w, "Mur");
        select(views(wall, Spinner.class).get(0), "Dégradé");
        views(wall, EditText.class).get(0).setText("Trou au-dessus du canapé");
        // The material chooser is a picking dialog, and the choice it confirms is saved as the
        // element's material.
        button(wall, "☑ Choisir").performClick();
        idle();
        pick("Parquet");
        positive();
        View heater = card(w, "Radiateur");
        // The radiator card's second spinner holds functioning, not state.
        select(views(heater, Spinner.class).get(1), "Ne fonctionne pas");
        goTo(w, "Chambre 4");
        views(card(w, "Sol"), EditText.class).get(0).setText("Moquette tachée");
        goTo(w, "Commentaires par pièce");
        String[] comments = {"Séjour lumineux", "Cuisine propre", "Chambre calme", "Bain détartré",
                "WC neufs", "Balcon fleuri", "Logement remis propre"};
        for (int i = 0; i < comments.length; i++) field(w, i).setText(comments[i]);
        goTo(w, "Signatures");
        // Index 0 is used for both calls of each label. The counts of two signed and two
        // initialled slots then rely on a finished slot's button no longer starting with the
        // label, so the second call reaches the other party.
        sign(w, "✍ Signer", 0);
        sign(w, "✍ Signer", 0);
        sign(w, "Parapher", 0);
        sign(w, "Parapher", 0);
        assertEquals(2, views(w.stepLayout, TextView.class).stream().filter(t -> "✓ Signée".contentEquals(t.getText())).count());
        assertEquals(2, views(w.stepLayout, TextView.class).stream().filter(t -> t.getText().toString().endsWith(": FAIT")).count());
        goTo(w, "Terminé !");
        // The furniture-inventory button must start InventaireActivity.
        assertEquals(InventaireActivity.class, TestApp.click(w, button(w.stepLayout, "🪑 Inventaire du mobilier")).getClass());
        button(w.stepLayout, "📄 Générer le PDF").performClick();
        idle();
        // The PDF text is captured here, before a signature is removed below.
        String pdf = pdfText(w);
        // Going back one step returns to the signatures step, where "🗑" deletes the first
        // signature file and its status flips to "✗ Non signée".
        w.prevButton.performClick();
        idle();
        button(w.stepLayout, "🗑").performClick();
        idle();
        assertFalse(SignatureStorage.getInventorySignatureFile(w, w.currentEdl.id).exists());
        assertEquals("✗ Non signée", views(w.stepLayout, TextView.class).get(2).getText().toString());

        // The stored record is read back to prove that every value typed above reached storage,
        // not only the wizard's copy.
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
        // The PDF writes the date as day/month/year, prints the heating choice after "autre : ",
        // puts custom room titles in capitals, and adds the "À NOTER" notice and the furniture
        // annex title.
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
        // An ActivityController is used so the wizard can be recreated. Two next calls leave it on
        // the energy step.
        lease("Studio Gare", "Martin", 0);
        EdlListActivity list = (EdlListActivity) tile(R.id.btnEdl);
        ActivityController<EtatLieuxActivity> c = Robolectric.buildActivity(EtatLieuxActivity.class,
                newEdlIntent(list, "Entrée")).setup();
        next(c.get());
        field(c.get(), 0).setText("555");
        next(c.get());
        long id = c.get().currentEdl.id;
        // After recreation the wizard must keep the same record id and step. Going back must show
        // the meter typed before the restart, and there must still be only one stored report.
        c.recreate();
        idle();
        assertEquals(id, c.get().currentEdl.id);
        assertEquals("Informations énergétiques", c.get().stepTitle.getText().toString());
        c.get().prevButton.performClick();
        idle();
        assertEquals("555", field(c.get(), 0).getText().toString());
        assertEquals(1, db.listEtatsLieux(db.listBaux().get(0).id).size());
    }

    @Test
    public void roomPhotosComeFromTheCameraAndTheGallery() throws Exception {
        // The camera request carries an EXTRA_OUTPUT URI. The test writes PNG bytes there as a
        // camera app would, then returns OK with no data intent.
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
        // The gallery result instead carries the picked file's URI as its data. The stored path
        // must hold bytes and the room "Cuisine".
        Intent gallery = shadowOf(w).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("galerie", ".png");
        Files.write(picked.toPath(), png());
        shadowOf(w).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        List<Contact> photos = db.listPhotosEdl(w.currentEdl.id);
        assertEquals(2, photos.size());
        assertEquals("Cuisine", photos.get(1).room);
        assertTrue(new File(photos.get(1).path).length() > 0);
        assertEquals("2 photo(s)", w.photoCount.getText().toString());

        // Tapping a thumbnail opens a menu. "Voir" starts a chooser, and "Supprimer" removes the
        // photo and updates the counter with no confirmation step.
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
        // With no speech recogniser installed, the microphone button only shows a toast.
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
        // Registering a ResolveInfo for the speech action makes the package manager resolve it, so
        // the next press starts a real speech request.
        shadowOf(w.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
        button(w.stepLayout, "🎤").performClick();
        idle();
        hear(w, "  fenêtre  ");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        hear(w, "  fenêtre fêlée  ");
        AlertDialog dictated = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = views(dictated.getWindow().getDecorView(), EditText.class).get(0);
        // The dictated text is trimmed, and the second result replaces the first instead of being
        // appended.
        assertEquals("fenêtre fêlée", editor.getText().toString());
        // The negative button clears the editor but leaves the dialog open. The positive button
        // then writes the text into the first comment, which is the living room's, both on screen
        // and in the record.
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
        // A named room comes from a text dialog, while "+ Garage" gets a number, here "Garage 1".
        lease("Studio Gare", "Martin", 0);
        EtatLieuxActivity w = newEdl((EdlListActivity) tile(R.id.btnEdl), "Entrée");
        goTo(w, "Pièces du logement");
        button(w.stepLayout, "+ Autre pièce nommée").performClick();
        idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Bureau");
        positive();
        button(w.stepLayout, "+ Garage").performClick();
        idle();
        // The keys go through a TreeSet so the comparison does not depend on the map's order.
        assertEquals(List.of("Bureau", "Garage 1"), List.copyOf(new java.util.TreeSet<>(w.customRoomMap.keySet())));
        button(roomRow(w, "Bureau"), "✎").performClick();
        idle();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Atelier");
        positive();
        // Removing a room waits for confirmation. Afterwards only the renamed room remains in the
        // map and in storage.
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
        // The element's state is saved when the step is left, which is why next() comes before the
        // check.
        next(w);
        assertEquals("État d'usage", detail(w.currentEdl.id, "Atelier", "Établi").state);
        w.prevButton.performClick();
        idle();
        // A long press on an element card followed by confirmation removes the element, and its
        // stored row is gone once the step is left.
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
        // The second radio button switches the report to an exit, and the window title follows.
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
        // Setting an element back to "Non renseigné" must delete its saved row rather than keep an
        // empty one.
        select(views(card(w, "Mur"), Spinner.class).get(0), "Non renseigné");
        next(w);
        assertTrue("an emptied element leaves no row", db.listEdlDetails(w.currentEdl.id).isEmpty());
        w.finish();

        EtatLieux saved = db.listEtatsLieux(w.currentEdl.bailId).get(0);
        assertEquals("sortie", saved.type);
        // Reopening by the intent extras bail_id, type and edl_id must restore the energy spinner
        // and the multi-line text.
        EtatLieuxActivity again = TestApp.open(EtatLieuxActivity.class, new Intent()
                .putExtra("bail_id", saved.bailId).putExtra("type", saved.type).putExtra("edl_id", saved.id));
        goTo(again, "Informations énergétiques");
        assertEquals("Collectif", views(again.stepLayout, Spinner.class).get(0).getSelectedItem());
        assertEquals("Chaudière\nrévisée", field(again, 0).getText().toString());
        goTo(again, "Terminé !");
        // The share button also produces the PDF. For an exit report the PDF has no "À NOTER"
        // notice.
        button(again.stepLayout, "📤 Partager le PDF").performClick();
        idle();
        String pdf = pdfText(again);
        assertTrue(pdf.contains("ÉTAT DES LIEUX DE SORTIE") && pdf.contains("Chaudière"));
        assertFalse("the notice on changes is for an entry only", pdf.contains("À NOTER"));

        EtatLieuxActivity empty = newEdl(list, "Entrée");
        // A new report left untouched with back is not stored, so the lease still has one report.
        empty.onBackPressed();
        assertEquals(1, db.listEtatsLieux(saved.bailId).size());
    }

    /** The list's "+" dialog: the last lease, the given type, "Créer"; the wizard it opens. */
    private EtatLieuxActivity newEdl(EdlListActivity list, String type) throws Exception {
        return TestApp.open(EtatLieuxActivity.class, newEdlIntent(list, type));
    }

    /**
     * The intent is returned rather than started, so a caller can open it directly or build a
     * controller from it.
     */
    private static Intent newEdlIntent(EdlListActivity list, String type) {
        list.findViewById(R.id.fab).performClick();
        idle();
        List<Spinner> spinners = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class);
        // The last entry of the lease spinner is chosen, which is the most recently created lease.
        spinners.get(0).setSelection(spinners.get(0).getCount() - 1);
        // Any type other than "Entrée" selects position 1.
        spinners.get(1).setSelection("Entrée".equals(type) ? 0 : 1);
        positive();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Hands the speech request the wizard started the recogniser's answer. */
    private static void hear(EtatLieuxActivity w, String text) {
        // The pending request must be a speech action. The text becomes the single candidate in
        // EXTRA_RESULTS.
        Intent asked = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of(text));
        shadowOf(w).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
    }

    private static void next(EtatLieuxActivity w) {
        w.nextButton.performClick();
        idle();
    }

    /** Moves through the wizard with its own buttons to the step with this title. */
    private static void goTo(EtatLieuxActivity w, String title) {
        // The step count is checked before each move, so an unknown title fails on the last step
        // instead of looping forever.
        while (!title.contentEquals(w.stepTitle.getText())) {
            assertTrue("no step " + title, w.currentStep < w.steps.size() - 1);
            next(w);
        }
    }

    /**
     * The index counts the EditTexts that views() returns for the current step only.
     */
    private static EditText field(EtatLieuxActivity w, int i) {
        return views(w.stepLayout, EditText.class).get(i);
    }

    private static Button button(View root, String label) {
        // Labels match by prefix so buttons with suffixes still match, and the first match wins.
        for (Button b : views(root, Button.class)) if (b.getText().toString().startsWith(label)) return b;
        throw new AssertionError("no button " + label);
    }

    private static void longClickRow(Activity a, int i) {
        ListView lv = a.findViewById(R.id.list);
        // The long-click listener is called directly with the laid-out child view, and the
        // position serves as both index and id lookup.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        idle();
    }

    /** The card of an element on the wizard's room step. */
    private static View card(EtatLieuxActivity w, String element) {
        for (TextView t : views(w.stepLayout, TextView.class)) {
            // Labels sitting directly in the step layout are skipped, so a heading with the same
            // text is not mistaken for a card.
            if (element.contentEquals(t.getText()) && t.getParent() != w.stepLayout) return (View) t.getParent();
        }
        throw new AssertionError("no element " + element);
    }

    /** The row of a room on the wizard's room manager step. */
    private static ViewGroup roomRow(EtatLieuxActivity w, String room) {
        for (TextView t : views(w.stepLayout, TextView.class)) {
            // The trailing space in the prefix keeps "Garage 1" from matching a row such as
            // "Garage 10".
            if (t.getText().toString().startsWith("▸ " + room + " ")) return (ViewGroup) t.getParent();
        }
        throw new AssertionError("no room " + room);
    }

    private EdlDetail detail(long edlId, String room, String element) {
        // The first stored detail with matching room and element is returned, and a missing one
        // fails the test.
        for (EdlDetail d : db.listEdlDetails(edlId)) if (room.equals(d.room) && element.equals(d.element)) return d;
        throw new AssertionError("no detail " + room + " / " + element);
    }

    /** Signs on the signature screen the n-th "Signer" button opens, with a stroke of the finger. */
    private static void sign(EtatLieuxActivity w, String label, int n) throws Exception {
        List<Button> buttons = new ArrayList<>();
        for (Button b : views(w.stepLayout, Button.class)) if (b.getText().toString().startsWith(label)) buttons.add(b);
        buttons.get(n).performClick();
        idle();
        // The request is peeked rather than taken, so the same intent is still available for
        // receiveResult after TestApp.next.
        Intent intent = shadowOf(w).peekNextStartedActivityForResult().intent;
        SignatureActivity pad = (SignatureActivity) TestApp.next(w);
        long t = SystemClock.uptimeMillis();
        // Down, move and up with one shared down time draw a single stroke from (10,10) to
        // (120,60).
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.sigView.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 120, 60, 0));
        pad.findViewById(R.id.btnSauver).performClick();
        idle();
        assertTrue(pad.isFinishing());
        // The result carries no data. onResume is called by hand so the wizard's step can reflect
        // the saved signature before the next check.
        shadowOf(w).receiveResult(intent, Activity.RESULT_OK, null);
        w.onResume();
        idle();
    }

}
