/*
 * Implements the vd check with three shared instances, each accepting a different set of small
 * ints.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vd;

public final class LevelCheck implements vd {
    public static final LevelCheck HIGH = new LevelCheck(2);
    public static final LevelCheck LOW = new LevelCheck(0);
    public static final LevelCheck MEDIUM = new LevelCheck(1);
    public final int key;

    public LevelCheck(int key) {
        this.key = key;
    }

    @Override
    public final boolean a(int value) {
        // Key 1 (MEDIUM) accepts 0 through 4, so MEDIUM.a(3) is true while LOW.a(3) and HIGH.a(3)
        // are false; key 2 and any unknown key fall to the default, which tests the same 0-or-1
        // range as key 0.
        switch (this.key) {
            case 0:
                return value == 0 || value == 1;
            case 1:
                return value == 0 || value == 1 || value == 2 || value == 3 || value == 4;
            default:
                return value == 0 || value == 1;
        }
    }
}
