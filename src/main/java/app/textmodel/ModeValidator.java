/*
 * Singleton vd check placed in DetectionThresholds' schema array.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vd;

public final class ModeValidator implements vd {
    public static final ModeValidator INSTANCE = new ModeValidator();

    @Override
    public final boolean a(int i) {
        // Only 0, 1 and 2 pass; -1 or 3 yields false.
        return i == 0 || i == 1 || i == 2;
    }
}
