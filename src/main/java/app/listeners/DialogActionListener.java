/*
 * Handles clicks in list dialogs and confirmation dialogs for many screens through one
 * DialogInterface.OnClickListener. The action code picks a branch, and that branch casts both
 * target and data to the types it expects. The clicked index i then chooses between menu entries
 * such as edit, delete or open. Deletions either run at once against the SQLite table by row id,
 * or open a second confirmation whose positive button goes to DialogActionHandler,
 * DialogClickHandler or DeleteConfirmListener. The default branch anonymises a list of tenants.
 * Whoever builds a listener must pair each code with the matching activity and data object,
 * otherwise the casts throw when the dialog is clicked.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.BaseActivity;
import app.model.Contact;
import app.model.Depense;
import app.model.Diagnostic;
import app.model.Document;
import app.model.DocumentRecord;
import app.model.Garant;
import app.model.InsurancePolicy;
import app.model.Lease;
import app.model.Tenant;
import app.model.UtilityBill;
import app.util2.ActionClickListener2;
import app.util2.BitmapLoader;
import app.util2.ShareHelper;
import app.util2.SignatureStorage;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.CompteursActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DiagnosticsActivity;
import com.elrara.bailliko.DocumentsActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.GarantsActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The type of data depends on action: a URL array, a single model object, or a list of tenants in
 * the default branch.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object data;
    public final int action;
    public final BaseActivity target;

    public DialogActionListener(BaseActivity target, Object data, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        Object obj = this.data;
        BaseActivity target = this.target;
        switch (action) {
            case 0: {
                BiensActivity biensActivity = (BiensActivity) target;
                // data is an array of links indexed by the clicked item. The info toast appears
                // only if startActivity succeeds. Any exception inside the try, whether no app can
                // handle VIEW or an index outside the array, ends in the "Ouverture impossible"
                // toast.
                String[] strArr = (String[]) obj;
                String[] strArr2 = BiensActivity.TYPES;
                try {
                    biensActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(strArr[i])));
                    Toast.makeText(biensActivity, "Connectez-vous, « Déposer une annonce », puis collez le texte copié", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception unused) {
                    Toast.makeText(biensActivity, "Ouverture impossible", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 1: {
                CompteursActivity compteursActivity = (CompteursActivity) target;
                UtilityBill utilityBill = (UtilityBill) obj;
                int i2 = CompteursActivity.NO_ID;
                // Index 0 edits the reading. Any other index asks for confirmation, and the
                // deletion is carried out by DialogActionHandler with code 2.
                if (i == 0) {
                    compteursActivity.showReleveDialog(utilityBill);
                    return;
                }
                new AlertDialog.Builder(compteursActivity).setTitle("Supprimer ce relevé ?").setPositiveButton("Supprimer", new DialogActionHandler(compteursActivity, utilityBill, 2)).setNegativeButton("Annuler", null).show();
                return;
            }
            case 2: {
                DepensesActivity depensesActivity = (DepensesActivity) target;
                Depense depense = (Depense) obj;
                String[] strArr3 = DepensesActivity.CATEGORIES;
                // The same pattern as the readings: index 0 reopens the expense dialog on this
                // Depense, and anything else goes to confirmation through DialogClickHandler with
                // code 1.
                if (i == 0) {
                    depensesActivity.showDepenseDialog(depense);
                    return;
                }
                new AlertDialog.Builder(depensesActivity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogClickHandler(depensesActivity, depense, 1)).setNegativeButton("Annuler", null).show();
                return;
            }
            case 3: {
                DiagnosticsActivity diagnosticsActivity = (DiagnosticsActivity) target;
                Diagnostic diagnostic = (Diagnostic) obj;
                // Index 0 edits the diagnostic. Other indices ask for confirmation, and
                // DeleteConfirmListener with code 2 performs the deletion.
                if (i == 0) {
                    diagnosticsActivity.showDiagnosticDialog(diagnostic);
                    return;
                }
                new AlertDialog.Builder(diagnosticsActivity).setTitle("Supprimer ce diagnostic ?").setPositiveButton("Supprimer", new DeleteConfirmListener(diagnosticsActivity, diagnostic, 2)).setNegativeButton("Annuler", null).show();
                return;
            }
            case 4: {
                DocumentsActivity documentsActivity = (DocumentsActivity) target;
                // The row is deleted by its id. No file is removed in this branch.
                documentsActivity.database.getWritableDatabase().delete("documents", "id=?", new String[]{String.valueOf(((Document) obj).id)});
                // The list is reloaded after the delete so that the removed row disappears from
                // the screen.
                documentsActivity.reloadDocuments();
                return;
            }
            case 5: {
                DocumentsLocataireActivity documentsLocataireActivity = (DocumentsLocataireActivity) target;
                DocumentRecord documentRecord = (DocumentRecord) obj;
                String[] strArr4 = DocumentsLocataireActivity.CATEGORIES;
                // The file is removed before the row. File.delete reports failure by returning
                // false, so a missing file does not stop the row deletion.
                new File(documentRecord.filePath).delete();
                documentsLocataireActivity.database.getWritableDatabase().delete("documents_locataire", "id=?", new String[]{String.valueOf(documentRecord.id)});
                documentsLocataireActivity.refreshDocuments();
                return;
            }
            case 6: {
                EtatLieuxActivity etatLieuxActivity = (EtatLieuxActivity) target;
                Contact contact = (Contact) obj;
                if (i == 0) {
                    try {
                        File file = new File(contact.path);
                        // The authority is the package name plus ".fileprovider" and must match a
                        // FileProvider configured for the app. If it does not, or if the file sits
                        // outside the provider's paths, getUriForFile throws, and the user sees
                        // "Fichier introuvable".
                        String str = etatLieuxActivity.getPackageName() + ".fileprovider";
                        Uri uri = FileProvider.getUriForFile(etatLieuxActivity, str, file);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(uri, "image/*");
                        // The read grant lets the chosen viewer open the content URI without any
                        // storage permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        etatLieuxActivity.startActivity(Intent.createChooser(intent, "Voir la photo"));
                        return;
                    } catch (Exception unused2) {
                        Toast.makeText(etatLieuxActivity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Any index other than 0 deletes the photo file and its photos_edl row straight
                // away, with no further dialog in this branch.
                new File(contact.path).delete();
                etatLieuxActivity.dbHelper.getWritableDatabase().delete("photos_edl", "id=?", new String[]{String.valueOf(contact.id)});
                etatLieuxActivity.refreshPhotos();
                return;
            }
            case 7: {
                GarantsActivity garantsActivity = (GarantsActivity) target;
                // The guarantor row is deleted by id, then the list is reloaded.
                garantsActivity.db.getWritableDatabase().delete("garants", "id=?", new String[]{String.valueOf(((Garant) obj).id)});
                garantsActivity.reloadGarants();
                return;
            }
            case 8: {
                InventaireActivity inventaireActivity = (InventaireActivity) target;
                InsurancePolicy item = (InsurancePolicy) obj;
                // Inventory photos are removed through the repository using the item id before the
                // inventaire row itself is deleted.
                BitmapLoader.deleteInventoryPhotos(inventaireActivity.repository, item.id);
                inventaireActivity.repository.getWritableDatabase().delete("inventaire", "id=?", new String[]{String.valueOf(item.id)});
                inventaireActivity.refreshList();
                return;
            }
            case 9: {
                IrlActivity irlActivity = (IrlActivity) target;
                IrlActivity.IrlEntry irlEntry = (IrlActivity.IrlEntry) obj;
                File file2 = null;
                // An empty detail means no file path is stored. A stored path whose file no longer
                // exists gets the same toast as the empty case.
                if (!irlEntry.detail.isEmpty()) {
                    file2 = new File(irlEntry.detail);
                }
                if (file2 != null && file2.exists()) {
                    ShareHelper.openPdf(irlActivity, file2);
                    return;
                }
                Toast.makeText(irlActivity, "Le courrier préparé n’est plus disponible sur cet appareil.", Toast.LENGTH_LONG).show();
                return;
            }
            case 10: {
                LocatairesActivity locatairesActivity = (LocatairesActivity) target;
                Tenant tenant = (Tenant) obj;
                // Menu indices map as follows: 0 edit, 1 documents, 2 signature, 3 archive toggle,
                // 4 call. Any higher index asks to delete.
                if (i == 0) {
                    locatairesActivity.showTenantDialog(tenant);
                    return;
                } else if (i == 1) {
                    Intent intent2 = new Intent(locatairesActivity, (Class<?>) DocumentsLocataireActivity.class);
                    // The tenant id is passed under "locataire_id".
                    intent2.putExtra("locataire_id", tenant.id);
                    locatairesActivity.startActivity(intent2);
                    return;
                } else if (i == 2) {
                    Intent intent3 = new Intent(locatairesActivity, (Class<?>) SignatureActivity.class);
                    intent3.putExtra("titre", "Signature de " + tenant.getDisplayName());
                    // SignatureActivity receives its title under "titre" and the absolute path of
                    // this tenant's signature file under "fichier".
                    intent3.putExtra("fichier", SignatureStorage.getTenantSignatureFile(locatairesActivity, tenant.id).getAbsolutePath());
                    locatairesActivity.startActivity(intent3);
                    return;
                } else if (i == 3) {
                    // For a tenant who is already archived, the toggle only unarchives. It saves,
                    // refilters and returns, without looking at leases.
                    if (tenant.isArchived()) {
                        tenant.archive = 0;
                        locatairesActivity.db.updateLocataire(tenant);
                        locatairesActivity.applyFilter();
                        Toast.makeText(locatairesActivity, "Locataire désarchivé", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // size counts active leases and size2 inactive ones. Archived leases are left out of
                    // both counts.
                    int size = 0;
                    int size2 = 0;
                    for (Object leaseObject : locatairesActivity.db.listBauxByLocataire(tenant.id)) {
                        Lease lease = (Lease) leaseObject;
                        if (!lease.isArchived()) {
                            if (lease.isActive()) {
                                size++;
                            } else {
                                size2++;
                            }
                        }
                    }
                    // Any active lease blocks archiving. For example, one active lease and two
                    // ended ones are refused with a count of 1.
                    if (size > 0) {
                        Toast.makeText(locatairesActivity, "Impossible : ce locataire a " + size + " bail/baux actif(s)", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The tenant is saved as archived before the follow-up question, so choosing
                    // "Locataire seul" or dismissing the dialog keeps that state. "Tout archiver"
                    // goes to DialogClickHandler with code 2, and "Locataire seul" goes to
                    // ActionClickListener2 with code 3.
                    tenant.archive = 1;
                    locatairesActivity.db.updateLocataire(tenant);
                    if (size2 > 0) {
                        new AlertDialog.Builder(locatairesActivity).setTitle("Locataire archivé").setMessage("Archiver aussi ses " + size2 + " bail/baux terminé(s) ?").setPositiveButton("Tout archiver", new DialogClickHandler(locatairesActivity, tenant, 2)).setNegativeButton("Locataire seul", new ActionClickListener2(locatairesActivity, 3)).show();
                        return;
                    }
                    // Only the path without ended leases refilters here. When the dialog is shown,
                    // applyFilter is not called in this branch.
                    locatairesActivity.applyFilter();
                    Toast.makeText(locatairesActivity, "Locataire archivé", Toast.LENGTH_SHORT).show();
                    return;
                } else if (i == 4) {
                    String str2 = tenant.phone;
                    // A null or blank number stops with a toast. Otherwise the trimmed number is
                    // used.
                    if (str2 == null || str2.trim().isEmpty()) {
                        Toast.makeText(locatairesActivity, "Aucun numéro de téléphone", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still places the call.
                    locatairesActivity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tenant.phone.trim())));
                    return;
                } else {
                    // Confirmation leads to DeleteConfirmListener with code 4. The message states
                    // that linked leases must be deleted separately.
                    new AlertDialog.Builder(locatairesActivity).setTitle("Supprimer ?").setMessage("Supprimer " + tenant.getDisplayName() + " ? (Les baux liés devront être supprimés séparément)").setPositiveButton("Supprimer", new DeleteConfirmListener(locatairesActivity, tenant, 4)).setNegativeButton("Annuler", null).show();
                    return;
                }
            }
            default: {
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // data is the list of tenants to purge. Each one is overwritten in memory and
                // saved, then its signature file and documents are removed.
                ArrayList tenants = (ArrayList) obj;
                for (Object t : tenants) {
                    Tenant tenant2 = (Tenant) t;
                    // lastName becomes "Anonymisé" and the other five fields set here become empty
                    // strings. Tenant fields not assigned here keep their values.
                    tenant2.lastName = "Anonymisé";
                    tenant2.firstName = "";
                    tenant2.address = "";
                    tenant2.phone = "";
                    tenant2.civility = "";
                    tenant2.email = "";
                    settingsActivity.database.updateLocataire(tenant2);
                    // Cleanup failures are ignored for each tenant so the loop carries on. The
                    // database update has already run, and it is outside any try, so an exception
                    // there would stop the loop.
                    try {
                        SignatureStorage.getTenantSignatureFile(settingsActivity, tenant2.id).delete();
                    } catch (Exception unused3) {
                    }
                    try {
                        DocumentsLocataireActivity.deleteAllDocuments(settingsActivity.database, tenant2.id);
                    } catch (Exception unused4) {
                    }
                }
                // The count is the size of the list, reported even when some file or document
                // cleanup failed.
                Toast.makeText(settingsActivity, tenants.size() + " fiche(s) purgée(s)", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
