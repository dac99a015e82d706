// Stand-in for androidx.room's RoomTrackingLiveData (obfuscated name; package-private in room 2.2.5): flags, tracker, observer and compute function that app.util2.DispatchRunnable reads.
package g1;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class n_2 {
    public final AtomicBoolean q = new AtomicBoolean(true);
    public final AtomicBoolean r = new AtomicBoolean(false);
    public final AtomicBoolean s = new AtomicBoolean(false);
    public Database l;
    public Object p;
    public Callable o;
    public Object value;

    public void h(Object v) {
        value = v;
    }

    public static class Database {
        public h_2 e;
    }
}
