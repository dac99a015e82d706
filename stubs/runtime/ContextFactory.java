// Stand-in for Datatransport's CreationContext (obfuscated name, unserved): a context with its wall and monotonic clocks.
package runtime;

import android.content.Context;

import time.TimeSource;

public final class ContextFactory {
    public final Context context;
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;

    public ContextFactory(Context context, TimeSource wallClock, TimeSource monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
