/*
 * Handles a choice in a prospect's action menu. The selected position is turned back into its
 * label through items, and the label is compared with fixed strings to pick the action: edit, open
 * the documents folder, call, email or create a tenant. Any other label leads to a delete
 * confirmation. Creating a tenant copies the contact fields into a new tenant, copies each
 * existing prospect document file into the tenant documents folder and records it, marks the
 * prospect accepted, reloads the list and then offers to delete the prospect.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.db.BailDatabase;
import app.model.DocumentProspect;
import app.model.DocumentRecord;
import app.model.Prospect;
import app.model.Tenant;
import app.text.TextJoiner;
import app.util2.DialogActionListener;
import app.util2.DialogClickListener;
import app.util2.FormatUtils;
import app.util2.BitmapLoader;
import app.util2.ShareHelper;

import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.ProspectsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Traite le choix d'une action dans le menu d'un prospect.
 */
public final class ProspectActionListener implements android.content.DialogInterface.OnClickListener {
    public final ProspectsActivity activity;
    /**
     * Holds the labels in the order shown in the menu. The dialog index selects a label, and the
     * branches below compare that label with exact strings, emoji included.
     */
    public final java.util.ArrayList items;
    public final Prospect prospect;

    public ProspectActionListener(ProspectsActivity activity, java.util.ArrayList items, Prospect prospect) {
        this.activity = activity;
        this.items = items;
        this.prospect = prospect;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = (String) this.items.get(i);
        final ProspectsActivity activity2 = this.activity;
        final Prospect prospect2 = this.prospect;
        // A label that matches no literal, including a changed spelling, falls through to the
        // delete confirmation.
        if ("Modifier".equals(str)) {
            activity2.showProspectDialog(prospect2, 0L);
        } else if ("\ud83d\udcc1 Dossier documents".equals(str)) {
            Intent intent = new Intent(activity2, DocumentsProspectActivity.class);
            intent.putExtra("prospect_id", prospect2.id);
            activity2.startActivity(intent);
        } else if ("\ud83d\udcde Appeler".equals(str)) {
            StringBuilder sb = new StringBuilder("tel:");
            sb.append(prospect2.phone);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            activity2.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(sb.toString())));
        } else if ("\u2709\ufe0f Envoyer un email".equals(str)) {
            // The email body starts with "Bonjour", then the prospect's first name, then a comma
            // and a blank line.
            ShareHelper.composeEmail(activity2, prospect2.email, "Votre recherche de logement", TextJoiner.join(prospect2.firstName, ",\n\n", new StringBuilder("Bonjour ")));
        } else if ("\u2795 Cr\u00e9er le locataire".equals(str)) {
            Tenant locataire = new Tenant();
            locataire.lastName = prospect2.lastName;
            locataire.firstName = prospect2.firstName;
            locataire.email = prospect2.email;
            locataire.phone = prospect2.phone;
            // The id of the new tenant row links each copied document to this tenant.
            long insertLocataire = activity2.db.insertLocataire(locataire);
            java.util.ArrayList listDocumentsProspect = activity2.db.listDocumentsProspect(prospect2.id);
            int size = listDocumentsProspect.size();
            int i2 = 0;
            // i2 counts only successful copies. It also goes into the file name next to the
            // timestamp, so two files copied in the same millisecond get different names.
            for (int i3 = 0; i3 < size; i3++) {
                DocumentProspect documentProspect = (DocumentProspect) listDocumentsProspect.get(i3);
                try {
                    File file = new File(documentProspect.filePath);
                    if (file.exists()) {
                        // The extension is taken from the last '.' in the path, so "/docs/id.pdf"
                        // gives ".pdf"; a path with no dot gets ".dat".
                        String substring = documentProspect.filePath.contains(".") ? documentProspect.filePath.substring(documentProspect.filePath.lastIndexOf('.')) : ".dat";
                        File file2 = new File(DocumentsLocataireActivity.getDocumentsFolder(activity2), "DOC_" + System.currentTimeMillis() + "_" + i2 + substring);
                        InputStream fileInputStream = new FileInputStream(file);
                        boolean copyStream = BitmapLoader.copyStream(file2, fileInputStream);
                        fileInputStream.close();
                        // The database row is written only when copyStream reports success.
                        if (copyStream) {
                            DocumentRecord documentRecord = new DocumentRecord();
                            documentRecord.tenantId = insertLocataire;
                            documentRecord.category = documentProspect.category;
                            documentRecord.expiryDate = documentProspect.expirationDate;
                            documentRecord.filePath = file2.getAbsolutePath();
                            documentRecord.addedDate = FormatUtils.todayIso();
                            documentRecord.title = documentProspect.label;
                            documentRecord.notes = documentProspect.notes;
                            activity2.db.getWritableDatabase().insert("documents_locataire", null, BailDatabase.documentLocataireValues(documentRecord));
                            i2++;
                        }
                    }
                } catch (Exception unused) {
                }
            }
            // The status change is written back by updating the prospect row that has this id.
            prospect2.status = "Accept\u00e9";
            activity2.db.getWritableDatabase().update("prospects", BailDatabase.prospectValues(prospect2), "id=?", new String[]{String.valueOf(prospect2.id)});
            activity2.reload();
            // With 0 documents the message only confirms the tenant; otherwise it gives the count,
            // for example "Locataire créé avec 3 document(s)".
            String message = i2 == 0
                    ? "Locataire cr\u00e9\u00e9 \u2014 retrouvez-le dans l'onglet Locataires"
                    : app.text.TextFormats.withCount("Locataire cr\u00e9\u00e9 avec ", i2, " document(s)");
            // Deletion is offered through DialogClickListener with mode 7, and choosing "Garder"
            // leaves the prospect in place as accepted.
            new AlertDialog.Builder(activity2).setTitle("Candidat int\u00e9gr\u00e9").setMessage(message + ".\n\nSupprimer le prospect et ses documents (aucune trace conserv\u00e9e) ?").setPositiveButton("Supprimer le prospect", new DialogClickListener(activity2, 7, prospect2)).setNegativeButton("Garder", (android.content.DialogInterface.OnClickListener) null).show();
        } else {
            // The remaining label leads here: deletion waits for a second confirmation through
            // DialogActionListener with mode 7.
            new AlertDialog.Builder(activity2).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogActionListener(activity2, prospect2, 7)).setNegativeButton("Annuler", (android.content.DialogInterface.OnClickListener) null).show();
        }
    }
}
