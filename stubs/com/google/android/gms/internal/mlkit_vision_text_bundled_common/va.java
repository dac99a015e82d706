// Stand-in for an ML Kit protobuf message builder (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class va extends nd {
    public va(sd defaultInstance) {
        super(defaultInstance);
    }
}
