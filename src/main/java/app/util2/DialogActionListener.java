/*
 * Runs one fixed dialog action, chosen by the action code given at construction, when a dialog
 * button or sheet option is tapped. Each code casts owner to one specific activity type and
 * payload to one model type, so a caller must pair them exactly or the tap throws
 * ClassCastException. Most actions delete database rows, and sometimes files, and then ask the
 * owning activity to reload. The others open a URL, build and share a lease PDF, or save a new
 * provider name.
 */
package app.util2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import app.model.Bailleur;
import app.model.Document2;
import app.model.EtatLieux;
import app.model.Expense;
import app.model.Party;
import app.model.Prospect;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BailleursActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EdlListActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.PrestatairesActivity;
import com.elrara.bailliko.ProspectsActivity;

import java.io.File;
import java.util.ArrayList;

/** Handles button taps in the app's dialogs. */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final app.ui.BaseActivity owner;
    public final Object payload;

    public DialogActionListener(app.ui.BaseActivity owner, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        int index = 0;
        switch (this.action) {
            case 0:
                MainActivity activity = (MainActivity) owner;
                String url = (String) payload;
                try {
                    // Any failure to start the view intent, such as no app able to handle the URL,
                    // ends in a long toast instead of a crash.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return;
                } catch (Exception e) {
                    Toast.makeText(activity, "Impossible d'ouvrir le téléchargement", Toast.LENGTH_LONG).show();
                    return;
                }
            case 1:
                BailDetailActivity activity2 = (BailDetailActivity) owner;
                Party party = (Party) payload;
                try {
                    // The last argument is true only when which equals 1, for example the second
                    // option of a sheet built by BottomSheetBuilder. Any error while generating or
                    // opening the PDF is shown as a toast with its message.
                    File pdf = PdfGenerator.generateLeasePdf(
                            activity2, activity2.database, activity2.lease, party, w == 1);
                    Toast.makeText(
                            activity2, "PDF généré : " + pdf.getName(), 1).show();
                    ShareHelper.openPdf(activity2, pdf);
                    return;
                } catch (Exception e2) {
                    Toast.makeText(
                            activity2, "Erreur PDF : " + e2.getMessage(), 1).show();
                    return;
                }
            case 2:
                BailleursActivity activity3 = (BailleursActivity) owner;
                Bailleur bailleur = (Bailleur) payload;
                // The indivision rows tied to this landlord are deleted before the landlord row
                // itself, and the list is reloaded only after both deletes.
                activity3.database.getWritableDatabase().delete(
                        "indivision", "bailleur_id=?",
                        new String[] { String.valueOf(bailleur.id) });
                activity3.database.getWritableDatabase().delete("bailleurs", "id=?",
                        new String[] { String.valueOf(bailleur.id) });
                activity3.reloadLandlords();
                return;
            case 3:
                DocumentsBienActivity activity4 = (DocumentsBienActivity) owner;
                Document2 document = (Document2) payload;
                // The stored file is removed before the row, and the boolean result is ignored, so
                // a file that is already gone does not stop the row from being deleted.
                new java.io.File(document.filePath).delete();
                activity4.database.getWritableDatabase().delete("documents_bien", "id=?",
                        new String[] { String.valueOf(document.id) });
                activity4.refreshList();
                return;
            case 4:
                EdlListActivity activity5 = (EdlListActivity) owner;
                EtatLieux edlToDelete = (EtatLieux) payload;
                // Photos and the signature file are removed while the inventory's rows still
                // exist, before deleteEtatLieuxCascade runs.
                BitmapLoader.deleteEdlPhotos(activity5.db, edlToDelete.id);
                SignatureStorage.getInventorySignatureFile(activity5, edlToDelete.id).delete();
                activity5.db.deleteEtatLieuxCascade(edlToDelete.id);
                activity5.reload();
                return;
            case 5:
                EtatLieuxActivity activity6 = (EtatLieuxActivity) owner;
                Expense room = (Expense) payload;
                // Details are matched by both the current inventory id and the room name, so the
                // same room name in other inventories is left alone.
                activity6.dbHelper.getWritableDatabase().delete(
                        "edl_details", "edl_id=? AND piece=?",
                        new String[] { String.valueOf(activity6.currentEdl.id), room.name });
                activity6.dbHelper.getWritableDatabase().delete(
                        "pieces_perso", "id=?",
                        new String[] { String.valueOf(room.id) });
                // The keys are copied first so entries can be removed from details while
                // iterating. The trailing newline keeps prefixes exact: room "Cuisine" removes
                // "Cuisine\nSol" but not "Cuisine2\nSol".
                ArrayList temp = new ArrayList(activity6.details.keySet());
                int size = temp.size();
                while (index < size) {
                    String key = (String) temp.get(index++);
                    if (key.startsWith(room.name + "\n")) {
                        activity6.details.remove(key);
                    }
                }
                // The custom rooms are reloaded before the steps are rebuilt, so the rebuilt steps
                // no longer include the deleted room, and the view returns to the rooms step.
                activity6.reloadCustomRooms();
                activity6.rebuildSteps();
                activity6.showStep(activity6.findRoomsStep());
                return;
            case 6:
                PrestatairesActivity activity7 = (PrestatairesActivity) owner;
                EditText et = (EditText) payload;
                String nom = app.text.TextHelper.textOf(et);
                // An empty name does nothing: no insert and no toast. Otherwise the adapter is
                // cleared and refilled from the whole stored list.
                if (!nom.isEmpty()) {
                    activity7.db.insertPrestataire(nom);
                    ArrayList liste = activity7.db.listPrestataires();
                    activity7.adapter.clear();
                    activity7.adapter.addAll(liste);
                    Toast.makeText(activity7, "Prestataire enregistré", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                // Every action code other than 0 through 6 lands here. The prospect's documents
                // are deleted before the prospect row.
                ProspectsActivity activity8 = (ProspectsActivity) owner;
                Prospect prospect = (Prospect) payload;
                DocumentsProspectActivity.deleteDocumentsForProspect(activity8.db, prospect.id);
                activity8.db.getWritableDatabase().delete("prospects", "id=?", new String[] { String.valueOf(prospect.id) });
                activity8.reload();
        }
    }
}
