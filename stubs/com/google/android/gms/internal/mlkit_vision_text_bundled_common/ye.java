// Stand-in for ML Kit's obfuscated field-tag helper used by the encoders here (unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.Map;

public final class ye {
    /** The tag numbered {@code tag}; the tags built before it come in {@code previous}. */
    public static Object c(Map previous, int tag) {
        return tag;
    }

    public static Map e(Map tags) {
        return tags;
    }
}
