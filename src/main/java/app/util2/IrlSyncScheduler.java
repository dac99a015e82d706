package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.elrara.bailliko.util.IrlSyncWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Recherche des indices IRL auprès de l'INSEE par WorkManager (IrlSyncWorker), dès qu'un réseau
 * est disponible : à l'ouverture, au retour du réseau et chaque jour. Le résultat est gardé dans
 * les préférences "bailliko_irl_sync".
 */
public final class IrlSyncScheduler {
    private static final String WORK_ON_OPEN = "bailliko_irl_sync_on_open";
    private static final String WORK_PERIODIC = "bailliko_irl_sync_periodic";

    private static Constraints connected() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /** Une recherche dès que le réseau est là ; une recherche déjà en attente est gardée. */
    public static void scheduleOneTimeSync(Context ctx) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(IrlSyncWorker.class)
                .setConstraints(connected()).build();
        WorkManager.getInstance(ctx).enqueueUniqueWork(WORK_ON_OPEN, ExistingWorkPolicy.KEEP, request);
    }

    /** Recherche quotidienne, plus une recherche à l'ouverture. */
    public static void schedulePeriodicSync(Context ctx) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(IrlSyncWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(connected()).build();
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_PERIODIC, ExistingPeriodicWorkPolicy.KEEP, request);
        scheduleOneTimeSync(ctx);
    }

    /** Retient l'heure de la réussite et le dernier trimestre reçu. */
    public static void recordSuccess(Context ctx, int year, int quarter) {
        prefs(ctx).edit()
                .putLong("last_success_ms", System.currentTimeMillis())
                .putInt("last_year", year)
                .putInt("last_quarter", quarter)
                .apply();
    }

    public static String statusMessage(Context ctx, boolean running) {
        if (running) return "Mise à jour des indices INSEE en cours…";
        SharedPreferences p = prefs(ctx);
        long success = p.getLong("last_success_ms", 0L);
        long failure = p.getLong("last_failure_ms", 0L);
        String text = success == 0L ? "Indices INSEE pas encore mis à jour."
                : "Indices INSEE à jour le " + format(success)
                        + " (dernier : T" + p.getInt("last_quarter", 0) + " " + p.getInt("last_year", 0) + ").";
        if (failure > success) {
            text += "\nÉchec de la dernière mise à jour le " + format(failure)
                    + " : les indices déjà enregistrés restent disponibles hors ligne.";
        }
        return text;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("bailliko_irl_sync", Context.MODE_PRIVATE);
    }

    private static String format(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm", Locale.FRANCE).format(new Date(ms));
    }
}
