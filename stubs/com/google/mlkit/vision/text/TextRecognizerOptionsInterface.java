// Stand-in for ML Kit's recognizer options type (ML Kit can't run on the JVM).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
