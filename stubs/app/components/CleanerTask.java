// Stand-in for ML Kit's cleaner thread body: runs each registered cleanup once its referent is collected.
package app.components;

import app.cleaner.PhantomCleanupRef;

import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanerTask implements Runnable {
    public final ReferenceQueue queue;
    public final int kind;
    public final Set references;

    public CleanerTask(ReferenceQueue queue, int kind, Set references) {
        this.queue = queue;
        this.kind = kind;
        this.references = references;
    }

    public void run() {
        while (!references.isEmpty()) {
            try {
                ((PhantomCleanupRef) queue.remove()).clean();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
