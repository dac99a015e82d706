// Stand-in for an ML Kit value holder with a string (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class aa {
    public String b;
}
