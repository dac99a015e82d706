// Stand-in for ML Kit's TextRecognition entry (ML Kit can't run on the JVM). No OCR engine is
// joined yet: each task fails with a message, which the app shows as its OCR error.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                Task<Text> task = new Task<>();
                task.setException(new UnsupportedOperationException("reconnaissance de texte indisponible sur cet appareil"));
                return task;
            }

            @Override
            public void close() {
            }
        };
    }
}
