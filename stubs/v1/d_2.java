// Stand-in for an obfuscated library class that app.util2.DispatchRunnable kind 2 runs through its static b(d_2).
package v1;

public class d_2 {
    public Runnable action;

    public static void b(d_2 target) {
        if (target.action != null) target.action.run();
    }
}
