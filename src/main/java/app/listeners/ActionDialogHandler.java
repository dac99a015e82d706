package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.model.Document;
import app.model.EdlDetail;

import com.elrara.bailliko.DocumentsActivity;
import com.elrara.bailliko.EtatLieuxActivity;

import java.io.File;

/**
 * Listener de dialogue à deux données :
 *
 * - mode=0 : DocumentsActivity — suppression du fichier et du document
 * - mode=1 : EtatLieuxActivity — ajout d'une pièce au nom saisi
 * - autre  : EtatLieuxActivity — retrait d'un élément de pièce
 */
public final class ActionDialogHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final BaseActivity owner;
    public final Object first; // fichier (mode 0) | saisie (mode 1) | pièce (autre)
    public final Object second; // document (mode 0) | clé de pièce (mode 1) | élément (autre)

    public ActionDialogHandler(BaseActivity owner, Object first, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: { // DocumentsActivity — confirmation de suppression
                DocumentsActivity act = (DocumentsActivity) owner;
                File selectedFiles = (File) first;
                Document docs = (Document) second;
                selectedFiles.delete();
                act.database.getWritableDatabase().delete(
                        "documents", "id=?", new String[]{String.valueOf(docs.id)});
                act.reloadDocuments();
                return;
            }
            case 1: { // EtatLieuxActivity — nom de pièce saisi
                EtatLieuxActivity act = (EtatLieuxActivity) owner;
                EditText et = (EditText) first;
                String roomKey = (String) second;
                String typedLabel = et.getText().toString().trim();
                if (typedLabel.isEmpty()) {
                    Toast.makeText(act, "Nom requis", Toast.LENGTH_SHORT).show();
                } else {
                    act.addCustomRoom(roomKey, typedLabel);
                }
                return;
            }
            default: { // EtatLieuxActivity — retrait d'un élément
                EtatLieuxActivity act = (EtatLieuxActivity) owner;
                String npn = (String) first;
                String elementKey = (String) second;
                EdlDetail detail = act.details.remove(EtatLieuxActivity.keyOf(npn, elementKey));
                if (detail != null && detail.id > 0) {
                    act.dbHelper.getWritableDatabase().delete("edl_details",
                            "edl_id=? AND piece=? AND element=?",
                            new String[]{String.valueOf(act.currentEdl.id), npn, elementKey});
                }
                act.showStep(act.currentStep);
                return;
            }
        }
    }
}
