// Stand-in for ML Kit's Cleaner cleanup action: what runs when its referent is gone.
package app.cleaner;

public class CleanupToken implements Runnable {
    public void run() {
    }
}
