package callbacks;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Nombre de clés saisi pour un élément de l'écran « Clés et accès » : crée le détail dès qu'un
 * nombre est saisi, ou met à jour un détail déjà présent.
 */
public final class NoteWatcher implements EtatLieuxActivity.TextCallback {
    public final EtatLieuxActivity activity;
    public final EtatLieuxActivity.ElementRef ref;

    public NoteWatcher(EtatLieuxActivity activity, EtatLieuxActivity.ElementRef ref) {
        this.activity = activity;
        this.ref = ref;
    }

    @Override
    public void onChanged(String text) {
        String v = text.trim();
        if (!v.isEmpty() || activity.details.containsKey(EtatLieuxActivity.keyOf(ref.room, ref.element))) {
            activity.getOrCreateDetail(ref.room, ref.element).keyCount = v;
        }
    }
}
