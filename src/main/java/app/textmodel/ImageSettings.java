/*
 * Message type with a config, details, a label string and three zd list fields, all three starting
 * as the same ff.e reference. Its static block creates the shared default passed to sd.m. q
 * returns, by operation index, a marker byte, the schema object, a new instance, an ia wrapping
 * the default, or the default.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ff;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ia;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.s4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.z8;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zd;

public final class ImageSettings extends sd implements we {
    private static final ImageSettings defaultInstance;
    private int bitField0;
    private s4_2 config;
    private z8 details;
    /**
     * This initializer runs before the constructor body, which relies on it to copy ff.e into the
     * other two list fields.
     */
    private zd firstItems = ff.e;
    private zd secondItems;

    /**
     * Both other lists take the exact reference held by firstItems, so right after construction
     * all three fields point at one object.
     */
    public ImageSettings() {
        zd items = this.firstItems;
        this.secondItems = items;
        this.thirdItems = items;
    }

    /**
     * This field is declared after the constructor but is still set there, because it has no
     * initializer that would run and overwrite it.
     */
    private zd thirdItems;

    private String label = "";

    static {
        ImageSettings instance = new ImageSettings();
        defaultInstance = instance;
        sd.m(ImageSettings.class, instance);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int method, sd input) {
        // Index 1 always gives 1, regardless of the field values; index 2 and anything outside
        // 1..6 return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // This local shadows the label field and only feeds the schema array; the field
                // itself is untouched.
                String flag = "";
                String label = "";
                Object[] objects = new Object[]{label, "", "", "", "", "", ""};
                return new gf(defaultInstance, flag, objects);
            case 3:
                return new ImageSettings();
            case 4:
                return new ia(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }
}
