/*
 * Declares a message type with a bit field, a long timestamp and a zd value, operated on through q
 * by index. The static block builds the default instance and registers it with sd.m before q can
 * return it.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ia;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class LongValueMessage extends sd implements we {
    private static final LongValueMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private long timestamp_;
    /**
     * Starts at the shared static ff.e value in every new instance.
     */
    private zd valueB_ = ff.e;

    static {
        LongValueMessage miniglopsStarboardMessage = new LongValueMessage();
        DEFAULT_INSTANCE = miniglopsStarboardMessage;
        sd.m(LongValueMessage.class, miniglopsStarboardMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        // With no cached status byte, index 1 returns 1 and index 2 only returns null; index 5
        // wraps the default instance in an ia, as BooleanFlagMessage does.
        switch (methodIndex - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new LongValueMessage();
            case 4:
                return new ia(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
