/*
 * Handles a dialog choice for one of six list screens, picked by the action code given at
 * construction. The target is cast to the matching activity and the payload to that screen's item,
 * or for action 1 to the list of états des lieux indexed by the chosen position. Deletions remove
 * the row by id through the activity's writable database, then call that screen's reload method.
 * PDF actions generate the file, then open it, and report any failure in a long Toast.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.BaseActivity;
import app.model.BankTransaction;
import app.model.EtatLieux;
import app.model.Garant;
import app.model.Memo;
import app.model.Occupant;
import app.model.ReminderLetter;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.GarantsActivity;
import com.elrara.bailliko.PhotosInventaireActivity;
import com.elrara.bailliko.RappelsActivity;
import com.elrara.bailliko.RelancesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Écouteur d'une boîte de dialogue exécutant une action différente selon {@code action}.
 * 0 : supprime la transaction bancaire puis recharge la liste ;
 * 1 : génère le PDF de l'état des lieux choisi puis l'ouvre, affichant l'erreur en cas d'échec ;
 * 2 : édite le garant, génère son PDF ou propose sa suppression ;
 * 3 : affiche la photo ou la supprime (fichier et base) ;
 * 4 : supprime le rappel ; autre : supprime la relance.
 */
public final class ItemActionDialogListener implements DialogInterface.OnClickListener {

    /**
     * A code that does not match the target's real activity type throws ClassCastException at the
     * branch's first cast.
     */
    public final int action;
    public final BaseActivity target;
    /**
     * Its type depends on the action: a transaction, a list, a guarantor, a photo record, an
     * occupant or a reminder letter.
     */
    public final Object payload;

    public ItemActionDialogListener(BaseActivity target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only branches 1, 2 and 3 read which; the others act the same whatever was tapped.
        switch (action) {
            case 0: {
                BanqueActivity activity = (BanqueActivity) target;
                BankTransaction transaction = (BankTransaction) payload;
                activity.database.getWritableDatabase().delete("transactions", "id=?", new String[]{String.valueOf(transaction.transactionId)});
                activity.refreshList();
                break;
            }
            case 1: {
                DocumentsLocataireActivity activity = (DocumentsLocataireActivity) target;
                ArrayList edlList = (ArrayList) payload;
                try {
                    // which indexes the list directly, so the dialog items must be in list order.
                    // An out-of-range index throws and is reported by the catch below like a PDF
                    // error.
                    File pdfFile = PdfGenerator.generateEtatLieuxPdf(activity, activity.database, (EtatLieux) edlList.get(which));
                    ShareHelper.openPdf(activity, pdfFile);
                } catch (Exception ex) {
                    Toast.makeText(activity, "Erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2: {
                GarantsActivity activity = (GarantsActivity) target;
                Garant garant = (Garant) payload;
                // Position 0 edits, 1 builds the PDF, and any other position asks for confirmation
                // first.
                if (which == 0) {
                    activity.showGarantDialog(garant);
                } else if (which == 1) {
                    try {
                        File guarantorPdf = PdfGenerator.generateGarantPdf(activity, activity.db, garant.id);
                        Toast.makeText(activity, "PDF généré : " + guarantorPdf.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(activity, guarantorPdf);
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Nothing is deleted here; the removal is left to the positive button's
                    // listener, built with code 7.
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?")
                        .setPositiveButton("Supprimer", new DialogActionListener(activity, garant, 7))
                        .setNegativeButton("Annuler", null).show();
                }
                break;
            }
            case 3: {
                PhotosInventaireActivity activity = (PhotosInventaireActivity) target;
                Memo memo = (Memo) payload;
                if (which == 0) {
                    try {
                        // The authority is the package name plus ".fileprovider". FileProvider
                        // throws when the path lies outside its configured roots, which the catch
                        // reports as a missing file.
                        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(memo.path));
                        Intent viewIntent = new Intent("android.intent.action.VIEW");
                        viewIntent.setDataAndType(photoUri, "image/*");
                        // The read grant lets the chosen viewer app open the content URI.
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(viewIntent, "Voir la photo"));
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The boolean result is ignored, so the row is deleted even if the file was
                    // already gone.
                    new File(memo.path).delete();
                    activity.db.getWritableDatabase().delete("photos_inventaire", "id=?", new String[]{String.valueOf(memo.id)});
                    activity.reloadPhotos();
                }
                break;
            }
            case 4: {
                RappelsActivity activity = (RappelsActivity) target;
                Occupant occupant = (Occupant) payload;
                // The occupant's id is used as the row id in the rappels table.
                activity.db.getWritableDatabase().delete("rappels", "id=?", new String[]{String.valueOf(occupant.id)});
                activity.loadRappels();
                break;
            }
            default: {
                RelancesActivity activity = (RelancesActivity) target;
                ReminderLetter letter = (ReminderLetter) payload;
                activity.db.getWritableDatabase().delete("relances", "id=?", new String[]{String.valueOf(letter.id)});
                activity.loadRelances();
                break;
            }
        }
    }
}
