// Stand-in for ML Kit's protobuf GeneratedMessageLite (obfuscated, unserved): default instances and builders.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class sd {
    static final Map<Class<?>, sd> DEFAULTS = new ConcurrentHashMap<>();

    public static void m(Class<?> type, sd defaultInstance) {
        DEFAULTS.put(type, defaultInstance);
    }

    /** Operation 5 makes a builder, 6 returns the default instance. */
    public abstract Object q(int method, sd message);

    public final nd r() {
        return (nd) q(5, null);
    }
}
