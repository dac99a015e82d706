// Stand-ins for the ML Kit logging messages and firebase-encoders' @Protobuf tag that the encoders here name but the first commit lacks.
package app.encoding;

@interface FieldTag {
    int tag();
}

final class FieldTagImpl {
    final int tag;

    FieldTagImpl(int tag) {
        this.tag = tag;
    }
}

final class ClientInfoMessage {
    Object languageOption;
}

final class InferenceLogMessage {
    Object inferenceCommonLogEvent;
    Object imageInfo;
    Object recognizerOptions;
}

final class HcMessage {
}

final class I2Message {
}

final class IcMessage {
}

final class JbMessage {
}

final class JeMessage {
}

final class KeMessage {
}

final class KfMessage {
}

final class LfMessage {
}

final class LhMessage {
}

final class MdMessage {
}

final class OdMessage {
}

final class VhMessage {
}
