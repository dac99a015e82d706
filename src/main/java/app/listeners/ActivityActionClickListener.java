package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.model.Party;
import app.util2.AppSettings;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;

import java.io.File;

/**
 * Écouteur de clic exécutant une action différente selon {@code action}.
 * 0 : supprime un congé du bail quand il existe (identifiant non nul), puis ferme la boîte de dialogue ;
 * 1 : lance la signature des initiales, titre suffixé par « (vos initiales) », vers le fichier fourni ;
 * autre : vérifie le code PIN ; s'il est incorrect, affiche « Code incorrect »,
 *     sinon ferme la boîte, efface le PIN enregistré et rouvre la saisie du PIN.
 */
public final class ActivityActionClickListener implements View.OnClickListener {

    /**
     * action chooses which concrete types target, data and extra must have. A mismatched pairing
     * fails with a ClassCastException in the cast.
     */
    public final int action;
    public final BaseActivity target;
    public final Object data;
    public final Object extra;

    public ActivityActionClickListener(BaseActivity target, Object data, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BailDetailActivity activity = (BailDetailActivity) target;
                Party party = (Party) data;
                Dialog dialog = (AlertDialog) extra;
                // An id of 0 means the congé row does not exist, so
                // nothing is deleted. The dialog is dismissed either way.
                if (party.id != 0L) {
                    activity.database.getWritableDatabase().delete("conges", "id=?", new String[]{String.valueOf(party.id)});
                    activity.updateCongeButton();
                    Toast.makeText(activity, "Congé supprimé", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                break;
            }
            case 1: {
                EtatLieuxActivity activity = (EtatLieuxActivity) target;
                String title = (String) data;
                File file = (File) extra;
                Intent intent = new Intent(activity, SignatureActivity.class);
                // The extras are matched only by the keys "titre" and "fichier". Renaming a key on
                // one side alone changes what the receiver gets.
                intent.putExtra("titre", title + " (vos initiales)");
                intent.putExtra("fichier", file.getAbsolutePath());
                activity.startActivity(intent);
                break;
            }
            default: {
                SettingsActivity activity = (SettingsActivity) target;
                EditText pinInput = (EditText) data;
                Dialog dialog = (AlertDialog) extra;
                // The typed code is trimmed before it is checked. On a wrong code the dialog stays
                // open so the user can retry.
                if (!AppSettings.checkPin(activity, pinInput.getText().toString().trim())) {
                    Toast.makeText(activity, "Code incorrect", Toast.LENGTH_SHORT).show();
                    break;
                }
                dialog.dismiss();
                // commit() writes synchronously, so "pin_hash" is already gone when the PIN entry
                // is reopened just below.
                activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit().remove("pin_hash").commit();
                activity.showPinDialog();
                break;
            }
        }
    }
}
