/*
 * Message type holding float, int and boolean settings, with its shared default instance built
 * once in the static block and passed to sd.m. q answers requests by operation index, returning a
 * marker byte, a schema object that includes ModeValidator, a fresh instance, a k9 wrapping the
 * default, or the default itself.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class DetectionThresholds extends sd implements we {
    private float baseScale;
    private static final DetectionThresholds defaultInstance;
    private int bitField0;
    private int maxCandidates;
    private float minConfidence;
    private int mode;
    private int maxResults;

    /**
     * Non-zero starting values are set here rather than on the declarations. For example, a fresh
     * instance starts with maxResults -1, minConfidence 0.3 and scoreThreshold 0.85, and the
     * static default carries the same values.
     */
    public DetectionThresholds() {
        this.maxResults = -1;
        this.minConfidence = 0.3f;
        this.maxCandidates = 5;
        this.overlapThreshold = 0.5f;
        this.mode = 1;
        this.useCache = true;
        this.scoreThreshold = 0.85f;
        this.enableFallback = true;
    }

    private float overlapThreshold;
    private boolean useCache;
    private float scoreThreshold;
    private boolean enableFallback;

    static {
        // The default is fully constructed before it reaches sd.m, so it already holds the
        // constructor's values.
        DetectionThresholds detectionthresholds = new DetectionThresholds();
        defaultInstance = detectionthresholds;
        sd.m(DetectionThresholds.class, detectionthresholds);
    }

    // Dispatches on the operation index: init state, schema info, new instance, builder, default instance.
    @Override
    public final Object q(int method, sd input) {
        // Indices are shifted down by one, so index 2 (case 1) and anything below 1 or above 6
        // fall to default and return null. For example, q(6, x) hits case 5 and returns the shared
        // default.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                // ModeValidator.INSTANCE is the only non-string element, and its check accepts
                // only 0, 1 or 2.
                Object[] objects = new Object[]{"", "", "", "", "", "", ModeValidator.INSTANCE, "", "", "", ""};
                return new gf(defaultInstance, "", objects);
            case 3:
                return new DetectionThresholds();
            case 4:
                return new k9(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                return null;
        }
    }

}
