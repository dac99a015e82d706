// Stand-in for androidx.room's InvalidationTracker (obfuscated name): the observers it holds, and its weak-observer wrapper.
package g1;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
    public final List<Object> observers = new ArrayList<>();

    public void a(Object observer) {
        observers.add(observer);
    }

    public static class e_2 {
        public final h_2 tracker;
        public final Object delegate;

        public e_2(h_2 tracker, Object delegate) {
            this.tracker = tracker;
            this.delegate = delegate;
        }
    }
}
