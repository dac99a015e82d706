/*
 * Saves the reminder switch state and schedules or cancels the daily reminder to match, then
 * confirms with a toast.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.moduleinstall.ReminderExportHelper;
import app.util2.AppSettings;

import com.elrara.bailliko.SettingsActivity;

public final class ReminderToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public ReminderToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        SettingsActivity self = activity;
        // commit writes the preference synchronously, before any scheduling.
        AppSettings.getPrefs(self).edit().putBoolean("notif", isChecked).commit();
        if (isChecked) {
            ReminderExportHelper.scheduleDailyReminder(self);
        } else if (!AppSettings.getPrefs(self).getBoolean("rev_auto", true)) {
            ReminderExportHelper.cancelReminder(self);
        }
        Toast.makeText(self,
            isChecked ? "Rappels activés" : "Rappels désactivés",
            Toast.LENGTH_SHORT).show();
    }
}
