/*
 * Checks BailDatabase against Robolectric's SQLite. Each test opens a BailDatabase in @Before and
 * closes it in @After. Rows are written either through the database's own insert and save methods
 * or as raw inserts of the ContentValues its static builders return. They are then read back
 * through the finder, list and sum queries. The assertions fix how derived figures behave: totals,
 * unpaid balances, month and year filters, cascade deletion, updates in place, default values and
 * the order of results.
 */
package app.db;

import static org.junit.Assert.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.model.Depense;
import app.model.DocumentRecord;
import app.model.Occupant;
import app.model.Party;
import app.model.RentPayment;
import app.model.EdlDetail;
import app.model.EtatLieux;
import app.model.Garant;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BailDatabaseTest {
    /**
     * Opened before each test and closed after it; the helpers below write through its writable
     * database.
     */
    private BailDatabase db;

    @Before public void open() { db = new BailDatabase(RuntimeEnvironment.getApplication()); }
    @After public void close() { db.close(); }

    /**
     * Builds a property, a tenant and a lease that links them, and returns the lease id. The
     * property id from the raw insert is written back onto the property so the lease can carry it
     * in propertyId.
     */
    private long saveLease(double rent, double charges) {
        Property bien = new Property();
        bien.name = "Maison du Centre";
        bien.street = "12 rue Pasteur";
        bien.postalCode = "29200";
        bien.city = "Brest";
        bien.baseRent = rent;
        bien.propertyId = db.getWritableDatabase().insert("biens", null, BailDatabase.bienValues(bien));
        Tenant t = new Tenant();
        t.lastName = "Dupont";
        t.firstName = "Martin";
        // insertLocataire returns the new tenant's id, which the lease needs as tenantId.
        t.id = db.insertLocataire(t);
        Lease b = new Lease();
        b.propertyId = bien.propertyId;
        b.tenantId = t.id;
        b.startDate = "2024-09-01";
        b.rentAmount = rent;
        b.chargesAmount = charges;
        return db.getWritableDatabase().insert("baux", null, BailDatabase.bailValues(b));
    }

    /**
     * Inserts a receipt with only lease, month, year and total set. The generated id is stored on
     * the object so a test can change its status and paid amount and then call updateQuittance on
     * it.
     */
    private RentCall receipt(long bailId, int month, int year, double total) {
        RentCall q = new RentCall();
        q.leaseId = bailId;
        q.month = month;
        q.year = year;
        q.totalAmount = total;
        q.id = db.getWritableDatabase().insert("quittances", null, BailDatabase.quittanceValues(q));
        return q;
    }

    @Test public void propertyTenantAndLeaseReadBack() {
        long bailId = saveLease(950, 60);
        Lease b = db.findBail(bailId);
        Property bien = db.findBien(b.propertyId);
        // The summary is "name - city" and the full address is "street, postal code city". No
        // owner type is set here, so the expected PRIVE is the default.
        assertEquals("Maison du Centre - Brest", bien.getSummary());
        assertEquals("12 rue Pasteur, 29200 Brest", bien.getFullAddress());
        assertEquals("PRIVE", bien.getOwnerType());
        assertEquals("Martin Dupont", db.findLocataire(b.tenantId).getDisplayName());
        assertEquals("2024-09-01", b.startDate);
        assertTrue(b.isActive());
        // The monthly total is rent plus charges: 950 + 60 = 1010. While this is the only lease,
        // the sum of active rents is the same figure.
        assertEquals(1010, b.getTotalMonthlyRent(), 0.001);
        assertEquals(1, db.listBauxByBien(b.propertyId).size());
        assertEquals(1010, db.sumActiveRent(), 0.001);
        // Setting archive to 1 takes the lease out of the active list and out of the active-rent
        // sum, which falls to 0.
        b.archive = 1;
        db.updateBail(b);
        assertTrue(db.listActiveBaux().isEmpty());
        assertEquals(0, db.sumActiveRent(), 0.001);
    }

    @Test public void receiptsPaidAndHomeScreenFigures() {
        // Rent 700 plus charges 50 gives receipts of 750 for two consecutive months, and one older
        // receipt of 700 from the previous year. The first month is then paid in full, the second
        // partly (300 of 750), and the old one is left as inserted.
        long bailId = saveLease(700, 50);
        RentCall jan = receipt(bailId, 1, 2025, 750);
        RentCall feb = receipt(bailId, 2, 2025, 750);
        receipt(bailId, 1, 2024, 700);
        jan.status = "paye";
        jan.paidAmount = 750;
        db.updateQuittance(jan);
        feb.status = "partiel";
        feb.paidAmount = 300;
        db.updateQuittance(feb);

        // Argument orders differ between the two helpers: sumTotalByYearMonth and
        // sumPaidByYearMonth take (year, month), sumPaidByMonthYear takes (month, year).
        assertEquals(750, db.sumTotalByYearMonth(2025, 1), 0.001);
        assertEquals(750, db.sumPaidByYearMonth(2025, 1), 0.001);
        assertEquals(300, db.sumPaidByMonthYear(2, 2025), 0.001);
        // The partial receipt and the untouched one both count as unpaid, so the count is 2. The
        // outstanding balance adds the remainder of the partial one (750 - 300 = 450) to the
        // untouched 700.
        assertEquals(2, db.countUnpaidQuittances());
        assertEquals(450 + 700, db.sumUnpaidBalance(), 0.001);
        // Money received for the property over the year: 750 + 300 = 1050. The previous year's
        // receipt is not in this sum.
        assertEquals(1050, db.sumPaidByBienYear(2025, db.findBail(bailId).propertyId), 0.001);
        RentCall back = db.findQuittanceByMonth(bailId, 2, 2025);
        assertEquals(450, back.getBalance(), 0.001);
        assertFalse(back.isPaid());
        assertTrue(db.findQuittance(jan.id).isPaid());
        // Month 0 stands for every month, so "tous" returns the two receipts of the year. Month 1
        // with "paye" keeps only the one paid in full.
        assertEquals(2, db.listQuittancesFiltered(0, 2025, "tous").size());
        assertEquals(1, db.listQuittancesFiltered(1, 2025, "paye").size());
        ArrayList<RentCall> unpaid = db.listUnpaidQuittances();
        // Both unpaid receipts are listed, and the test expects the previous year's one first.
        assertEquals(2024, unpaid.get(0).year);
        // Both receipts of the year are returned here, the partial one included.
        assertEquals(2, db.listPaidQuittancesByYear(2025).size());
    }

    /**
     * deleteBailCascade must take the lease's receipts, its inventories and their detail rows with
     * it.
     */
    @Test public void deletingALeaseRemovesItsReceiptsAndInventories() {
        long bailId = saveLease(500, 0);
        receipt(bailId, 3, 2025, 500);
        EtatLieux e = new EtatLieux();
        e.bailId = bailId;
        long edlId = db.getWritableDatabase().insert("etats_lieux", null, BailDatabase.etatLieuxValues(e));
        EdlDetail d = new EdlDetail();
        d.edlId = edlId;
        d.room = "Cuisine";
        d.element = "Four";
        d.state = "Bon état";
        // The same detail object is saved a second time with only its state changed. One row must
        // remain, holding the new state, not two.
        db.saveEdlDetail(d);
        d.state = "Usagé";
        db.saveEdlDetail(d);
        ArrayList<EdlDetail> details = db.listEdlDetails(edlId);
        assertEquals(1, details.size());
        assertEquals("Usagé", details.get(0).state);

        db.deleteBailCascade(bailId);
        assertNull(db.findBail(bailId));
        // The lease had one unpaid receipt; no unpaid receipt is left, so it went with the lease.
        assertEquals(0, db.countUnpaidQuittances());
        assertTrue(db.listEdlDetails(edlId).isEmpty());
        assertTrue(db.listEtatsLieux(bailId).isEmpty());
    }

    @Test public void expensesFilterByYearAndCategory() {
        // Three expenses on property 7: one in the earlier year, and two in the later one, whose
        // sum is 40 + 900 = 940.
        for (String[] row : new String[][]{{"2024-03-15", "Travaux", "100"}, {"2025-01-10", "Travaux", "40"}, {"2025-06-01", "Taxe foncière", "900"}}) {
            Depense dep = new Depense();
            dep.bienId = 7;
            dep.date = row[0];
            dep.category = row[1];
            dep.amount = Double.parseDouble(row[2]);
            db.getWritableDatabase().insert("depenses", null, BailDatabase.depenseValues(dep));
        }
        assertEquals(940, db.sumDepenses(2025, 7), 0.001);
        // A property with no expenses sums to 0.
        assertEquals(0, db.sumDepenses(2025, 8), 0.001);
        // Property 0 acts as "every property", so the category filter alone keeps one row. Year 0
        // with "toutes" lists all three across years.
        assertEquals(1, db.listDepenses(2025, 0, "Travaux").size());
        assertEquals(3, db.listDepenses(0, 7, "toutes").size());
        // Names are trimmed, so the two plumber entries collapse into one and the blank entry is
        // dropped. One provider remains.
        db.insertPrestataire(" Plombier ");
        db.insertPrestataire("Plombier");
        db.insertPrestataire(" ");
        assertEquals(Arrays.asList("Plombier"), db.listPrestataires());
    }

    @Test public void irlGuarantorsAndContractDefaults() {
        ArrayList<double[]> rows = new ArrayList<>();
        rows.add(new double[]{2024, 4, 144.64});
        rows.add(new double[]{2024, 5, 150});
        rows.add(new double[]{2001, 1, 100});
        rows.add(new double[]{2025, 1, 145.47});
        // Of the four rows passed in, only two are kept by replaceIrlOfficial. listIrlOfficial
        // puts the row with the later year first.
        db.replaceIrlOfficial(rows);
        ArrayList<double[]> irl = db.listIrlOfficial();
        assertEquals(2, irl.size());
        assertEquals(2025, irl.get(0)[0], 0);

        Garant g = new Garant();
        g.bailId = 3;
        g.name = "Leroy";
        // The guarantor is saved with only a lease and a name; the engagement and duration types
        // read back are the defaults.
        db.getWritableDatabase().insert("garants", null, BailDatabase.garantValues(g));
        Garant back = db.listGarants(3).get(0);
        assertEquals("Caution solidaire", back.engagementType);
        assertEquals("Durée indéterminée", back.durationType);

        // An empty contract type reads back as "vide", and a lease with no contract row gives
        // null.
        db.getWritableDatabase().execSQL("INSERT INTO contrat(bail_id,type_contrat) VALUES(?,?)", new Object[]{3, ""});
        assertEquals("vide", db.findContrat(3).leaseType);
        assertNull(db.findContrat(4));
    }

    @Test public void latestRecordsAndPendingRemindersComeFirst() throws Exception {
        for (String exp : new String[]{"2025-06-30", "2026-06-30"}) {
            DocumentRecord d = new DocumentRecord();
            d.tenantId = 5;
            d.category = "Assurance habitation";
            d.expiryDate = exp;
            db.getWritableDatabase().insert("documents_locataire", null, BailDatabase.documentLocataireValues(d));
        }
        // Of two insurance documents for one tenant, the one with the later expiry is returned.
        assertEquals("2026-06-30", db.findAssuranceHabitation(5).expiryDate);
        for (String motif : new String[]{"Vente", "Reprise"}) {
            Party c = new Party();
            c.leaseId = 9;
            c.reason = motif;
            db.getWritableDatabase().insert("conges", null, BailDatabase.congeValues(c));
        }
        // Of two notices for one lease, the one inserted last is returned.
        assertEquals("Reprise", db.findConge(9).reason);
        // A finished reminder with an earlier date and a pending one with a later date. The
        // pending one must lead the list, so state outranks date in the ordering.
        Occupant done = new Occupant();
        done.title = "Chaudière";
        done.reminderDate = "2025-01-01";
        done.done = 1;
        db.getWritableDatabase().insert("rappels", null, BailDatabase.rappelValues(done));
        Occupant todo = new Occupant();
        todo.title = "Assurance";
        todo.reminderDate = "2025-12-01";
        db.getWritableDatabase().insert("rappels", null, BailDatabase.rappelValues(todo));
        assertEquals("Assurance", db.listRappels().get(0).title);

        RentPayment dep = new RentPayment();
        dep.leaseId = 9;
        dep.initialAmount = 950;
        // insertDepotGarantie returns the row id, which updateDepotGarantie needs to write the
        // deductions back to the same row.
        dep.id = db.insertDepotGarantie(dep);
        dep.deductions = 120;
        db.updateDepotGarantie(dep);
        assertEquals(120, db.findDepotGarantie(9).deductions, 0.001);

        // After prepareRestore the export must still hold both reminders and name the app in its
        // "app" field.
        db.prepareRestore();
        assertEquals(2, db.exportJson().getJSONArray("rappels").length());
        assertEquals("Bailliko", db.exportJson().getString("app"));
    }
}
