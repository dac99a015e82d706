/*
 * Subclasses od, passing a kind number and a message straight to its constructor.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.od;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;

public final class DefaultOptions extends od {
    public DefaultOptions() {
        // The superclass constructor runs first, and then throw null raises a
        // NullPointerException.
        super(0, null);
        // Not meant to be used; always fails.
        throw null;
    }

    public DefaultOptions(int kind, sd message) {
        super(kind, message);
    }
}
