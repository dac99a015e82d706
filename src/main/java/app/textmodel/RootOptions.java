/*
 * Top-level message combining primary, sub, extra and fallback option objects, a count, an enabled
 * flag, and a payload Object whose active case number sits in payloadCase. The two flag getters
 * read payload as a Boolean only when payloadCase selects their case (5 or 6), and return false
 * otherwise. newBuilder derives a ConfigBuilder from the shared default; the static setters store
 * a field and set its bit in bitField0, and hasCount tests bit 32. q dispatches by operation index
 * and memoizes initialization the same way DetectorConfig does.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class RootOptions extends sd implements we {
    private static final RootOptions defaultInstance;
    public final boolean getPayloadFlag() {
        // When payloadCase is 5, payload is cast and unboxed, so it must then hold a non-null
        // Boolean.
        if (this.payloadCase == 5) {
            return ((Boolean)this.payload).booleanValue();
        }
        return false;
    }

    public final boolean getOtherFlag() {
        // This is the same pattern for case 6; the two getters cannot both read payload at once,
        // because payloadCase holds a single number.
        if (this.payloadCase == 6) {
            return ((Boolean)this.payload).booleanValue();
        }
        return false;
    }
    private ExtraOptions extraOptions;
    private int bitField0;
    private int payloadCase;
    private Object payload;
    private CopyAnnonceClickListener fallbackOptions;
    private int count;
    private PartItemClickListener subOptions;
    private PrimaryOptions primaryOptions;
    private byte memoizedIsInitialized = 2;
    private boolean enabled;

    public RootOptions() {
        // Zero means no payload case is active, so both flag getters return false on a new
        // instance.
        this.payloadCase = 0;
    }

    static {
        RootOptions instance = new RootOptions();
        defaultInstance = instance;
        sd.m(RootOptions.class, instance);
    }

    public static ConfigBuilder newBuilder() {
        // The cast relies on r() returning a ConfigBuilder, the same type q creates for index 5.
        return (ConfigBuilder) defaultInstance.r();
    }

    public static void setSubOptions(RootOptions options, PartItemClickListener subOptions) {
        options.subOptions = subOptions;
        // Bit 8 records that subOptions was set; the bit is set even when the value passed is
        // null.
        options.bitField0 |= 8;
    }

    public static void setPrimaryOptions(RootOptions options, PrimaryOptions primaryOptions) {
        options.primaryOptions = primaryOptions;
        // Bit 1 marks primaryOptions, and the OR keeps any bits already set in bitField0.
        options.bitField0 |= 1;
    }

    public final boolean hasCount() {
        // getCount returns 0 both when count is unset and when a zero was stored, so this bit is
        // what tells the two apart.
        return (this.bitField0 & 32) != 0;
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int i, sd message) {
        int i2 = i - 1;
        if (i2 == 0) {
            return Byte.valueOf(this.memoizedIsInitialized);
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        // Index 2, or any index outside 1..6, stores 0 for a null message and 1
                        // otherwise; for example, q(0, this) stores 1.
                        this.memoizedIsInitialized = message == null ? (byte) 0 : (byte) 1;
                        return null;
                    }
                    return defaultInstance;
                }
                return new ConfigBuilder(defaultInstance);
            }
            return new RootOptions();
        }
        Object[] objects = {"", "", "", "", "", "", "", "", ""};
        return new gf(defaultInstance, "", objects);
    }

    public final int getCount() {
        // Returns the raw field; pair it with hasCount to know whether a value was set.
        return this.count;
    }
}
