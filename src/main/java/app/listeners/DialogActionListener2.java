/*
 * Handles three dialog outcomes chosen by kind: kind 0 recreates the lease detail screen, kind 1
 * deletes the lease's contract rows and its two signature files then closes the contract screen,
 * and any other kind starts a backup export, either plain or after asking for a password. The
 * target must be the activity type the kind expects, or the cast fails.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.SignatureStorage;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.SettingsActivity;

import java.io.File;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    public final int kind;
    public final app.ui.BaseActivity target;

    public DialogActionListener2(int kind, app.ui.BaseActivity target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
        case 0: {
            // ── recharger la page ─────────────────
            BailDetailActivity self = (BailDetailActivity) target;
            self.recreate();
            break;
        }
        case 1: {
            // ── supprimer contrat ──────────
            ContratBailActivity self = (ContratBailActivity) target;
            // Rows are removed by lease id, so every contract row for this lease goes, not only
            // one.
            self.db.getWritableDatabase().delete("contrat", "bail_id=?",
                new String[]{ String.valueOf(self.bail.id) });
            File signed = SignatureStorage.getLeaseInitialFile(self, self.bail.id);
            // Each file is deleted only if present, and the delete result is not checked.
            if (signed.exists()) {
                signed.delete();
            }
            File legacy = SignatureStorage.getLeaseSignatureFile(self, self.bail.id);
            if (legacy.exists()) {
                legacy.delete();
            }
            Toast.makeText(self, "Contrat supprimé", Toast.LENGTH_SHORT).show();
            // The contract screen closes only after the row and files are gone.
            self.finish();
            break;
        }
        default: {
            // ── choix format d'export ─────────────────
            SettingsActivity self = (SettingsActivity) target;
            // Item 0 exports without encryption; any other item builds a dialog with a password
            // field and a confirmation field.
            if (which == 0) {
                self.exportBackup(null, false);
            } else {
                LinearLayout pinLayout = new LinearLayout(self);
                pinLayout.setOrientation(LinearLayout.VERTICAL);
                pinLayout.setPadding(48, 24, 48, 0);
                TextView pinInput = new EditText(self);
                TextView pinConfirm = new EditText(self);
                pinInput.setHint("Mot de passe (6 caractères min)");
                pinConfirm.setHint("Confirmez le mot de passe");
                pinInput.setInputType(129);
                pinConfirm.setInputType(129);
                pinLayout.addView(pinInput);
                pinLayout.addView(pinConfirm);
                // No check happens here: both fields are handed to ActionDialogListener kind 2,
                // which runs when Exporter is pressed; Annuler only dismisses.
                AlertDialog.Builder b = new AlertDialog.Builder(self)
                    .setTitle("🔒 Sauvegarde chiffrée")
                    .setView(pinLayout)
                    .setPositiveButton("Exporter", new ActionDialogListener(self, pinInput, pinConfirm, 2))
                    .setNegativeButton("Annuler", null);
                b.show();
            }
            break;
        }
    }
    }
}
