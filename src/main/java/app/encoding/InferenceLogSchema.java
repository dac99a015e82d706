/*
 * Encodes an InferenceLogMessage into a CodingContext as three fields tagged 1, 2 and 3, each
 * copied directly from the message. The FieldKeys are built once in the static initializer. Each
 * pairs a field name with an unmodifiable single-entry map from FieldTag to its tag number, and
 * encode adds them in tag order.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import maputil.MapFactory;
import maputil.MapWrappers;
import objectcoding.CodingContext;
import objectcoding.FieldKey;
import objectcoding.ObjectCoder;

public final class InferenceLogSchema implements ObjectCoder {
    public static final InferenceLogSchema INSTANCE = new InferenceLogSchema();
    public static final FieldKey INFERENCE_COMMON_LOG_EVENT;
    public static final FieldKey IMAGE_INFO;
    public static final FieldKey RECOGNIZER_OPTIONS;

    static {
        HashMap map = MapFactory.singleton(FieldTag.class, new FieldTagImpl(1));
        INFERENCE_COMMON_LOG_EVENT = new FieldKey("inferenceCommonLogEvent", MapWrappers.unmodifiable(map));
        HashMap map1 = MapFactory.singleton(FieldTag.class, new FieldTagImpl(2));
        IMAGE_INFO = new FieldKey("imageInfo", MapWrappers.unmodifiable(map1));
        HashMap map2 = MapFactory.singleton(FieldTag.class, new FieldTagImpl(3));
        RECOGNIZER_OPTIONS = new FieldKey("recognizerOptions", MapWrappers.unmodifiable(map2));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts throw ClassCastException on other types, so callers must pass the message
        // first and the context second.
        InferenceLogMessage inferenceLogMessage = (InferenceLogMessage) obj;
        CodingContext context = (CodingContext) obj2;
        context.add(INFERENCE_COMMON_LOG_EVENT, inferenceLogMessage.inferenceCommonLogEvent);
        context.add(IMAGE_INFO, inferenceLogMessage.imageInfo);
        context.add(RECOGNIZER_OPTIONS, inferenceLogMessage.recognizerOptions);
    }
}
