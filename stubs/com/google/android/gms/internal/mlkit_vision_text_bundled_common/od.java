// Stand-in for ML Kit's protobuf extension descriptor (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class od {
    public final int number;
    public final sd message;

    public od(int number, sd message) {
        this.number = number;
        this.message = message;
    }
}
