/*
 * Runs an automatic backup when a broadcast arrives and the "backup_auto" preference is true. It
 * opens a BailDatabase, has BackupWriter write the backup file, then posts a notification naming
 * that file which opens SettingsActivity when tapped. Any exception along the way is logged
 * instead of rethrown, and the database is closed in the finally block whether or not the backup
 * succeeded.
 */
package com.elrara.bailliko.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.db.BailDatabase;
import app.util2.AppSettings;
import app.util2.BackupWriter;

import com.elrara.bailliko.SettingsActivity;

import androidx.core.app.NotificationCompat;

/**
 * Écrit la sauvegarde automatique lorsque l'option est active et publie une
 * notification de confirmation.
 */
public class BackupReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing preference reads as false, so nothing runs until the option has been switched
        // on.
        if (!AppSettings.getPrefs(context).getBoolean("backup_auto", false)) return;
        // Starting at null lets the finally block skip close() when the BailDatabase constructor
        // itself threw.
        BailDatabase db = null;
        try {
            db = new BailDatabase(context);
            java.io.File file = BackupWriter.writeAutoBackup(context, db);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The backup file is already written at this point, so without a notification service
            // only the notice is skipped, and finally still closes the database.
            if (manager == null) return;

            String channelId = "bailliko_sauvegarde";
            NotificationChannel channel = new NotificationChannel(
                    channelId, "Sauvegardes automatiques", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);

            Intent openSettings = new Intent(context, SettingsActivity.class);
            // Request code 5012 with FLAG_UPDATE_CURRENT reuses one pending intent across runs
            // instead of creating a new one each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 5012, openSettings,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : sauvegarde automatique effectuée");
            builder.setContentText(file.getName());
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // The fixed id 5011 makes each new backup notice replace the previous one rather than
            // stack.
            manager.notify(5011, builder.build());
        } catch (Exception e) {
            // Les échecs de sauvegarde sont journalisés.
            Log.e("BackupReceiver", "Échec de la sauvegarde automatique", e);
        } finally {
            if (db != null) {
                // Errors from close() are swallowed so they cannot hide the outcome logged by the
                // catch block.
                try { db.close(); } catch (Exception ignored) {}
            }
        }
    }
}
