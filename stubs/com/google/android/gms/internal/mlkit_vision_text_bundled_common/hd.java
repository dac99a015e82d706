// Stand-in for an ML Kit string helper (obfuscated, unserved): a message followed by a number.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class hd {
    public static String d(int value, String message) {
        return message + value;
    }
}
