/*
 * Declares a message type with a bit field and three nested values of types t5_2, u5_2 and v5_2,
 * all handled through the indexed dispatcher q. The static block constructs the default instance,
 * assigns it, and then registers it with sd.m.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.t5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ta;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.u5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.v5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class CompositeResultMessage extends sd implements we {
    private static final CompositeResultMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private t5_2 data_;
    private u5_2 options_;
    private v5_2 text_;

    static {
        CompositeResultMessage multitypeResultMessage = new CompositeResultMessage();
        DEFAULT_INSTANCE = multitypeResultMessage;
        sd.m(CompositeResultMessage.class, multitypeResultMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        // Cases follow the index minus one: index 1 returns 1, index 4 makes a fresh instance,
        // index 5 wraps the shared default instance in a ta, index 6 returns that default instance
        // itself, and index 2 or any other index returns null.
        switch (methodIndex - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new CompositeResultMessage();
            case 4:
                return new ta(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
