/*
 * Declares a message type with a bit field, two k7 values, a y1_2 value, a u4_2 value and a cached
 * status byte, and q routes each operation by index. The static block builds the default instance,
 * stores it and registers it with sd.m.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k7;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.u4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.y1_2;

public final class ImageInfoMessage extends sd implements we {
    private static final ImageInfoMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private k7 imageToView_;
    private y1_2 localizationData_;
    private u4_2 calibration_ = null;
    private k7 viewToImage_ = null;
    /**
     * Holds 2 until q(2, ...) sets it; q(1, ...) only reports the current value.
     */
    private byte memoizedIsInitialized = 2;

    static {
        ImageInfoMessage imageInfoMessage = new ImageInfoMessage();
        DEFAULT_INSTANCE = imageInfoMessage;
        sd.m(ImageInfoMessage.class, imageInfoMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        switch (methodIndex - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 1:
            default:
                // Index 2 or any index outside 1 to 6 lands here: a null argument gives 0 and
                // anything else gives 1, and the call returns null.
                this.memoizedIsInitialized = other == null ? (byte) 0 : 1;
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new ImageInfoMessage();
            case 4:
                return new k9(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
