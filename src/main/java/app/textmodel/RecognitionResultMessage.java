/*
 * Declares a message type with a bit field, a boolean and seven nested values of types from this
 * package, such as BoundingBox, Contour and ResultCode, handled through the indexed dispatcher q.
 * The static block creates the default instance and registers it with sd.m.
 */
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.we;

public final class RecognitionResultMessage extends sd implements we {
    private static final RecognitionResultMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private BoundingBox boundingBox_;
    private Contour contour_;
    private ResultCode direction_;
    private boolean isVertical_;
    private TextParagraphs language_;
    private ScriptInfo script_;
    private DetectedLanguage textDetectedLanguage_;
    private LabelInfo textRecognizerLanguage_;

    static {
        RecognitionResultMessage textRecognizedElement = new RecognitionResultMessage();
        DEFAULT_INSTANCE = textRecognizedElement;
        sd.m(RecognitionResultMessage.class, textRecognizedElement);
    }

    // Dispatches the generated-message operations by their index.
    @Override // com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd
    public final Object q(int methodIndex, sd other) {
        // Index 1 returns 1, and index 2 or any index outside 1 to 6 returns null without changing
        // state.
        switch (methodIndex - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new gf(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", ""});
            case 3:
                return new RecognitionResultMessage();
            case 4:
                // Unlike the other message types in this package, index 5 returns a
                // RecognitionResultBuilder from this package rather than one of the sd-library
                // types.
                return new RecognitionResultBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
