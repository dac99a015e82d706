package app.util2;

import com.elrara.bailliko.MainActivity;

/**
 * Tâche de fond de l'accueil (kind 3), lancée à sa première création : ouvre la base, ce qui
 * la crée ou la met à jour hors du thread principal.
 */
public final class DatabaseWarmUpRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DatabaseWarmUpRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            ((MainActivity) target).db.getWritableDatabase();
        } catch (Exception ignored) {
            // The screens open the database again and report their own errors.
        }
    }
}
