/*
 * Defines the largest value here, with booleans, floats, ints, an Object field and fields of types
 * k7, t6_2 and w4_2, plus the dispatcher q. Unlike the other types, it stores a byte in
 * memoizedIsInitialized. Code 1 returns that byte, and any code that matches no other branch
 * overwrites it based on whether argument is null. Its code-3 array has seventeen entries, with
 * y1_2.class fourth and k5_2.class last.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k7;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.t6_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.w4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.y1_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.za;

public final class TextRecognizerOptions extends sd implements we {
    private static final TextRecognizerOptions DEFAULT_INSTANCE;
    private int zbd;
    /**
     * zbf is typed Object, so any reference can be stored there, and it starts as null.
     */
    private Object zbf;
    private boolean zbg;
    private k7 zbh;
    private boolean zbi;
    private t6_2 zbj;
    private float zbk;
    private boolean zbl;
    private boolean zbm;
    private boolean zbo;
    private float zbp;
    private int zbq;
    private w4_2 zbr;
    private int zbe = 0;
    /**
     * The byte starts at 2, a third state apart from the 0 and 1 that q writes. Code 1 returns 2
     * until some other request has overwritten it.
     */
    private byte memoizedIsInitialized = 2;
    /**
     * zbn starts at -1 rather than 0, in new instances and the default alike.
     */
    private int zbn = -1;

    static {
        TextRecognizerOptions textRecognizerOptions = new TextRecognizerOptions();
        DEFAULT_INSTANCE = textRecognizerOptions;
        sd.m(TextRecognizerOptions.class, textRecognizerOptions);
    }

    // Answers the message runtime's requests by operation code.
    @Override
    public final Object q(int operation, sd argument) {
        int operationIndex = operation - 1;
        if (operationIndex != 0) {
            if (operationIndex != 2) {
                if (operationIndex != 3) {
                    if (operationIndex != 4) {
                        if (operationIndex != 5) {
                            // Code 2 (index 1) lands here, as does any code below 1 or above 6. A
                            // null argument stores 0 and any other argument stores 1, and the
                            // method still returns null.
                            this.memoizedIsInitialized = argument == null ? (byte) 0 : (byte) 1;
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new za(DEFAULT_INSTANCE);
                }
                return new TextRecognizerOptions();
            }
            Object[] objects = {"", "", "", y1_2.class, "", "", "", "", "", "", "", "", "", "", "", "", k5_2.class};
            TextRecognizerOptions textRecognizerOptions = DEFAULT_INSTANCE;
            return new gf(textRecognizerOptions, "", objects);
        }
        return this.memoizedIsInitialized;
    }
}
