// Stand-ins for ML Kit text-recognition protobuf parts that the model classes here name but the first commit lacks.
package app.textmodel;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sd;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vd;

class ExtraOptions {
}

class PrimaryOptions {
}

class CopyAnnonceClickListener {
}

class PartItemClickListener {
}

class NestedResultMessage {
}

class BoundingBox {
}

class Contour {
}

class ScriptInfo {
}

class SpanDetails {
}

class MoneyParser {
}

class ObjectHolderBuilder extends nd {
    ObjectHolderBuilder(sd defaultInstance) {
        super(defaultInstance);
    }
}

class RecognitionResultBuilder extends nd {
    RecognitionResultBuilder(sd defaultInstance) {
        super(defaultInstance);
    }
}

class ResultCodeBuilder extends nd {
    ResultCodeBuilder(sd defaultInstance) {
        super(defaultInstance);
    }
}

final class TextLineCheck {
    static final vd INSTANCE = new LevelCheck(0);
}

final class EnumVerifiers {
    static final vd COUNT_VERIFIER = new LevelCheck(1);
}
