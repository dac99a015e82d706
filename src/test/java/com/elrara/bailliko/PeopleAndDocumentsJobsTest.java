/*
 * Drives tenant, guarantor, prospect, provider and document workflows through the real screens and
 * dialogs, reaching each screen from the drawer. Each test then checks the outcome with SQL
 * queries on the database, in the visible views, or in the intents that were started. Every test
 * builds its own data in order: a property before a lease or a prospect's property choice, and a
 * person before their documents. Picked files and camera photos are handed back while their dialog
 * is still open, and ok comes afterwards, so the file is saved together with the dialog's other
 * fields.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tenants, guarantors, prospects, providers and their documents, each job run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndDocumentsJobsTest extends PeopleAndPropertiesScreens {

    // ---- Locataires

    @Test
    public void addTenantKeepsEachFieldInItsColumn() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "3 rue Neuve");
        // Joining the columns with | in SELECT order catches any field saved into its neighbour's
        // column, such as email and phone swapped.
        assertEquals("Martin|Anne|anne@mail.fr|0601020304|3 rue Neuve",
                String.join("|", row("SELECT nom, prenom, email, telephone, adresse FROM locataires")));
    }

    @Test
    public void editTenantFromItsMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "3 rue Neuve");
        // Opens the action menu of the first list row, position 0, and chooses the entry by its
        // label.
        menu(locs, 0, "Modifier");
        AlertDialog d = dialog();
        // The edit dialog must come pre-filled with the stored phone, not blank.
        assertEquals("0601020304", text(d, R.id.etTel));
        fill(d, R.id.etTel, "0709080706");
        ok(d);
        // The phone changed, and the email that was not touched is kept.
        assertEquals("0709080706|anne@mail.fr", String.join("|", row("SELECT telephone, email FROM locataires")));
    }

    @Test
    public void deleteTenantFromItsMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        // Empty email, phone and address are accepted; only a missing name is refused, as
        // tenantWithoutANameIsRefused shows.
        addTenant(locs, "Martin", "Anne", "", "", "");
        menu(locs, 0, "Supprimer");
        // Deletion asks for confirmation first, so the row stays until ok.
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM locataires")[0]);
    }

    @Test
    public void callTenantAndOpenTheirFile() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "0601020304", "");
        menu(locs, 0, "Appeler");
        // Calling hands over to the dialer with a tel: URI built from the stored phone.
        Intent dial = shadowOf(locs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0601020304", dial.getDataString());
        menu(locs, 0, "Dossier documents");
        DocumentsLocataireActivity docs = (DocumentsLocataireActivity) TestApp.next(locs);
        // A tenant with no documents yet is flagged in the summary as missing insurance.
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("assurance manquante"));
    }

    @Test
    public void newTenantIsSavedBeforeTheirDocumentsOpen() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        // Uses the add button rather than addTenant, so the tenant is still unsaved and the dialog
        // open when the documents button is pressed.
        locs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, "Martin");
        fill(d, R.id.etEmail, "anne@mail.fr");
        Activity docs = TestApp.click(locs, d.findViewById(R.id.btnDocsLoc));
        // The row is found by the email typed just before, which proves that opening the documents
        // saved the tenant first.
        long id = Long.parseLong(row("SELECT id FROM locataires WHERE email='anne@mail.fr'")[0]);
        // The documents screen receives the new row's id; the default of 0 would mean no id was
        // passed.
        assertEquals(id, docs.getIntent().getLongExtra("locataire_id", 0));
    }

    @Test
    public void searchDeepLinkOpensTheTenantMenu() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "", "", "");
        long id = Long.parseLong(row("SELECT id FROM locataires")[0]);
        // Opening the screen with open_locataire_id should bring up that tenant's action menu at
        // once. The menu is recognised by its signature entry.
        TestApp.open(LocatairesActivity.class, new Intent().putExtra("open_locataire_id", id));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Signature du locataire"));
    }

    @Test
    public void archivedTenantWithoutLeaseIsPurgedForRgpd() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "Martin", "Anne", "anne@mail.fr", "0601020304", "");
        // Archiving hides the tenant from the default list, which is now empty.
        menu(locs, 0, "Archiver");
        assertEquals(0, ((ListView) locs.findViewById(R.id.list)).getAdapter().getCount());
        Activity settings = drawer("Paramètres");
        settings.findViewById(R.id.btnRgpd).performClick();
        // Lets the main looper run so that the dialog raised by the purge button exists before it
        // is confirmed.
        idle();
        ok(dialog());
        // The purge keeps the row but replaces the name with a fixed marker and blanks both email
        // and phone.
        assertEquals("Anonymisé||", String.join("|", row("SELECT nom, email, telephone FROM locataires")));
    }

    @Test
    public void tenantWithoutANameIsRefused() throws Exception {
        LocatairesActivity locs = (LocatairesActivity) drawer("Locataires");
        addTenant(locs, "", "Anne", "anne@mail.fr", "", "");
        assertEquals("0", row("SELECT count(*) FROM locataires")[0]);
        // A refusal shows as a toast, and the count above stays at 0.
        assertEquals("Le nom est obligatoire", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ---- Garants

    @Test
    public void guarantorIsAddedEditedAndDeleted() throws Exception {
        addBien((BiensActivity) drawer("Biens"), "A", "1", "X");
        addTenant((LocatairesActivity) drawer("Locataires"), "Martin", "Anne", "", "", "");
        // A guarantor belongs to a lease, so a property and a tenant must exist before addLease
        // can create one with rent 700.
        addLease("700");
        long bail = Long.parseLong(row("SELECT id FROM baux")[0]);
        // The lease detail is opened directly by its id, because the guarantors button sits on
        // that screen.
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
        // The edit dialog reloads the stored address, so changing only the reference keeps the
        // other fields.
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
        // Calling a prospect starts a tel: intent from the phone saved above.
        assertEquals("tel:0622222222", shadowOf(p).getNextStartedActivity().getDataString());
        installMailApp();
        prospectMenu(p, "Envoyer un email");
        // The email intent's recipient list holds the stored address as its first entry.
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
        // The documents button is pressed on the unsaved prospect dialog. The later conversion
        // finds the prospect and its document, so the prospect was saved first.
        DocumentsProspectActivity docs = (DocumentsProspectActivity) TestApp.click(p, d.findViewById(R.id.btnDocsProsp));
        docs.findViewById(R.id.fab).performClick();
        AlertDialog dd = dialog();
        fill(dd, R.id.etTitre, "Fiche de paie");
        dd.findViewById(R.id.btnFichier).performClick();
        pickFile(docs, png("paie"));
        ok(dd);
        assertEquals("Fiche de paie", row("SELECT titre FROM documents_prospect")[0]);
        // The list is reloaded so that it holds the prospect saved from the documents screen
        // before its menu is used.
        p.reload();
        prospectMenu(p, "Créer le locataire");
        assertEquals("Leroy|marc@mail.fr", String.join("|", row("SELECT nom, email FROM locataires")));
        // Converting carries the name and email over and copies the prospect's documents into
        // documents_locataire.
        assertEquals("Fiche de paie", row("SELECT titre FROM documents_locataire")[0]);
        ok(dialog());
        // Confirming the dialog that follows the conversion removes the prospect and its
        // documents, so both counts are 0.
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
        // A plain tap on a provider row, with no menu, asks to delete it.
        list.performItemClick(null, 0, 0);
        idle();
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM prestataires")[0]);
        // The adapter drops to zero as well, so the list is refreshed after the delete.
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
        // The picked file is stored at a path that must exist on disk.
        assertTrue(new java.io.File(path).exists());
        menu(docs, 0, "");
        menu(docs, 0, "Voir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Envoyer par email");
        Intent mail = started(docs);
        // The email share carries the stored file as EXTRA_STREAM.
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents_locataire")[0]);
        // Deleting the record also removes its file from disk.
        assertFalse(new java.io.File(path).exists());
    }

    /**
     * Native graphics mode makes Robolectric really draw bitmaps, and the scan must read text from
     * the image drawn by png.
     */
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
        // The expiry is set ten days ahead in dd/MM/yyyy, so the summary must show J-10 and the
        // reminder button must be visible.
        String end = java.time.LocalDate.now().plusDays(10).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The photo returned to the camera request carries two lines of text. The date that
        // follows "Valable jusqu'au" must be read into the expiry field.
        camera(docs, png("ATTESTATION D'ASSURANCE HABITATION", "Valable jusqu'au " + end));
        assertEquals(end, text(d, R.id.etExpiration));
        ok(d);
        // The heading line also makes the scan classify the document as home insurance.
        assertEquals("Assurance habitation", row("SELECT categorie FROM documents_locataire")[0]);
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("(J-10)"));
        TextView reminder = docs.findViewById(R.id.btnRelanceAssurance);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        installMailApp();
        reminder.performClick();
        Intent mail = started(docs);
        // The reminder email's body quotes the expiry date.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(end));
    }

    @Test
    public void propertyDocumentsCountDownTheirExpiryAndAreDeleted() throws Exception {
        DocumentsBienActivity docs = propertyDocuments();
        // One expiry long past and one 30 days ahead, so the summary should count one expired
        // document and one that expires within 90 days.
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
        // Deleting row 0 leaves exactly one of the two documents.
        assertEquals("1", row("SELECT count(*) FROM documents_bien")[0]);
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void propertyInsuranceScanSetsCategoryAndExpiry() throws Exception {
        DocumentsBienActivity docs = propertyDocuments();
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "PNO");
        d.findViewById(R.id.btnScannerDoc).performClick();
        camera(docs, png("ATTESTATION D'ASSURANCE", "Valable jusqu'au 31/12/2030"));
        assertEquals("31/12/2030", text(d, R.id.etExpiration));
        ok(d);
        // The date read as dd/MM/yyyy is stored in yyyy-MM-dd form, and an insurance heading on a
        // property gives the PNO category.
        assertEquals("Assurance PNO|2030-12-31", String.join("|", row("SELECT categorie, date_expiration FROM documents_bien")));
    }

    @Test
    public void aFileChosenInACancelledDialogIsNotAttachedToTheNextEdit() throws Exception {
        DocumentsBienActivity docs = propertyDocuments();
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etTitre, "Diagnostic");
        d.findViewById(R.id.btnFichier).performClick();
        // A first document is saved with its file, giving a stored path that the later steps must
        // leave alone.
        pickFile(docs, png("diagnostic"));
        ok(d);
        String stored = row("SELECT chemin FROM documents_bien")[0];
        docs.findViewById(R.id.fab).performClick();
        d = dialog();
        d.findViewById(R.id.btnFichier).performClick();
        pickFile(docs, png("autre"));
        // A second file is picked and the dialog is then cancelled, so that pending file must be
        // dropped.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(docs, 0, "Modifier");
        ok(dialog());
        // Confirming the edit without a new pick keeps the first path; the file from the cancelled
        // dialog was not carried over.
        assertEquals(stored, row("SELECT chemin FROM documents_bien")[0]);
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Test
    public void insuranceExpiryWrittenWithTheMonthNameKeepsItsMonth() throws Exception {
        DocumentsBienActivity docs = propertyDocuments();
        docs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        d.findViewById(R.id.btnScannerDoc).performClick();
        camera(docs, png("ATTESTATION D'ASSURANCE", "Valable jusqu'au 15 juillet 2030"));
        // A month written out in French is turned into its number, here juillet to 07.
        assertEquals("15/07/2030", text(d, R.id.etExpiration));
    }

    /** One property entered in Biens, then its documents screen. */
    private DocumentsBienActivity propertyDocuments() throws Exception {
        // Every test that uses this helper starts from this single property, entered in Biens, and
        // opens its documents from the property's menu.
        BiensActivity biens = (BiensActivity) drawer("Biens");
        addBien(biens, "A", "1", "X");
        menu(biens, 0, "Documents du bien");
        return (DocumentsBienActivity) TestApp.next(biens);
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
        // Only checks that the summary contains a 1, from the single document whose expiry has
        // passed.
        assertTrue(((TextView) docs.findViewById(R.id.tvResume)).getText().toString().contains("1"));
        menu(docs, 0, "Voir");
        assertEquals(Intent.ACTION_VIEW, started(docs).getAction());
        menu(docs, 0, "Envoyer par email");
        // Only checks that some activity was started for the email share.
        assertNotNull(shadowOf(docs).getNextStartedActivity());
        menu(docs, 0, "Supprimer");
        ok(dialog());
        assertEquals("0", row("SELECT count(*) FROM documents_prospect")[0]);
    }
}
