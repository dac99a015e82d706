/*
 * Declares a message type holding a payload object, a bit field, a zd value and a cached status
 * byte, with every operation routed through q by index. The static block builds the default
 * instance and hands it to sd.m, so DEFAULT_INSTANCE is set before q can return it.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.b1_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class ByteStatusMessage extends sd implements we {
    private static final ByteStatusMessage DEFAULT_INSTANCE;
    private Object palindromePayload_;
    private int bitField0_ = 0;
    /**
     * Starts at 2, a value the case 1 branch never writes, so q(1, ...) returns 2 until q(2, ...)
     * has run once.
     */
    private byte memoizedIsInitialized = 2;
    /**
     * Every new instance starts pointing at the same static ff.e value.
     */
    private zd palindrome_ = ff.e;

    static {
        ByteStatusMessage palindromeStatusMessage = new ByteStatusMessage();
        DEFAULT_INSTANCE = palindromeStatusMessage;
        sd.m(ByteStatusMessage.class, palindromeStatusMessage);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        switch (methodIndex - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 1:
            default:
                // Reached by index 2 and also by any index outside 1 to 6: a null argument stores
                // 0 and anything else stores 1, so q(2, this) leaves 1 and q(9, null) leaves 0.
                this.memoizedIsInitialized = other == null ? (byte) 0 : 1;
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", "", b1_2.class});
            case 3:
                return new ByteStatusMessage();
            case 4:
                return new k9(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
