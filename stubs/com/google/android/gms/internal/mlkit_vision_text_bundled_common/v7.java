// Stand-in for an ML Kit value-to-string function (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public interface v7 {
    String f(Object value);
}
