// Stand-in for ML Kit's protobuf ProtobufList (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import java.util.List;

public interface zd extends List {
}
