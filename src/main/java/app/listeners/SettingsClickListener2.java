/*
 * Handles three settings buttons, chosen by action. Action 0 asks before clearing the signature,
 * through ConfirmActionListener in mode 3. Action 1 saves the landlord name, address, email, phone
 * and SIRET fields, showing a long toast for success or failure. Any other value offers to add
 * demo properties, tenants, leases and receipts, through DialogActionListener3 in mode 1.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.util2.AppSettings;
import app.text.TextHelper;

import com.elrara.bailliko.SettingsActivity;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsClickListener2(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0:
                new AlertDialog.Builder(activity).setTitle("Effacer la signature ?").setPositiveButton("Effacer", new ConfirmActionListener(3, activity)).setNegativeButton("Annuler", null).show();
                break;
            case 1:
                SettingsActivity activity1 = this.activity;
                // The field texts are read at click time. The boolean result of saveBusinessInfo
                // chooses which message the toast shows.
                Toast.makeText(activity1, AppSettings.saveBusinessInfo(activity1, TextHelper.textOf(activity1.landlordNameField), TextHelper.textOf(activity1.landlordAddressField), TextHelper.textOf(activity1.landlordEmailField), TextHelper.textOf(activity1.landlordPhoneField), TextHelper.textOf(activity1.landlordSiretField)) ? "Coordonnées enregistrées" : "⚠ Échec d'enregistrement (stockage inaccessible ?)", Toast.LENGTH_LONG).show();
                break;
            default:
                new AlertDialog.Builder(activity).setTitle("Charger un exemple ?").setMessage("Ajoute 2 biens, 2 locataires, 2 baux et des quittances de démonstration.").setPositiveButton("Ajouter", new DialogActionListener3(1, activity)).setNegativeButton("Annuler", null).show();
                break;
        }
    }
}
