package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.BailDatabase;
import app.model.Property;

/** Properties, people and their documents, each job run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPropertiesJobsTest {

    private MainActivity main;

    /** FileProvider keeps the roots it first read in a static map; each test has its own folders. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    // ---- Biens

    @Test
    public void addPropertyThroughTheDialog() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        String[] row = row("SELECT nom, cp, ville FROM biens");
        assertEquals("T2 Gare|69003|Lyon", String.join("|", row));
        assertEquals(1, ((ListView) biens.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void editPropertyKeepsPostcodeAndTown() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        menu(biens, 0, "Modifier");
        AlertDialog d = dialog();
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
        assertEquals("1", row("SELECT archive FROM biens WHERE nom='A'")[0]);
        ListView list = biens.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        biens.findViewById(R.id.btnArchives).performClick();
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
            assertEquals(id, screen.getIntent().getLongExtra("bien_id", 0));
        }
    }

    @Test
    public void coOwnershipSharesAreAddedAndRemoved() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        new BailDatabase(biens).getWritableDatabase().execSQL("INSERT INTO bailleurs (nom) VALUES ('Durand')");
        menu(biens, 0, "Indivision");
        AlertDialog d = dialog();
        fill(d, R.id.etPart, "60");
        d.findViewById(R.id.btnAjouter).performClick();
        assertEquals("60", row("SELECT quote_part FROM indivision")[0]);
        assertTrue(((TextView) d.findViewById(R.id.tvTotal)).getText().toString().contains("60"));
        fill(d, R.id.etPart, "50");
        d.findViewById(R.id.btnAjouter).performClick();
        assertEquals("over 100 % is refused", "1", row("SELECT count(*) FROM indivision")[0]);
        ListView parts = d.findViewById(R.id.listParts);
        parts.performItemClick(null, 0, 0);
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM indivision")[0]);
    }

    @Test
    public void adIsCopiedSharedAndListingSitesOpen() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        menu(biens, 0, "Diffuser l'annonce");
        AlertDialog d = dialog();
        d.findViewById(R.id.btnCopierAnnonce).performClick();
        ClipboardManager cm = (ClipboardManager) biens.getSystemService(Context.CLIPBOARD_SERVICE);
        String ad = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(ad, ad.contains("Lyon (69003)"));
        d.findViewById(R.id.btnPlateformes).performClick();
        idle();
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
        picker.updateDate(2019, 5, 14);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14/06/2019", text(d, R.id.etDateAchat));
        ok(d);
        assertEquals("2019-06-14", row("SELECT date_acquisition FROM biens")[0]);
    }

    @Test
    public void searchDeepLinkOpensThePropertyMenu() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "T2 Gare", "69003", "Lyon");
        long id = Long.parseLong(row("SELECT id FROM biens")[0]);
        TestApp.open(BiensActivity.class, new Intent().putExtra("open_bien_id", id));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Synthèse du bien"));
    }

    @Test
    public void addingAPropertyAfterTheTrialLeadsToTheSubscription() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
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
        camera(docs, png("photo"));
        ok(d);
        assertEquals("\uD83D\uDCF7 Photo du bien", row("SELECT categorie FROM documents_bien")[0]);
        menu(biens, 0, "Diffuser l'annonce");
        dialog().findViewById(R.id.btnPhotosAnnonce).performClick();
        Intent share = started(biens);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    // ---- Premium property cards and their bottom navigation

    @Test
    public void premiumNavigationSwitchesBetweenHomePropertiesAndRents() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "premium").commit();
        Activity home = TestApp.next(TestApp.launch());
        BiensPremiumActivity cards = (BiensPremiumActivity) nav(home, R.id.nav_biens);
        assertTrue(home.isFinishing());
        BiensActivity biens = (BiensActivity) TestApp.click(cards, cards.findViewById(R.id.btnAdd));
        addBien(biens, "T2 Gare", "69003", "Lyon");
        addBien(biens, "Maison", "13001", "Marseille");
        cards.refreshList();
        ViewGroup list = cards.findViewById(R.id.listBiens);
        assertEquals(2, list.getChildCount());
        ((EditText) cards.findViewById(R.id.etSearch)).setText("lyon");
        assertEquals(1, list.getChildCount());
        assertEquals("Vacant", ((TextView) list.getChildAt(0).findViewById(R.id.badge)).getText().toString());
        Activity synthese = TestApp.click(cards, list.getChildAt(0));
        assertTrue(((TextView) synthese.findViewById(R.id.tvSynthese)).getText().toString().contains("Bien vacant"));
        Activity loyers = nav(cards, R.id.nav_loyers);
        assertEquals(LoyersPremiumActivity.class, loyers.getClass());
        assertEquals(AccueilPremiumActivity.class, nav(loyers, R.id.nav_accueil).getClass());
    }

    // ---- Locataires

    @Test
    public void addTenantKeepsEachFieldInItsColumn() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "3 rue Neuve");
        assertEquals("Martin|Anne|anne@mail.fr|0601020304|3 rue Neuve",
                String.join("|", row("SELECT nom, prenom, email, telephone, adresse FROM locataires")));
    }

    @Test
    public void editTenantFromItsMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "3 rue Neuve");
        menu(locs, 0, "Modifier");
        AlertDialog d = dialog();
        assertEquals("0601020304", text(d, R.id.etTel));
        fill(d, R.id.etTel, "0709080706");
        ok(d);
        assertEquals("0709080706|anne@mail.fr", String.join("|", row("SELECT telephone, email FROM locataires")));
    }

    @Test
    public void deleteTenantFromItsMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "", "");
        menu(locs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM locataires")[0]);
    }

    @Test
    public void callTenantAndOpenTheirFile() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "0601020304", "");
        menu(locs, 0, "Appeler");
        Intent dial = shadowOf(locs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0601020304", dial.getDataString());
        menu(locs, 0, "Dossier documents");
        DocumentsLocataireActivity docs = (DocumentsLocataireActivity) TestApp.next(locs);
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("assurance manquante"));
    }

    @Test
    public void newTenantIsSavedBeforeTheirDocumentsOpen() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        locs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Martin");
        fill(d, R.id.etEmail, "anne@mail.fr");
        Activity docs = TestApp.click(locs, d.findViewById(R.id.btnDocsLoc));
        long id = Long.parseLong(row("SELECT id FROM locataires WHERE email='anne@mail.fr'")[0]);
        assertEquals(id, docs.getIntent().getLongExtra("locataire_id", 0));
    }

    @Test
    public void searchDeepLinkOpensTheTenantMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "", "");
        long id = Long.parseLong(row("SELECT id FROM locataires")[0]);
        TestApp.open(LocatairesActivity.class, new Intent().putExtra("open_locataire_id", id));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Signature du locataire"));
    }

    @Test
    public void archivedTenantWithoutLeaseIsPurgedForRgpd() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "");
        menu(locs, 0, "Archiver");
        assertEquals(0, ((ListView) locs.findViewById(R.id.list)).getAdapter().getCount());
        Activity settings = drawer("Paramètres");
        settings.findViewById(R.id.btnRgpd).performClick();
        idle();
        ok(dialog());
        assertEquals("Anonymisé||", String.join("|", row("SELECT nom, email, telephone FROM locataires")));
    }

    @Test
    public void tenantWithAnActiveLeaseCannotBeArchived() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "A", "1", "X");
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "", "");
        addLease("700");
        menu(locs, 0, "Archiver");
        assertEquals("0", row("SELECT archive FROM locataires")[0]);
    }

    @Test
    public void tenantWithoutANameIsRefused() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "", "Anne", "anne@mail.fr", "", "");
        assertEquals("0", row("SELECT count(*) FROM locataires")[0]);
        assertEquals("Le nom est obligatoire", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
        bl.reloadLandlords();
        ListView list = bl.findViewById(R.id.list);
        String sub = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvSousTitre)).getText().toString();
        assertTrue(sub, sub.contains("A - X (50,00 %)") && sub.contains("Revenu net"));
        menu(bl, 0, "Relevé PDF");
        assertEquals(Intent.ACTION_VIEW, started(bl).getAction());
        assertEquals("attestation", row("SELECT type FROM documents")[0]);
        menu(bl, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM bailleurs")[0]);
    }

    // ---- Garants

    @Test
    public void guarantorIsAddedEditedAndDeleted() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "A", "1", "X");
        addTenant((LocatairesActivity) drawer("Locataires"), "Martin", "Anne", "", "", "");
        addLease("700");
        long bail = Long.parseLong(row("SELECT id FROM baux")[0]);
        Activity detail = TestApp.open(BailDetailActivity.class, new Intent().putExtra("bail_id", bail));
        GarantsActivity g = (GarantsActivity) TestApp.click(detail, detail.findViewById(R.id.btnGarants));
        g.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Paul Martin");
        fill(d, R.id.etAdresse, "5 rue Haute");
        fill(d, R.id.etTel, "0611111111");
        fill(d, R.id.etMontant, "9000");
        ok(d);
        assertEquals("5 rue Haute|0611111111|9000",
                String.join("|", row("SELECT adresse, telephone, montant_max FROM garants WHERE bail_id=?", "" + bail)));
        menu(g, 0, "Modifier");
        d = dialog();
        assertEquals("5 rue Haute", text(d, R.id.etAdresse));
        fill(d, R.id.etRef, "R1");
        ok(d);
        assertEquals("R1", row("SELECT ref_contrat FROM garants")[0]);
        menu(g, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM garants")[0]);
    }

    // ---- Prospects

    @Test
    public void prospectIsAddedUnderItsPropertyEditedAndDeleted() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "A", "1", "X");
        ProspectsActivity p = (ProspectsActivity) drawer("Prospects");
        p.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Leroy");
        fill(d, R.id.etPrenom, "Marc");
        fill(d, R.id.etEmail, "marc@mail.fr");
        fill(d, R.id.etTel, "0622222222");
        ((android.widget.Spinner) d.findViewById(R.id.spBien)).setSelection(1);
        fill(d, R.id.etBudget, "800");
        ok(d);
        assertEquals("Leroy|Marc|marc@mail.fr|0622222222|800",
                String.join("|", row("SELECT nom, prenom, email, telephone, budget_max FROM prospects")));
        assertEquals(row("SELECT id FROM biens")[0], row("SELECT bien_id FROM prospects")[0]);
        prospectMenu(p, "Modifier");
        d = dialog();
        assertEquals("0622222222", text(d, R.id.etTel));
        fill(d, R.id.etNotes, "visite samedi");
        ok(d);
        assertEquals("visite samedi", row("SELECT notes FROM prospects")[0]);
        prospectMenu(p, "Appeler");
        assertEquals("tel:0622222222", shadowOf(p).getNextStartedActivity().getDataString());
        installMailApp();
        prospectMenu(p, "Envoyer un email");
        assertEquals("marc@mail.fr", started(p).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        prospectMenu(p, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM prospects")[0]);
    }

    @Test
    public void prospectBecomesATenantWithTheirDocuments() throws Exception {
        ProspectsActivity p = (ProspectsActivity) drawer("Prospects");
        p.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Leroy");
        fill(d, R.id.etEmail, "marc@mail.fr");
        DocumentsProspectActivity docs = (DocumentsProspectActivity) TestApp.click(p, d.findViewById(R.id.btnDocsProsp));
        docs.findViewById(R.id.fab).performClick();
        AlertDialog dd = dialog();
        fill(dd, R.id.etTitre, "Fiche de paie");
        dd.findViewById(R.id.btnFichier).performClick();
        pickFile(docs, png("paie"));
        ok(dd);
        assertEquals("Fiche de paie", row("SELECT titre FROM documents_prospect")[0]);
        p.reload();
        prospectMenu(p, "Créer le locataire");
        assertEquals("Leroy|marc@mail.fr", String.join("|", row("SELECT nom, email FROM locataires")));
        assertEquals("Fiche de paie", row("SELECT titre FROM documents_locataire")[0]);
        ok(dialog());
        assertEquals("0|0", String.join("|", row("SELECT (SELECT count(*) FROM prospects), (SELECT count(*) FROM documents_prospect)")));
    }

    // ---- Prestataires

    @Test
    public void providersAreAddedAndDeleted() throws Exception {
        Activity dep = drawer("Dépenses");
        PrestatairesActivity pr = (PrestatairesActivity) TestApp.click(dep, dep.findViewById(R.id.btnPrestataires));
        pr.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        ((EditText) ((android.widget.FrameLayout) d.findViewById(android.R.id.custom)).getChildAt(0)).setText("Plomberie Dupont");
        ok(d);
        ListView list = pr.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM prestataires")[0]);
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- Documents of a tenant, a property, a prospect

    @Test
    public void tenantDocumentFromThePickerIsViewedSharedAndDeleted() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "", "");
        menu(locs, 0, "Dossier documents");
        DocumentsLocataireActivity docs = (DocumentsLocataireActivity) TestApp.next(locs);
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "Pièce d'identité");
        d.findViewById(R.id.btnFichier).performClick();
        pickFile(docs, png("id"));
        ok(d);
        String path = row("SELECT chemin FROM documents_locataire")[0];
        assertTrue(new java.io.File(path).exists());
        menu(docs, 0, "");
        menu(docs, 0, "Voir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Envoyer par email");
        Intent mail = started(docs);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents_locataire")[0]);
        assertFalse(new java.io.File(path).exists());
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void insuranceScanSetsTheExpiryAndTheReminderCountsDown() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "", "");
        menu(locs, 0, "Dossier documents");
        DocumentsLocataireActivity docs = (DocumentsLocataireActivity) TestApp.next(locs);
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "Attestation MRH");
        d.findViewById(R.id.btnScannerDoc).performClick();
        idle();
        pick("Prendre une photo");
        String end = java.time.LocalDate.now().plusDays(10).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        camera(docs, png("ATTESTATION D'ASSURANCE HABITATION", "Valable jusqu'au " + end));
        assertEquals(end, text(d, R.id.etExpiration));
        ok(d);
        assertEquals("Assurance habitation", row("SELECT categorie FROM documents_locataire")[0]);
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("(J-10)"));
        TextView reminder = docs.findViewById(R.id.btnRelanceAssurance);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        installMailApp();
        reminder.performClick();
        Intent mail = started(docs);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(end));
    }

    @Test
    public void propertyDocumentsCountDownTheirExpiryAndAreDeleted() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        menu(biens, 0, "Documents du bien");
        DocumentsBienActivity docs = (DocumentsBienActivity) TestApp.next(biens);
        String[] expiries = {"01/01/2020", java.time.LocalDate.now().plusDays(30).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))};
        for (String e : expiries) {
            docs.findViewById(R.id.fab).performClick();
            AlertDialog d = dialog();
            fill(d, R.id.etTitre, "PNO " + e);
            d.findViewById(R.id.btnFichier).performClick();
            pickFile(docs, png(e));
            fill(d, R.id.etExpiration, e);
            ok(d);
        }
        String resume = ((TextView) docs.findViewById(R.id.tvResume)).getText().toString();
        assertTrue(resume, resume.contains("1 document(s) expiré(s)") && resume.contains("1 document(s) expire(nt) sous 90 jours"));
        menu(docs, 0, "Voir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("1", row("SELECT count(*) FROM documents_bien")[0]);
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void propertyInsuranceScanSetsCategoryAndExpiry() throws Exception {
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        menu(biens, 0, "Documents du bien");
        DocumentsBienActivity docs = (DocumentsBienActivity) TestApp.next(biens);
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "PNO");
        d.findViewById(R.id.btnScannerDoc).performClick();
        camera(docs, png("ATTESTATION D'ASSURANCE", "Valable jusqu'au 31/12/2030"));
        assertEquals("31/12/2030", text(d, R.id.etExpiration));
        ok(d);
        assertEquals("Assurance PNO|2030-12-31", String.join("|", row("SELECT categorie, date_expiration FROM documents_bien")));
    }

    @Test
    public void prospectDocumentsAreViewedSharedAndDeleted() throws Exception {
        ProspectsActivity p = (ProspectsActivity) drawer("Prospects");
        p.findViewById(R.id.fab).performClick();
        fill(dialog(), R.id.etNom, "Leroy");
        ok(dialog());
        prospectMenu(p, "Dossier documents");
        DocumentsProspectActivity docs = (DocumentsProspectActivity) TestApp.next(p);
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "Avis d'imposition");
        d.findViewById(R.id.btnFichier).performClick();
        pickFile(docs, png("avis"));
        fill(d, R.id.etExpiration, "01/01/2020");
        ok(d);
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("1"));
        menu(docs, 0, "Voir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Envoyer par email");
        assertNotNull(shadowOf(docs).getNextStartedActivity());
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents_prospect")[0]);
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
        assertEquals(1, list.getAdapter().getCount());
        android.widget.Spinner family = docs.findViewById(R.id.spFamille);
        family.setSelection(1);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        family.setSelection(4);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        menu(docs, 0, "Ouvrir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Partager");
        assertNotNull(shadowOf(docs).getNextStartedActivity());
        String path = row("SELECT chemin FROM documents")[0];
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents")[0]);
        assertFalse(new java.io.File(path).exists());
    }

    // ---- Search

    @Test
    public void searchFindsPropertiesAndTenantsWithoutAccents() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "Résidence Étoile", "69003", "Lyon");
        addTenant((LocatairesActivity) drawer("Locataires"), "Hélène", "Dupré", "", "", "");
        SearchActivity search = (SearchActivity) drawer("Recherche");
        ListView list = search.findViewById(R.id.listSearch);
        ((EditText) search.findViewById(R.id.etSearch)).setText("etoile");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Activity biens = TestApp.next(search);
        assertEquals(BiensActivity.class, biens.getClass());
        ((EditText) search.findViewById(R.id.etSearch)).setText("HELENE");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent loc = shadowOf(search).getNextStartedActivity();
        assertEquals(Long.parseLong(row("SELECT id FROM locataires")[0]), loc.getLongExtra("open_locataire_id", 0));
        ((EditText) search.findViewById(R.id.etSearch)).setText("e");
        assertEquals("under two letters nothing shows", 0, list.getAdapter().getCount());
    }

    // ---- helpers

    private Activity nav(Activity from, int item) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) from.findViewById(R.id.nav)).setSelectedItemId(item);
        return TestApp.next(from);
    }

    private static void addTenant(LocatairesActivity locs, String nom, String prenom, String email, String tel, String adresse) {
        locs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, nom);
        fill(d, R.id.etPrenom, prenom);
        fill(d, R.id.etEmail, email);
        fill(d, R.id.etTel, tel);
        fill(d, R.id.etAdresse, adresse);
        ok(d);
    }

    /** A lease of the first property to the first tenant, entered on the lease screen. */
    private void addLease(String rent) throws Exception {
        Activity baux = drawer("Baux");
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etLoyer)).setText(rent);
        edit.findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** A mail app that answers mailto: links, as on a phone. */
    private static void installMailApp() {
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.mail";
        mail.activityInfo.name = "org.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
    }

    /** The intent the screen sent last, taken out of its chooser. */
    private static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private static void prospectMenu(ProspectsActivity p, String entry) {
        android.widget.ExpandableListView list = p.findViewById(R.id.list);
        list.getExpandableListAdapter();
        new app.listeners.ProspectsChildClickListener(p).onChildClick(list, null, 0, 0, 0);
        idle();
        pick(entry);
    }

    /** Hands back the file as the document picker does. */
    private static void pickFile(Activity a, java.io.File f) {
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        idle();
    }

    /** Writes the picture where the camera was asked to, then returns. */
    private static void camera(Activity a, java.io.File picture) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = req.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream os = a.getContentResolver().openOutputStream(out)) {
            java.nio.file.Files.copy(picture.toPath(), os);
        }
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** A PNG with the given lines of text (real pixels under NATIVE graphics). */
    private static java.io.File png(String... lines) throws Exception {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(1400, 120 + 80 * lines.length, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(bmp);
        c.drawColor(android.graphics.Color.WHITE);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], 40, 90 + 80 * i, paint);
        java.io.File f = java.io.File.createTempFile("pic", ".png");
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    private Activity drawer(String label) throws Exception {
        if (main == null) main = TestApp.launch();
        ViewGroup list = main.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvLabel);
            if (tv != null && label.equals(tv.getText().toString())) return TestApp.click(main, list.getChildAt(i));
        }
        throw new AssertionError("no drawer entry " + label);
    }

    private static void addBien(BiensActivity biens, String nom, String cp, String ville) {
        biens.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, nom);
        fill(d, R.id.etCp, cp);
        fill(d, R.id.etVille, ville);
        ok(d);
    }

    /** Taps row pos of the screen's list, then the entry of the menu it opens. */
    private static void menu(Activity a, int pos, String entry) {
        ListView list = a.findViewById(R.id.list);
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        idle();
        pick(entry);
    }

    /** Clicks the entry of the latest dialog (bottom sheet or list) whose text contains the words. */
    private static void pick(String words) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
        assertNotNull("no entry " + words, v);
        v.performClick();
        idle();
    }

    private static View find(View v, String words) {
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(words)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), words);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void fill(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The first row of a query, each column as text. */
    private static String[] row(String sql, String... args) {
        try (Cursor c = new BailDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        }
    }
}
