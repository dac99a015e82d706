/*
 * Runs property, landlord, generated-document and search workflows through the app's own screens,
 * starting each screen from the drawer. Each test checks what lands in the database and in the
 * lists, dialogs and started intents. Tests that span several screens depend on order: a property
 * and a tenant before a lease, a lease and generated rents before a payment or a receipt, and a
 * landlord before their statement appears among the documents. Some tests reach a state by writing
 * to preferences or a table directly, such as a trial that has run out or a landlord added without
 * the dialog.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.BailDatabase;

/** Properties, landlords, generated documents and search, each job run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPropertiesJobsTest extends PeopleAndPropertiesScreens {

    // ---- Biens

    @Test
    public void addPropertyThroughTheDialog() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        String[] row = row("SELECT nom, cp, ville FROM biens");
        assertEquals("T2 Gare|69003|Lyon", String.join("|", row));
        // The list shows the new property as well as the table holding it.
        assertEquals(1, ((ListView) biens.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void editPropertyKeepsPostcodeAndTown() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        menu(biens, 0, "Modifier");
        AlertDialog d = dialog();
        // Editing reloads the postcode and the town into their own fields.
        assertEquals("69003", text(d, R.id.etCp));
        assertEquals("Lyon", text(d, R.id.etVille));
        fill(d, R.id.etVille, "Villeurbanne");
        ok(d);
        assertEquals("69003|Villeurbanne", String.join("|", row("SELECT cp, ville FROM biens")));
    }

    @Test
    public void archivesAreHiddenUntilToggled() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        addBien(biens, "B", "2", "Y");
        menu(biens, 0, "Archiver");
        // Archiving only sets the archive flag to 1; the row stays in the table.
        assertEquals("1", row("SELECT archive FROM biens WHERE nom='A'")[0]);
        ListView list = biens.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        biens.findViewById(R.id.btnArchives).performClick();
        // The archives toggle brings archived properties back into the list, so both show.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deletePropertyFromItsMenu() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        menu(biens, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM biens")[0]);
    }

    @Test
    public void propertyMenuOpensItsScreens() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        long id = Long.parseLong(row("SELECT id FROM biens")[0]);
        String[] entries = {"Documents du bien", "Diagnostics", "Synthèse", "Compteurs"};
        Class<?>[] screens = {DocumentsBienActivity.class, DiagnosticsActivity.class,
                BienSyntheseActivity.class, CompteursActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu(biens, 0, entries[i]);
            Activity screen = TestApp.next(biens);
            assertEquals(screens[i], screen.getClass());
            // Each screen receives the property's id as bien_id; the default of 0 would mean it
            // was not passed.
            assertEquals(id, screen.getIntent().getLongExtra("bien_id", 0));
        }
    }

    @Test
    public void coOwnershipSharesAreAddedAndRemoved() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        // A landlord is inserted straight into the table so that the co-ownership dialog has an
        // owner to give a share to.
        new BailDatabase(biens).getWritableDatabase().execSQL("INSERT INTO bailleurs (nom) VALUES ('Durand')");
        menu(biens, 0, "Indivision");
        AlertDialog d = dialog();
        fill(d, R.id.etPart, "60");
        d.findViewById(R.id.btnAjouter).performClick();
        assertEquals("60", row("SELECT quote_part FROM indivision")[0]);
        // The running total shown in the dialog includes the 60 just added.
        assertTrue(((TextView) d.findViewById(R.id.tvTotal)).getText().toString().contains("60"));
        fill(d, R.id.etPart, "50");
        d.findViewById(R.id.btnAjouter).performClick();
        // A share of 60 plus 50 makes 110, which is above 100, so the second share is refused and
        // the count stays at 1.
        assertEquals("over 100 % is refused", "1", row("SELECT count(*) FROM indivision")[0]);
        ListView parts = d.findViewById(R.id.listParts);
        // Tapping a share row asks to remove it, and ok confirms the removal.
        parts.performItemClick(null, 0, 0);
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM indivision")[0]);
    }

    @Test
    public void adIsCopiedAndListingSitesOpen() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        menu(biens, 0, "Diffuser l'annonce");
        AlertDialog d = dialog();
        // The ad title ends with an en dash followed by the town.
        assertTrue(text(d, R.id.etTitreAnnonce), text(d, R.id.etTitreAnnonce).endsWith(" – Lyon"));
        d.findViewById(R.id.btnCopierAnnonce).performClick();
        ClipboardManager cm = (ClipboardManager) biens.getSystemService(Context.CLIPBOARD_SERVICE);
        String ad = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied ad names the town with its postcode in brackets.
        assertTrue(ad, ad.contains("Lyon (69003)"));
        d.findViewById(R.id.btnPlateformes).performClick();
        idle();
        // idle lets the site chooser appear, and choosing an entry starts a view intent on that
        // site's address.
        pick("PAP");
        assertEquals("https://www.pap.fr/", shadowOf(biens).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseDateIsPickedAndSaved() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        biens.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "A");
        d.findViewById(R.id.etDateAchat).performClick();
        idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 5 is shown as 06 in the field.
        picker.updateDate(2019, 5, 14);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14/06/2019", text(d, R.id.etDateAchat));
        ok(d);
        // The date is shown as dd/MM/yyyy in the dialog but stored as yyyy-MM-dd in the table.
        assertEquals("2019-06-14", row("SELECT date_acquisition FROM biens")[0]);
    }

    @Test
    public void searchDeepLinkOpensThePropertyMenu() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        long id = Long.parseLong(row("SELECT id FROM biens")[0]);
        // Opening Biens with open_bien_id should bring up that property's menu, recognised by its
        // synthesis entry.
        TestApp.open(BiensActivity.class, new Intent().putExtra("open_bien_id", id));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Synthèse du bien"));
    }

    @Test
    public void addingAPropertyAfterTheTrialLeadsToTheSubscription() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        // An install date long past and no srv_trial_end place the app after its trial, so the add
        // button opens the subscription screen instead of the dialog.
        biens.getSharedPreferences("bailliko_prefs", 0).edit().putString("install_date", "2020-01-01")
                .remove("srv_trial_end").commit();
        Activity next = TestApp.click(biens, biens.findViewById(R.id.fab));
        assertEquals(AbonnementActivity.class, next.getClass());
    }

    @Test
    public void adPhotosAreSharedFromThePropertyDocuments() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        menu(biens, 0, "Documents du bien");
        DocumentsBienActivity docs = (DocumentsBienActivity) TestApp.next(biens);
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "Séjour");
        d.findViewById(R.id.btnPhotoBien).performClick();
        // The photo is taken from the property-photo button; the photo share below picks it up
        // from this documents screen.
        camera(docs, png("photo"));
        ok(d);
        assertEquals("\uD83D\uDCF7 Photo du bien", row("SELECT categorie FROM documents_bien")[0]);
        menu(biens, 0, "Diffuser l'annonce");
        dialog().findViewById(R.id.btnPhotosAnnonce).performClick();
        Intent share = started(biens);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One photo was saved, so the multiple share carries exactly one stream.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void anActiveLeaseShowsInTheSynthesisAndBlocksArchiving() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "", "");
        addLease("700");
        menu(biens, 0, "Synthèse");
        String synthese = ((TextView) TestApp.next(biens).findViewById(R.id.tvSynthese)).getText().toString();
        // Either order of first name and surname is accepted for the occupant.
        assertTrue(synthese, synthese.contains("Occupé par Anne Martin") || synthese.contains("Occupé par Martin"));
        // The rent of 700 appears in French format, with a comma before the decimals.
        assertTrue(synthese, synthese.contains("700,00"));
        menu(biens, 0, "Archiver");
        menu(locs, 0, "Archiver");
        // An active lease blocks archiving of both its property and its tenant, so both flags stay
        // at 0.
        assertEquals("0|0", String.join("|", row("SELECT (SELECT archive FROM biens), (SELECT archive FROM locataires)")));
    }

    // ---- Premium property cards and their bottom navigation

    @Test
    public void premiumNavigationSwitchesBetweenHomePropertiesAndRents() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "premium").commit();
        // In premium mode launching goes straight on to the premium home, which next returns.
        Activity home = TestApp.next(TestApp.launch());
        BiensPremiumActivity cards = (BiensPremiumActivity) nav(home, R.id.nav_biens);
        // Switching with the bottom navigation finishes the screen being left.
        assertTrue(home.isFinishing());
        BiensActivity biens = (BiensActivity) TestApp.click(cards, cards.findViewById(R.id.btnAdd));
        addBien(biens, "T2 Gare", "69003", "Lyon");
        addBien(biens, "Maison", "13001", "Marseille");
        // The cards are refreshed by hand, because the two properties were added on another screen
        // after the cards were built.
        cards.refreshList();
        ViewGroup list = cards.findViewById(R.id.listBiens);
        assertEquals(2, list.getChildCount());
        ((EditText) cards.findViewById(R.id.etSearch)).setText("lyon");
        // The search ignores case, so "lyon" matches "Lyon" and leaves one card.
        assertEquals(1, list.getChildCount());
        // No lease exists for this property, so its badge reads Vacant.
        assertEquals("Vacant", ((TextView) list.getChildAt(0).findViewById(R.id.badge)).getText().toString());
        Activity synthese = TestApp.click(cards, list.getChildAt(0));
        assertTrue(((TextView) synthese.findViewById(R.id.tvSynthese)).getText().toString().contains("Bien vacant"));
        Activity loyers = nav(cards, R.id.nav_loyers);
        assertEquals(LoyersPremiumActivity.class, loyers.getClass());
        assertEquals(AccueilPremiumActivity.class, nav(loyers, R.id.nav_accueil).getClass());
    }

    // ---- Bailleurs

    @Test
    public void addAndEditLandlordKeepsEachFieldInItsColumn() throws Exception {
        BailleursActivity bl = (BailleursActivity) drawer("Propriétaires");
        bl.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Durand");
        fill(d, R.id.etAdresse, "1 place Bellecour");
        fill(d, R.id.etEmail, "durand@mail.fr");
        fill(d, R.id.etTel, "0478000000");
        fill(d, R.id.etSiret, "123");
        ok(d);
        menu(bl, 0, "Modifier");
        d = dialog();
        fill(d, R.id.etNotes, "SCI");
        ok(d);
        // All six fields are checked after an add and then an edit, in SELECT order, so swapped
        // columns and fields lost on edit both fail.
        assertEquals("Durand|1 place Bellecour|durand@mail.fr|0478000000|123|SCI",
                String.join("|", row("SELECT nom, adresse, email, telephone, siret, notes FROM bailleurs")));
    }

    @Test
    public void landlordRowShowsTheYearsNetIncomeAndItsStatement() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        BailleursActivity bl = (BailleursActivity) drawer("Propriétaires");
        bl.findViewById(R.id.fab).performClick();
        fill(dialog(), R.id.etNom, "Durand");
        ok(dialog());
        menu(biens, 0, "Indivision");
        fill(dialog(), R.id.etPart, "50");
        dialog().findViewById(R.id.btnAjouter).performClick();
        addTenant((LocatairesActivity) drawer("Locataires"), "Martin", "Anne", "", "", "");
        addLease("700");
        Activity loyers = drawer("Loyers");
        // Rents are generated before the collect button is pressed, so there is a receipt to
        // record a payment on.
        loyers.findViewById(R.id.btnGenerer).performClick();
        loyers.findViewById(R.id.btnEncaisser).performClick();
        idle();
        ok(dialog());
        // The landlord rows are reloaded, since the payment was recorded on other screens.
        bl.reloadLandlords();
        ListView list = bl.findViewById(R.id.list);
        String sub = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvSousTitre)).getText().toString();
        // The expected income is the year's paid amounts halved for the 50 % share, in euro
        // format. For example, if 700 had been paid, the row would end with 350,00.
        assertTrue(sub, sub.contains("A - X (50,00 %)") && sub.contains("Revenu net " + app.util2.FormatUtils.currentYear() + " : "
                + app.util2.FormatUtils.formatEuro(Double.parseDouble(row("SELECT sum(montant_paye) FROM quittances")[0]) / 2)));
        menu(bl, 0, "Relevé PDF");
        assertEquals(Intent.ACTION_VIEW, started(bl).getAction());
        // The statement is stored in the documents table with type attestation.
        assertEquals("attestation", row("SELECT type FROM documents")[0]);
        menu(bl, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM bailleurs")[0]);
    }

    // ---- Generated documents

    @Test
    public void generatedDocumentsAreFilteredOpenedSharedAndDeleted() throws Exception {
        BailleursActivity bl = (BailleursActivity) drawer("Propriétaires");
        bl.findViewById(R.id.fab).performClick();
        fill(dialog(), R.id.etNom, "Durand");
        ok(dialog());
        menu(bl, 0, "Relevé PDF");
        DocumentsActivity docs = (DocumentsActivity) drawer("Documents");
        ListView list = docs.findViewById(R.id.list);
        // The only document so far is the landlord statement produced above.
        assertEquals(1, list.getAdapter().getCount());
        android.widget.Spinner family = docs.findViewById(R.id.spFamille);
        family.setSelection(1);
        // idle lets the spinner's selection handling run before the count is read.
        idle();
        assertEquals(0, list.getAdapter().getCount());
        family.setSelection(4);
        idle();
        // Family 1 hides the statement and family 4 shows it again.
        assertEquals(1, list.getAdapter().getCount());
        menu(docs, 0, "Ouvrir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Partager");
        assertNotNull(shadowOf(docs).getNextStartedActivity());
        String path = row("SELECT chemin FROM documents")[0];
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents")[0]);
        // Deleting the record also removes its file from disk.
        assertFalse(new java.io.File(path).exists());
    }

    // ---- Search

    @Test
    public void searchFindsPropertiesTenantsAndReceiptsWithoutAccents() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "Résidence Étoile", "69003", "Lyon");
        addTenant((LocatairesActivity) drawer("Locataires"), "Hélène", "Dupré", "", "", "");
        addLease("700");
        Activity loyers = drawer("Loyers");
        // Generating the rents creates the receipt that the tenant search finds further down.
        loyers.findViewById(R.id.btnGenerer).performClick();
        idle();
        SearchActivity search = (SearchActivity) drawer("Recherche");
        ListView list = search.findViewById(R.id.listSearch);
        ((EditText) search.findViewById(R.id.etSearch)).setText("etoile");
        // "etoile" matches "Étoile", so both accents and case are ignored.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // A property result opens Biens with open_bien_id, the same extra that
        // searchDeepLinkOpensThePropertyMenu tests.
        assertEquals(Long.parseLong(row("SELECT id FROM biens")[0]), started(search).getLongExtra("open_bien_id", 0));
        ((EditText) search.findViewById(R.id.etSearch)).setText("HELENE");
        // "HELENE" matches the tenant and, through her name, her receipt.
        assertEquals("the tenant and her receipt", 2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Long.parseLong(row("SELECT id FROM locataires")[0]), started(search).getLongExtra("open_locataire_id", 0));
        list.performItemClick(null, 1, 1);
        // The second result, the receipt, opens the rents screen.
        assertEquals(LoyersActivity.class, TestApp.next(search).getClass());
        ((EditText) search.findViewById(R.id.etSearch)).setText("e");
        assertEquals("under two letters nothing shows", 0, list.getAdapter().getCount());
    }

    @Test
    public void revisionLetterIsSentThroughLaPoste() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "A", "1", "X");
        addTenant((LocatairesActivity) drawer("Locataires"), "Martin", "Anne", "", "", "");
        Activity baux = drawer("Baux");
        // Here the lease is created through the Baux edit screen rather than with addLease.
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etLoyer)).setText("700");
        edit.findViewById(R.id.btnSave).performClick();
        // idle lets the save finish before the IRL screen opens.
        idle();
        Activity irl = drawer("Révision IRL");
        irl.findViewById(R.id.btnAjouterIrl).performClick();
        idle();
        fill(dialog(), R.id.etAnnee, String.valueOf(app.util2.FormatUtils.currentYear()));
        // The index value is typed with a comma decimal.
        fill(dialog(), R.id.etValeur, "146,50");
        ok(dialog());
        irl.findViewById(R.id.btnPreparerCourrier).performClick();
        idle();
        // Confirming the prepared letter stores it as a generated document, which is the first row
        // the Documents menu acts on below.
        ok(dialog());
        DocumentsActivity docs = (DocumentsActivity) drawer("Documents");
        menu(docs, 0, "Expédier via La Poste");
        // Sending opens the postal service's online registered-letter page in a view intent.
        assertEquals("https://www.laposte.fr/lettre-recommandee-en-ligne", started(docs).getDataString());
    }
}
