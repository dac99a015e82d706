/*
 * Builder type extending nd that RootOptions.q creates for operation index 5 and
 * RootOptions.newBuilder casts to.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class ConfigBuilder extends nd implements we {
    // Not meant to be used; always fails.
    public ConfigBuilder() {
        super(null);
        throw null;
    }

    /**
     * RootOptions.q passes its shared default instance here.
     */
    public ConfigBuilder(sd defaultInstance) {
        super(defaultInstance);
    }
}
