/*
 * Handles settings dialog clicks in two modes. In mode 1 it writes colour preferences and
 * recreates the screen. In mode 0 it either writes a backup file and asks the system for a new
 * document to save it into, or asks for an existing JSON or text document to restore.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.util2.BackupWriter;

import com.elrara.bailliko.SettingsActivity;

/**
 * Réglages, selon {@code mode} :
 * 0 : sauvegarde cloud — 0 enregistre une sauvegarde vers le document choisi (2002), 1 restaure (2001) ;
 * 1 : couleur "Défaut" — retire la teinte libre, revient au premier accent et recrée l'écran.
 */
public final class ResetColorListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int mode;

    public ResetColorListener(SettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 1 ignores which, so any button of its dialog resets the colour.
        if (mode == 1) {
            // commit writes synchronously, so the new values are on disk before recreate rebuilds
            // the activity.
            activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                    .putInt("teinte", -1).putInt("accent", 0).commit();
            activity.recreate();
            return;
        }
        // which is the item picked: 0 starts an export and any other value starts a restore.
        if (which == 0) {
            try {
                // onActivityResult copies this file into the document the user creates.
                activity.backupFile = BackupWriter.writeBackupJson(activity, activity.database);
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/json");
                // The suggested document name is the name of the backup file that was just
                // written.
                intent.putExtra(Intent.EXTRA_TITLE, activity.backupFile.getName());
                // The request code tells the result handler that this is an export (2002), not a
                // restore (2001).
                activity.startActivityForResult(intent, 2002);
            } catch (Exception e) {
                Toast.makeText(activity, "Erreur export : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // setType takes a single type, so the wildcard plus EXTRA_MIME_TYPES narrows the
            // picker to JSON and plain text.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "text/plain"});
            activity.startActivityForResult(intent, 2001);
        }
    }
}
