// Stand-in for an ML Kit text-recognition protobuf message type (obfuscated, unserved).
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public class o8 {
}
