/*
 * Handles the confirm button of the settings PIN dialog, which either turns the PIN off or sets a
 * new one. Turning it off requires the entered PIN to pass AppSettings.checkPin, then removes the
 * stored hash. Setting one rejects entries shorter than four characters and stores hashPin's
 * result under the same key. The dialog is dismissed only on success, so a wrong or short entry
 * leaves it open for another try.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util2.AppSettings;

import com.elrara.bailliko.SettingsActivity;
import app.text.TextHelper;
import android.content.Context;

public final class PinDialogClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final EditText pinField;
    public final boolean disable;
    public final AlertDialog dialog;

    public PinDialogClickListener(AlertDialog dialog, EditText pinField, SettingsActivity activity, boolean disable) {
        this.activity = activity;
        this.pinField = pinField;
        this.disable = disable;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        String pin = TextHelper.textOf(pinField);
        SettingsActivity a = activity;
        boolean d = disable;
        Dialog dialog1 = dialog;
        if (d) {
            if (AppSettings.checkPin(a, pin)) {
                // commit writes synchronously, so the hash is already gone when the toast appears.
                a.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit().remove("pin_hash").commit();
                Toast.makeText(a, "Code PIN désactivé", Toast.LENGTH_SHORT).show();
                dialog1.dismiss();
            } else {
                Toast.makeText(a, "Code incorrect", Toast.LENGTH_SHORT).show();
            }
        } else if (pin.length() < 4) {
            Toast.makeText(a, "4 chiffres minimum", Toast.LENGTH_SHORT).show();
        } else {
            a.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit().putString("pin_hash", AppSettings.hashPin(pin)).commit();
            Toast.makeText(a, "Code PIN activé", Toast.LENGTH_SHORT).show();
            dialog1.dismiss();
        }
    }
}
