// Stand-in for a kotlinx-coroutines scheduled block (obfuscated name, unserved).
package scheduling;

public interface ScheduledRunnable extends Runnable {
}
