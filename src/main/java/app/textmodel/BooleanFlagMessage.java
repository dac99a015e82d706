/*
 * Declares a message type holding an int and a boolean, built on sd and we, whose operations are
 * reached through the indexed dispatcher q. The static block creates the single default instance
 * and registers it with sd.m, so DEFAULT_INSTANCE is set before q can return it.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ia;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class BooleanFlagMessage extends sd implements we {
    private static final BooleanFlagMessage DEFAULT_INSTANCE;
    private int count_;
    private boolean enabled_;

    static {
        BooleanFlagMessage booleanFlagMessage = new BooleanFlagMessage();
        DEFAULT_INSTANCE = booleanFlagMessage;
        sd.m(BooleanFlagMessage.class, booleanFlagMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        // The index is shifted down by one, so q(1, x) lands in case 0 and returns the constant 1,
        // while q(2, x) and any index outside 1 to 6 return null with no side effect.
        switch (methodIndex - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3:
                return new BooleanFlagMessage();
            case 4:
                return new ia(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
