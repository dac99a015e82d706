/*
 * WorkManager job that downloads the IRL history through IrlHistoryLoader and, when at least 50
 * rows arrive, replaces the official IRL data in BailDatabase. It then passes the first row's
 * first two values, truncated to int, to IrlSyncScheduler.recordSuccess. Any exception, including
 * a short download, stores the failure time under "last_failure_ms" in the "bailliko_irl_sync"
 * preferences and returns failure.
 */
package com.elrara.bailliko.util;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.db.BailDatabase;
import app.irl.IrlHistoryLoader;
import app.util2.IrlSyncScheduler;

import java.util.ArrayList;

@Keep
public class IrlSyncWorker extends Worker {

    public IrlSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            ArrayList<double[]> rows = IrlHistoryLoader.fetchIrlHistory();
            // Throwing here sends a short download into the catch block before the database is
            // touched, so stored rows are never replaced by a partial set.
            if (rows.size() < 50) {
                throw new IllegalStateException("Historique IRL incomplet");
            }
            double[] latest = rows.get(0);
            BailDatabase db = new BailDatabase(getApplicationContext());
            try {
                db.replaceIrlOfficial(rows);
            } finally {
                // The database is closed even when replaceIrlOfficial throws, and that exception
                // then reaches the catch block.
                db.close();
            }
            IrlSyncScheduler.recordSuccess(getApplicationContext(), (int) latest[0], (int) latest[1]);
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            // Mémorise l'heure du dernier échec de synchronisation.
            Context applicationContext = getApplicationContext();
            applicationContext.getApplicationContext().getSharedPreferences("bailliko_irl_sync", Context.MODE_PRIVATE).edit()
                    .putLong("last_failure_ms", System.currentTimeMillis()).apply();
            return ListenableWorker.Result.failure();
        }
    }
}
