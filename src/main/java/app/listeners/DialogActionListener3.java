/*
 * Handles the positive button of a confirmation dialog in one of two ways, picked by the mode
 * passed at construction. Mode 0 expects a BailDetailActivity and removes the shown lease along
 * with its photos, guarantors and checklist rows, then closes the screen. Any other mode expects a
 * SettingsActivity and fills the database with two properties, two tenants, two leases and
 * receipts for the previous and current month. Both paths cast the target and read its database
 * field, so the target must be the matching activity type or the cast fails.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.db.BailDatabase;
import app.model.EtatLieux;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.BitmapLoader;
import app.util2.AppSettings;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.SettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Confirmation d'un dialogue : suppression d'un bail et de ses données liées (mode 0)
 * ou ajout de données d'exemple (autres modes).
 */
public final class DialogActionListener3 implements DialogInterface.OnClickListener {

    /**
     * Mode 0 selects lease deletion; every other value, negative ones included, selects sample
     * data insertion.
     */
    public final int mode;
    public final BaseActivity target;

    public DialogActionListener3(int mode, BaseActivity target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The dialog and button arguments are ignored; only the mode set at construction decides the
     * action.
     */
    @Override
    public void onClick(DialogInterface d, int w) {
        switch (mode) {
            case 0: deleteLease(target); return;
            default: insertSampleData(target); return;
        }
    }

    private static void deleteLease(BaseActivity target) {
        BailDetailActivity act = (BailDetailActivity) target;
        BailDatabase db = act.database;
        // The états des lieux are listed and their photos removed before deleteBailCascade runs,
        // so photo cleanup works from the rows as they stand while the lease still exists.
        ArrayList < EtatLieux > edls = db.listEtatsLieux(act.lease.id);
        for (EtatLieux ee : edls) BitmapLoader.deleteEdlPhotos(db, ee.id);
        // Guarantor and checklist rows are deleted by bail_id directly through the writable
        // database, in addition to whatever deleteBailCascade removes.
        act.database.getWritableDatabase().delete("garants", "bail_id=?", new String[]{String.valueOf(act.lease.id)});
        act.database.getWritableDatabase().delete("checklist", "bail_id=?", new String[]{String.valueOf(act.lease.id)});
        act.database.deleteBailCascade(act.lease.id);
        // Finishing the detail activity keeps the user from staying on a lease that has just been
        // deleted.
        act.finish();
    }

    private static void insertSampleData(BaseActivity target) {
        SettingsActivity act = (SettingsActivity) target;
        // Bien 1 : maison
        Property dbBien = new Property();
        dbBien.name = "Maison du Centre";
        dbBien.kind = "Maison";
        dbBien.street = "12 rue Pasteur";
        dbBien.postalCode = "29200";
        dbBien.city = "Brest";
        dbBien.surface = 95.0;
        dbBien.rooms = 5;
        dbBien.baseRent = 950.0;
        dbBien.baseCharges = 60.0;
        dbBien.deposit = 950.0;
        dbBien.description = "Maison T5 avec jardin";
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; it is kept in propertyId
        // because the leases below link to it.
        dbBien.propertyId = act.database.getWritableDatabase().insert("biens",
            null, BailDatabase.bienValues(dbBien));
        // Bien 2 : appartement
        Property dbBien2 = new Property();
        dbBien2.name = "Appartement Kerinou";
        dbBien2.kind = "Appartement";
        dbBien2.street = "8 rue de Kerinou";
        dbBien2.postalCode = "29200";
        dbBien2.city = "Brest";
        dbBien2.surface = 55.0;
        dbBien2.rooms = 3;
        dbBien2.baseRent = 680.0;
        dbBien2.baseCharges = 45.0;
        dbBien2.deposit = 680.0;
        dbBien2.description = "Appartement T3, 2e étage";
        dbBien2.propertyId = act.database.getWritableDatabase().insert("biens",
            null, BailDatabase.bienValues(dbBien2));

        // Locataire 1 : maison
        Tenant t1 = new Tenant();
        t1.lastName = "Dupont";
        t1.firstName = "Martin";
        t1.email = "martin.dupont@exemple.fr";
        t1.phone = "06 12 34 56 78";
        t1.address = "12 rue Pasteur, 29200 Brest";
        // The returned id is needed by lease 1 below, so tenants must be inserted before the
        // leases.
        t1.id = act.database.insertLocataire(t1);
        // Locataire 2 : appartement
        Tenant t2 = new Tenant();
        t2.lastName = "Leroy";
        t2.firstName = "Sophie";
        t2.email = "sophie.leroy@exemple.fr";
        t2.phone = "06 98 76 54 32";
        t2.address = "8 rue de Kerinou, 29200 Brest";
        t2.id = act.database.insertLocataire(t2);

        // Bail 1 : actif. La maison
        Lease b1 = new Lease();
        b1.propertyId = dbBien.propertyId;
        b1.tenantId = t1.id;
        b1.legalRegime = "Vide (loi du 06/07/1989)";
        b1.startDate = "2024-09-01";
        b1.endDate = "";
        b1.rentAmount = 950.0;
        b1.chargesAmount = 60.0;
        b1.depositAmount = 950.0;
        b1.paymentDay = 1;
        b1.irlQuarter = 2;
        b1.irlYear = 2024;
        b1.irlIndex = 145.17;
        b1.status = "actif";
        // The lease row id is kept because the receipt marking below compares each receipt's
        // leaseId with b1.id.
        b1.id = act.database.getWritableDatabase().insert("baux",
            null, BailDatabase.bailValues(b1));
        // Bail 2 : actif. L'appartement
        Lease b2 = new Lease();
        b2.propertyId = dbBien2.propertyId;
        b2.tenantId = t2.id;
        b2.legalRegime = "Vide (loi du 06/07/1989)";
        b2.startDate = "2025-01-15";
        b2.endDate = "";
        b2.rentAmount = 680.0;
        b2.chargesAmount = 45.0;
        b2.depositAmount = 680.0;
        b2.paymentDay = 5;
        b2.irlQuarter = 4;
        b2.irlYear = 2024;
        b2.irlIndex = 144.64;
        b2.status = "actif";
        b2.id = act.database.getWritableDatabase().insert("baux",
            null, BailDatabase.bailValues(b2));

        // Quittances du mois précédent et du mois en cours
        Calendar cal = Calendar.getInstance();
        // i runs 1 then 0, so the previous month's receipts are generated before the current
        // month's, and only after both leases exist.
        for (int i = 1; i >= 0; i--) {
            // Each iteration works on a clone so cal stays at today; Calendar.MONTH is zero-based,
            // hence the +1. Example: in January, i=1 gives month 12 of the previous year because
            // add rolls the year back.
            Calendar mc = (Calendar) cal.clone();
            mc.add(Calendar.MONTH, -i);
            int m = mc.get(Calendar.MONTH) + 1, y = mc.get(Calendar.YEAR);
            MainActivity.generateMonthlyReceipts(act.database, m, y);
        }
        // Marquer comme payées les quittances du mois précédent et celles du bail 1
        Calendar pc = (Calendar) cal.clone();
        pc.add(Calendar.MONTH, -1);
        int prevM = pc.get(Calendar.MONTH) + 1, prevY = pc.get(Calendar.YEAR);
        for (RentCall q : act.database.listQuittancesFiltered(0, 0, "tous")) {
            // && binds tighter than ||, so a receipt matches when it is from the previous month,
            // whatever its lease, or when it belongs to lease 1; lease 1's current-month receipt
            // is therefore marked paid too, while lease 2's stays unpaid.
            if (q.month == prevM && q.year == prevY || q.leaseId == b1.id) {
                q.status = "paye";
                // Paid in full, with a payment date such as "2024-09-03" built from the receipt's
                // year and month.
                q.paidAmount = q.totalAmount;
                q.paymentDate = String.format("%04d-%02d-03", q.year, q.month);
                q.paymentMethod = "Virement";
                act.database.updateQuittance(q);
            }
        }

        // Infos bailleur minimales si pas déjà fait
        if (AppSettings.getBusinessName(act).isEmpty())
            AppSettings.saveBusinessInfo(act, "Jean Bailleur", "1 rue de l'Exemple, 29200 Brest",
                "jean.bailleur@exemple.fr", "02 98 00 00 00", "");
        Toast.makeText(act, "Données d'exemple ajoutées", Toast.LENGTH_LONG).show();
    }
}
