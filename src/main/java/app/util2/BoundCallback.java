package app.util2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.mlkit.vision.text.TextRecognizer;

/** Échec de lecture d'une page de relevé : ferme le lecteur et passe à la page suivante. */
public final class BoundCallback implements OnFailureListener {
    public final TextRecognizer recognizer;
    public final FileDeletionChain chain;

    public BoundCallback(TextRecognizer recognizer, FileDeletionChain chain) {
        this.recognizer = recognizer;
        this.chain = chain;
    }

    @Override
    public void onFailure(Exception e) {
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
        chain.deleteAndContinue();
    }
}
