/*
 * Holds two roles, chosen by the caller: writing a picked state value onto an element detail of
 * EtatLieuxActivity, or handling a failed text recognition. The two fields are cast to the types
 * of whichever callback fires.
 */
package app.util2;

import com.google.mlkit.vision.text.TextRecognizer;
import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Pose la valeur choisie dans le champ d'état de l'élément (sauf « Non renseigné » ou vide
 * sans saisie préalable), ou signale l'échec d'une reconnaissance de texte.
 */
public final class ValueEntryCallback implements com.google.android.gms.tasks.OnFailureListener, EtatLieuxActivity.SelectCallback {
    public final Object activity;
    public final Object item;

    public ValueEntryCallback(Object activity, Object item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onSelected(String v) {
        EtatLieuxActivity screen = (EtatLieuxActivity) activity;
        EtatLieuxActivity.ElementRef element = (EtatLieuxActivity.ElementRef) item;
        String category = element.room;
        String key = element.element;
        // Reads as (v is neither "Non renseigné" nor empty) or (a detail already exists). A
        // placeholder therefore never creates a detail, yet it can overwrite one.
        if (!"Non renseigné".equals(v) && !v.isEmpty() || screen.details.containsKey(EtatLieuxActivity.keyOf(category, key))) {
            screen.getOrCreateDetail(category, key).state = v;
        }
    }

    @Override
    public void onFailure(Exception r) {
        TextRecognizer recognizer = (TextRecognizer) activity;
        ImageDecoder.TextCallback cb = (ImageDecoder.TextCallback) item;
        // The recognizer is closed before reporting, and a failing close does not stop the error
        // from reaching cb.
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
        cb.onError("Analyse impossible : " + r.getMessage());
    }
}
