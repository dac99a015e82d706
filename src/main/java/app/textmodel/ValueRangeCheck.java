/*
 * Implements the vd check with two shared instances that accept the same two values.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vd;

public final class ValueRangeCheck implements vd {
    public static final ValueRangeCheck ONE_KIND = new ValueRangeCheck(1);
    public static final ValueRangeCheck ZERO_KIND = new ValueRangeCheck(0);
    public final int mode;

    public ValueRangeCheck(int mode) {
        this.mode = mode;
    }

    // Both kinds accept the values 0 and 1.
    @Override
    public final boolean a(int value) {
        // Any mode, including values other than 0 and 1 passed to the public constructor, ends in
        // a 0-or-1 test, so ONE_KIND.a(2) is false.
        switch (this.mode) {
            case 0:
                return value == 0 || value == 1;
            default:
                return value == 0 || value == 1;
        }
    }
}
