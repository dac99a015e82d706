package app.listeners;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.moduleinstall.ReminderExportHelper;
import app.util2.AppSettings;

import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.SettingsActivity;

/**
 * Écouteur de bascule exécutant une action différente selon {@code action}.
 * 0 : transmet l'état coché de la bascule au rappel ;
 * autre : enregistre l'état "révision automatique" dans les préférences, programme le rappel
 * quand elle est activée, l'annule quand elle est désactivée et que les notifications le sont
 * aussi, puis affiche le message correspondant.
 */
public final class ToggleSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;
    public final Object target;

    public ToggleSwitchListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (action) {
            case 0:
                ((ContratBailActivity.BooleanCallback) target).onToggled(isChecked);
                break;
            default:
                SettingsActivity activity = (SettingsActivity) target;
                // commit() stores the flag synchronously before the reminder is scheduled or
                // cancelled.
                AppSettings.getPrefs(activity).edit().putBoolean("rev_auto", isChecked).commit();
                // Enabling always schedules the daily reminder.
                if (isChecked) {
                    ReminderExportHelper.scheduleDailyReminder(activity);
                }
                // "notif" defaults to true when it is absent. So disabling cancels the reminder
                // only if notifications were explicitly turned off; otherwise the reminder is kept
                // for them.
                if (!isChecked && !AppSettings.getPrefs(activity).getBoolean("notif", true)) {
                    ReminderExportHelper.cancelReminder(activity);
                }
                String message = isChecked ? "Révision automatique activée (courriers à J-15)" : "Révision automatique désactivée";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
