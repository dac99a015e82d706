// Stand-in for androidx.room's TransactionExecutor (obfuscated name; package-private in room 2.2.5): a() runs the next queued command.
package g1;

import java.util.ArrayDeque;

public class r_2 {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    public synchronized void a() {
        Runnable next = queue.poll();
        if (next != null) next.run();
    }
}
