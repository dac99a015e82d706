/*
 * Acts either as a manager-name picker or as a text-recognition success handler, depending on
 * which constructor built it. The first constructor stores a recognizer and a result callback; the
 * second stores a one-slot name holder and a label. Calling the other role's method fails the
 * casts. On recognition, it closes the recognizer and flattens all blocks into trimmed, non-empty
 * lines in recognition order, reporting an error when none remain.
 */
package app.util2;

import android.widget.TextView;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.elrara.bailliko.EtatLieuxActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class RecognizedTextCallback implements com.google.android.gms.tasks.OnSuccessListener, EtatLieuxActivity.SelectCallback {
    public final Object source;
    public final Object target;

    public RecognizedTextCallback(TextRecognizer source, ImageDecoder.TextCallback target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void onSelected(String managerName) {
        String[] pick = (String[]) source;
        TextView nameView = (TextView) target;
        // The choice is stored even when null or blank, so the holder always reflects the last
        // pick; only the label falls back to a prompt.
        pick[0] = managerName;
        if (managerName != null && !managerName.trim().isEmpty()) {
            nameView.setText(managerName);
        } else {
            nameView.setText("— toucher « Choisir » —");
        }
    }

    @Override
    public void onSuccess(Object obj) {
        TextRecognizer recognizer = (TextRecognizer) source;
        ImageDecoder.TextCallback cb = (ImageDecoder.TextCallback) target;
        Text result = (Text) obj;
        try { recognizer.close(); } catch (Exception ignored) {}
        ArrayList<String> lignes = new ArrayList<>();
        for (Iterator k = Collections.unmodifiableList(result.getTextBlocks()).iterator(); k.hasNext(); ) {
            Text.TextBlock t = (Text.TextBlock) k.next();
            List elements;
            synchronized (t) {
                elements = t.getLines();
            }
            for (Iterator n = elements.iterator(); n.hasNext(); ) {
                Text.Line e = (Text.Line) n.next();
                String ligne = e.getText().trim();
                if (!ligne.isEmpty()) lignes.add(ligne);
            }
        }
        // An empty result goes to onError with a retake hint, instead of passing an empty list to
        // onResult.
        if (lignes.isEmpty()) {
            cb.onError("Aucun texte détecté — reprenez la photo bien à plat, nette et éclairée.");
        } else {
            cb.onResult(lignes);
        }
    }

    /**
     * Fills source and target with the name holder and label that onSelected casts them to.
     */
    public RecognizedTextCallback(EtatLieuxActivity activity, String[] pick, TextView nameView) {
        this.source = pick;
        this.target = nameView;
    }
}
