/*
 * Handles a dialog click in one of two ways, picked by kind. Kind 0 deletes a property and
 * everything linked to it from the database and from storage. Any other kind runs the action the
 * user chose on a prospect document. In kind 0, items holds the property's leases and the payload
 * is the Property. Otherwise items holds the action labels shown in the dialog, the payload is the
 * DocumentProspect, and which indexes the chosen label. The target activity must be the class each
 * branch casts it to.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.Document2;
import app.model.DocumentProspect;
import app.model.EtatLieux;
import app.model.InsurancePolicy;
import app.model.Lease;
import app.model.Property;
import app.util2.DialogClickListener;
import app.util2.BitmapLoader;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DocumentsProspectActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Réponse à un dialogue : suppression complète d'un bien et de ses baux (mode 0)
 * ou action choisie sur un document de prospect (autres modes).
 */
public final class ActionDialogListener2 implements DialogInterface.OnClickListener {

    /**
     * 0 selects property deletion; every other value selects the document action menu.
     */
    public final int kind;
    public final app.ui.BaseActivity target;
    public final ArrayList items;
    public final Object payload;

    public ActionDialogListener2(app.ui.BaseActivity target, ArrayList items, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                BiensActivity a = (BiensActivity) this.target;
                Property pProp = (Property) this.payload;
                String[] propertyTypes = BiensActivity.TYPES;

                // For each lease, the photos of every EtatLieux go first, then the garants and
                // checklist rows, and deleteBailCascade runs last. The which argument plays no
                // part in this branch.
                for (Object o : this.items) {
                    Lease bail = (Lease) o;
                    for (Object etat : a.repo.listEtatsLieux(bail.id))
                        BitmapLoader.deleteEdlPhotos(a.repo, ((EtatLieux) etat).id);

                    a.repo.getWritableDatabase().delete("garants", "bail_id=?", new String[]{String.valueOf(bail.id)});
                    a.repo.getWritableDatabase().delete("checklist", "bail_id=?", new String[]{String.valueOf(bail.id)});
                    a.repo.deleteBailCascade(bail.id);
                }

                // Property-level tables keyed by bien_id are cleared only after all leases are
                // handled, with the id passed as a bound argument.
                a.repo.getWritableDatabase().delete("diagnostics", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});
                a.repo.getWritableDatabase().delete("compteurs", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});
                a.repo.getWritableDatabase().delete("depenses", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});
                a.repo.getWritableDatabase().delete("emprunts", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});
                a.repo.getWritableDatabase().delete("indivision", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});

                // Stored files are removed while the document list can still be read, and the
                // documents_bien rows are deleted only afterwards. A delete that throws is
                // ignored, so one bad file never stops the loop.
                for (Object o : a.repo.listDocumentsBien(pProp.propertyId)) {
                    Document2 d = (Document2) o;
                    try {
                        new File(d.filePath).delete();
                    } catch (Exception ignored) {
                    }
                }
                a.repo.getWritableDatabase().delete("documents_bien", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});

                // Inventory photos follow the same order, removed before the inventaire rows. Each
                // entry is cast to InsurancePolicy to get its id.
                for (Object i : a.repo.listInventaire(pProp.propertyId))
                    BitmapLoader.deleteInventoryPhotos(a.repo, ((InsurancePolicy) i).id);
                a.repo.getWritableDatabase().delete("inventaire", "bien_id=?", new String[]{String.valueOf(pProp.propertyId)});
                // The biens row goes last, after every dependent row. refresh then reloads the
                // screen so the property is no longer listed.
                a.repo.getWritableDatabase().delete("biens", "id=?", new String[]{String.valueOf(pProp.propertyId)});
                a.refresh();
                Toast.makeText(a, "Bien supprimé", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any label other than Voir, Modifier and Envoyer par email falls to the last
                // branch. That branch asks for confirmation and, on Supprimer, hands the document
                // to DialogClickListener with mode 2.
                DocumentsProspectActivity a2 = (DocumentsProspectActivity) this.target;
                DocumentProspect d2 = (DocumentProspect) this.payload;
                String[] categories = DocumentsProspectActivity.CATEGORIES;
                // which is the clicked position in the dialog list, so items must hold the labels
                // in the order they were shown.
                String act = (String) this.items.get(which);

                // A missing file stops with a toast before any intent is built.
                // FileProvider.getUriForFile throws if no provider with the package name plus
                // .fileprovider covers the path, and the catch then shows its toast.
                if ("Voir".equals(act)) try {
                    File f = new File(d2.filePath);
                    if (!f.exists()) {
                        Toast.makeText(a2, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri u = FileProvider.getUriForFile(a2, a2.getPackageName() + ".fileprovider", f);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    i.setDataAndType(u, type != null ? type : "*/*");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    a2.startActivity(Intent.createChooser(i, "Voir le document"));
                } catch (Exception e) {
                    Toast.makeText(a2, "Ouverture impossible", Toast.LENGTH_SHORT).show();
                }
                else if ("Modifier".equals(act))
                    a2.showDocumentDialog(d2);
                else if ("Envoyer par email".equals(act)) try {
                    File f = new File(d2.filePath);
                    if (!f.exists()) {
                        Toast.makeText(a2, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri u = FileProvider.getUriForFile(a2, a2.getPackageName() + ".fileprovider", f);
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    // Uses the same file checks as Voir. The document label becomes the subject,
                    // the file travels as EXTRA_STREAM, and any failure shows the exception
                    // message.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType(type != null ? type : "*/*");
                    i.putExtra(Intent.EXTRA_SUBJECT, d2.label);
                    i.putExtra(Intent.EXTRA_STREAM, u);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    a2.startActivity(Intent.createChooser(i, "Envoyer le document"));
                } catch (Exception e) {
                    Toast.makeText(a2, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                else
                    new AlertDialog.Builder(a2).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogClickListener(a2, 2, d2)).setNegativeButton("Annuler", null).show();
                break;
        }
    }
}
