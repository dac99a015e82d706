/*
 * Defines a value with three int fields, plus the dispatcher q that maps request codes to the
 * shared default, a new instance, a qb or gf built on the default, or a byte.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.qb;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class RecognitionSettings extends sd implements we {
    private static final RecognitionSettings DEFAULT_INSTANCE;
    private int zbd;
    /**
     * New instances, the default included, start with zbe at 1 and zbf at 5 rather than 0.
     */
    private int zbe = 1;
    private int zbf = 5;

    static {
        RecognitionSettings recognitionSettings = new RecognitionSettings();
        DEFAULT_INSTANCE = recognitionSettings;
        sd.m(RecognitionSettings.class, recognitionSettings);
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
                            return null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new qb(DEFAULT_INSTANCE);
                }
                return new RecognitionSettings();
            }
            // The third entry is the LevelCheck.MEDIUM object, passed to gf together with the
            // default. The array is allocated again on every code-3 request.
            Object[] objects = {"", "", LevelCheck.MEDIUM, ""};
            return new gf(DEFAULT_INSTANCE, "", objects);
        }
        return (byte) 1;
    }
}
