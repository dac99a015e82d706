/*
 * Declares a message type with a box, a TextSymbol, a scaled score and an encoded type, operated
 * on through the indexed dispatcher q. The static block creates the default instance and registers
 * it with sd.m before q can return it.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.n5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.qb;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class DetectedTextMessage extends sd implements we {
    private static final DetectedTextMessage DEFAULT_INSTANCE;
    private n5_2 box_;
    private TextSymbol points_;
    private int scoreScaled_;
    /**
     * Starts at 0, one of the two values that LevelCheck.LOW accepts.
     */
    private int typeEncoded_ = 0;

    static {
        DetectedTextMessage detectedSpriteMessage = new DetectedTextMessage();
        DEFAULT_INSTANCE = detectedSpriteMessage;
        sd.m(DetectedTextMessage.class, detectedSpriteMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        switch (methodIndex - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                // The third array entry is the LevelCheck.LOW instance, which accepts only 0 and
                // 1, placed among four empty strings.
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", LevelCheck.LOW, "", ""});
            case 3:
                return new DetectedTextMessage();
            case 4:
                return new qb(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
