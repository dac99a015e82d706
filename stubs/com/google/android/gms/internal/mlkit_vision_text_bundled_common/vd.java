// Stand-in for ML Kit's protobuf EnumVerifier (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public interface vd {
    boolean a(int value);
}
