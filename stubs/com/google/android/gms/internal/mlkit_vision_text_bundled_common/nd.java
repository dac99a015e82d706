// Stand-in for ML Kit's protobuf GeneratedMessageLite.Builder (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class nd {
    public final sd defaultInstance;

    public nd(sd defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
