/*
 * Handles the positive button and list choices of dialogs on several screens. The action set at
 * construction decides which activity the host is cast to and how item is read, so host, item type
 * and action must match. Most actions delete a record through the activity's database helper and
 * then reload that screen. Action 1 archives leases instead, and action 3 branches on the option
 * the user chose.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.model.Diagnostic;
import app.model.EtatLieux;
import app.model.Invoice;
import app.model.Lease;
import app.model.MeterReading;
import app.model.Property;
import app.model.Tenant;
import app.util2.DialogClickListener;
import app.util2.BitmapLoader;
import app.util2.SignatureStorage;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DiagnosticsActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EcheancierActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.RegularisationsActivity;

import java.util.ArrayList;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final int action;

    public final app.ui.BaseActivity host;

    public final Object item;

    public DeleteConfirmListener(app.ui.BaseActivity host, Object item, int action) {
        this.action = action;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        Object item = this.item;
        app.ui.BaseActivity host = this.host;
        switch (action) {
            case 0:
                {
                    BailDetailActivity activity = (BailDetailActivity) host;
                    EtatLieux edl = (EtatLieux) item;
                    // The inspection's photos are removed before the cascade delete of the
                    // inspection and its dependent rows. onResume is then called directly to
                    // reload the screen.
                    BitmapLoader.deleteEdlPhotos(activity.database, edl.id);
                    activity.database.deleteEtatLieuxCascade(edl.id);
                    activity.onResume();
                    return;
                }
            case 1:
                {
                    BiensActivity activity = (BiensActivity) host;
                    Property property = (Property) item;
                    // The property itself is not deleted here. Each of its leases that is neither
                    // archived nor active gets archive = 1 and is saved, so active leases are left
                    // untouched.
                    ArrayList baux = activity.repo.listBauxByBien(property.propertyId);
                    int size = baux.size();
                    int index = 0;
                    while (index < size) {
                            Object o = baux.get(index);
                            index++;
                            Lease lease = (Lease) o;
                            if (!lease.isArchived() && !lease.isActive()) {
                                    lease.archive = 1;
                                    activity.repo.updateBail(lease);
                            }
                    }
                    activity.refresh();
                    Toast.makeText(activity, "Bien et baux archivés", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                {
                    DiagnosticsActivity activity = (DiagnosticsActivity) host;
                    // The id is bound to the "id=?" placeholder through a one-element argument
                    // array instead of being written into the clause.
                    String[] ids = new String[1];
                    Diagnostic diagnostic = (Diagnostic) item;
                    SQLiteOpenHelper helper = activity.database;
                    long id = diagnostic.id;
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    ids[0] = String.valueOf(id);
                    writableDatabase.delete("diagnostics", "id=?", ids);
                    activity.reloadDiagnostics();
                    return;
                }
            case 3:
                {
                    EmpruntsActivity activity = (EmpruntsActivity) host;
                    Invoice invoice = (Invoice) item;
                    // which is used as the chosen option. 0 opens the loan's schedule with its id
                    // as "emprunt_id", and 1 reopens the loan dialog on this entry. Any other
                    // value asks for a second confirmation before DialogClickListener action 3
                    // deletes it.
                    if (which == 0) {
                            Intent intent = new Intent(activity, EcheancierActivity.class);
                            intent.putExtra("emprunt_id", invoice.id);
                            activity.startActivity(intent);
                    } else if (which == 1) {
                            activity.showLoanDialog(invoice);
                    } else {
                            new AlertDialog.Builder(activity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogClickListener(activity, 3, invoice)).setNegativeButton("Annuler", null).show();
                    }
                    return;
                }
            case 4:
                {
                    LocatairesActivity activity = (LocatairesActivity) host;
                    String[] ids = new String[1];
                    Tenant tenant = (Tenant) item;
                    // A tenant's signature file and all of its documents are removed before its
                    // "locataires" row, and then the filter is reapplied. The result of
                    // File.delete is ignored, so a missing file does not stop the deletion.
                    SignatureStorage.getTenantSignatureFile(activity, tenant.id).delete();
                    DocumentsLocataireActivity.deleteAllDocuments(activity.db, tenant.id);
                    SQLiteOpenHelper helper = activity.db;
                    long id = tenant.id;
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    ids[0] = String.valueOf(id);
                    writableDatabase.delete("locataires", "id=?", ids);
                    activity.applyFilter();
                    return;
                }
            // Every action other than 0 through 4 lands here. The entry is deleted from
            // "regularisations" by id, and the list is reloaded.
            default:
                {
                    RegularisationsActivity activity = (RegularisationsActivity) host;
                    String[] ids = new String[1];
                    MeterReading reading = (MeterReading) item;
                    SQLiteOpenHelper helper = activity.db;
                    long id = reading.id;
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    ids[0] = String.valueOf(id);
                    writableDatabase.delete("regularisations", "id=?", ids);
                    activity.loadRegularisations();
                }
        }
    }
}
