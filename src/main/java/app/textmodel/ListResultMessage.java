/*
 * Declares a message type whose single field is a zd of items, handled through the indexed
 * dispatcher q. The static block creates the default instance and registers it with sd.m.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.va;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class ListResultMessage extends sd implements we {
    private static final ListResultMessage DEFAULT_INSTANCE;
    /**
     * Each new instance starts with the same static ff.e value.
     */
    private zd items_ = ff.e;

    static {
        ListResultMessage dictionaryResultMessage = new ListResultMessage();
        DEFAULT_INSTANCE = dictionaryResultMessage;
        sd.m(ListResultMessage.class, dictionaryResultMessage);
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
                // The array pairs one empty string with the NestedResultMessage class, which is
                // the only type this array names.
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", NestedResultMessage.class});
            case 3:
                return new ListResultMessage();
            case 4:
                // Index 5 wraps the default instance in a va, the same wrapper type that
                // TextResultMessage uses.
                return new va(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
