/*
 * Declares a message type with a bit field, o8 and o9 values, a boolean, a text string and a
 * cached status byte, and q routes each operation by index. The static block creates the default
 * instance and registers it through sd.m.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.o8;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.o9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class TextResultMessage extends sd implements we {
    private static final TextResultMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private o8 colors_;
    private o9 frame_;
    private boolean isBold_;
    /**
     * Starts as an empty string rather than null.
     */
    private String text_ = "";
    /**
     * Starts at 2; q(1, ...) returns it and q(2, ...) overwrites it with 0 or 1.
     */
    private byte memoizedIsInitialized = 2;

    static {
        TextResultMessage textMessage = new TextResultMessage();
        DEFAULT_INSTANCE = textMessage;
        sd.m(TextResultMessage.class, textMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        switch (methodIndex - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 1:
            default:
                // Index 2 and any index outside 1 to 6 land here, so q(9, null) stores 0 and
                // returns null.
                this.memoizedIsInitialized = other == null ? (byte) 0 : 1;
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new TextResultMessage();
            case 4:
                return new va(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
