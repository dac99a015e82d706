/*
 * Stores the automatic-backup switch state and keeps the weekly backup alarm in line with it.
 * Turning it on schedules the alarm through ReminderExportHelper, turning it off cancels the
 * BackupReceiver broadcast alarm, and a short toast confirms either state.
 */
package app.listeners;

import android.widget.Toast;

import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.notification.BackupReceiver;

import app.moduleinstall.ReminderExportHelper;
import app.util2.AppSettings;

public final class BackupToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public BackupToggleListener(SettingsActivity activity) { this.activity = activity; }
    @Override
    public void onCheckedChanged(android.widget.CompoundButton b, boolean on) {
        android.content.Context a = activity;
        // commit() writes the preference synchronously, so the new value is stored before the
        // alarm is scheduled or cancelled below.
        AppSettings.getPrefs(a).edit().putBoolean("backup_auto", on).commit();
        if (on) {
            ReminderExportHelper.scheduleWeeklyBackup(a);
        } else {
            try {
                android.app.AlarmManager mgr = (android.app.AlarmManager) a.getSystemService(android.content.Context.ALARM_SERVICE);
                // AlarmManager.cancel removes only an alarm whose PendingIntent matches this one:
                // the same request code 5010 and an equal intent targeting BackupReceiver.
                android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(a, 5010,
                        new android.content.Intent(a, BackupReceiver.class),
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                if (mgr != null) mgr.cancel(pi);
            } catch (Exception ignored) {}
        }
        Toast.makeText(a,
                on ? "Sauvegarde auto activée (hebdomadaire)" : "Sauvegarde auto désactivée",
                Toast.LENGTH_SHORT).show();
    }
}
