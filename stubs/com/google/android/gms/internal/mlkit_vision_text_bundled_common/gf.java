// Stand-in for ML Kit's protobuf RawMessageInfo (obfuscated, unserved): a message's schema info.
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class gf {
    public final sd defaultInstance;
    public final String info;
    public final Object[] objects;

    public gf(sd defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
