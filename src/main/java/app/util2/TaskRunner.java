/*
 * Runs one of two posted tasks chosen by code, with its inputs passed in as four untyped
 * parameters. Code 0 expects a MainActivity and three strings and shows an update dialog. Any
 * other code expects a scheduler list, a record, a WorkManager Configuration and a WorkDatabase:
 * it cancels the record's work on each scheduler and then schedules again.
 */
package app.util2;

import android.app.AlertDialog;

import androidx.work.impl.WorkDatabase;

import com.elrara.bailliko.MainActivity;

import java.util.List;

public final class TaskRunner implements Runnable {
    public final int code;
    public final Object param1;
    public final Object param2;
    public final Object param3;
    public final Object param4;

    public TaskRunner(Object param1, Object param2, Object param3, Object param4, int code) {
        this.code = code;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    @Override
    public void run() {
        switch (this.code) {
            case 0:
                MainActivity activity = (MainActivity) param1;
                String version = (String) param2;
                String changelog = (String) param3;
                String downloadUrl = (String) param4;
                // Any failure while building or showing the dialog is dropped silently.
                try {
                    // An empty changelog is replaced by a generic update message.
                    String msg = changelog.isEmpty() ? "Une nouvelle version de Bailliko est disponible." : changelog;
                    // The download button hands the URL to DialogActionListener action 0, which
                    // opens it with a view intent.
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle("Mise à jour disponible (v" + version + ")")
                            .setMessage(msg)
                            .setPositiveButton("Télécharger", new DialogActionListener(activity, downloadUrl, 0))
                            .setNegativeButton("Plus tard", null)
                            .show();
                } catch (Exception e) {
                }
                return;
            default:
                List<androidx.work.impl.Scheduler> works = (List<androidx.work.impl.Scheduler>) param1;
                b2.o_2 record = (b2.o_2) param2;
                androidx.work.Configuration configuration = (androidx.work.Configuration) param3;
                WorkDatabase workDatabase = (WorkDatabase) param4;
                // Cancelling happens on every scheduler before Schedulers.schedule runs on the
                // same list.
                for (androidx.work.impl.Scheduler work : works) {
                    work.cancel(record.a);
                }
                androidx.work.impl.Schedulers.schedule(configuration, workDatabase, works);
        }
    }
}
