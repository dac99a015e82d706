// Stand-in for ML Kit's protobuf empty list holder (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.ArrayList;

public final class ff extends ArrayList implements zd {
    public static final zd e = new ff();
}
