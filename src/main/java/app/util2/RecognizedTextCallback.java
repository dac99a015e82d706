package app.util2;

import android.widget.TextView;

import com.google.mlkit.vision.text.internal.zzn;
import com.elrara.bailliko.EtatLieuxActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor used decides the role: source and target hold different types in each. Calling
 * the other role's method throws ClassCastException.
 */
public final class RecognizedTextCallback implements p3.d_2, EtatLieuxActivity.SelectCallback {
    public final Object source;
    public final Object target;

    public RecognizedTextCallback(zzn source, ImageDecoder.TextCallback target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void onSelected(String managerName) {
        String[] pick = (String[]) source;
        TextView nameView = (TextView) target;
        // The pick stores the value even when it is null or blank, while the label then shows the
        // prompt instead.
        pick[0] = managerName;
        if (managerName != null && !managerName.trim().isEmpty()) {
            nameView.setText(managerName);
        } else {
            nameView.setText("— toucher « Choisir » —");
        }
    }

    @Override
    public void b(Object obj) {
        t5.b_2 recognizer = (zzn) source;
        ImageDecoder.TextCallback cb = (ImageDecoder.TextCallback) target;
        t5.a_2 result = (t5.a_2) obj;
        // The recognizer is closed before the result is read. A failure to close is ignored.
        try { recognizer.close(); } catch (Exception ignored) {}
        ArrayList<String> lignes = new ArrayList<>();
        // Lines from all blocks are flattened in result order, trimmed, and blank ones dropped.
        for (Iterator k = Collections.unmodifiableList(result.a).iterator(); k.hasNext(); ) {
            t5.a_2.e_2 t = (t5.a_2.e_2) k.next();
            List elements;
            synchronized (t) {
                elements = t.d;
            }
            for (Iterator n = elements.iterator(); n.hasNext(); ) {
                t5.a_2.d_2 e = (t5.a_2.b_2) n.next();
                String ligne = e.a().trim();
                if (!ligne.isEmpty()) lignes.add(ligne);
            }
        }
        // An empty result goes to onError, so onResult never receives an empty list.
        if (lignes.isEmpty()) {
            cb.onError("Aucun texte détecté — reprenez la photo bien à plat, nette et éclairée.");
        } else {
            cb.onResult(lignes);
        }
    }

    public RecognizedTextCallback(EtatLieuxActivity activity, String[] pick, TextView nameView) {
        this.source = pick;
        this.target = nameView;
    }
}
