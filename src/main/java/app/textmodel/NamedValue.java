/*
 * Message with one string value, empty by default, whose shared default instance is created in the
 * static block and handed to sd.m. q dispatches by operation index like the other message types
 * here, using ta for the index-5 result.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ta;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class NamedValue extends sd implements we {
    private static final NamedValue defaultInstance;
    private int bitField0;
    private String value = "";

    static {
        NamedValue instance = new NamedValue();
        defaultInstance = instance;
        sd.m(NamedValue.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int method, sd message) {
        // Index 1 gives 1, 3 the schema object, 4 a new instance, 5 a ta on the default and 6 the
        // default; 2 and all other indices give null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new gf(defaultInstance, "", new Object[]{"", ""});
            case 3:
                return new NamedValue();
            case 4:
                return new ta(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }
}
