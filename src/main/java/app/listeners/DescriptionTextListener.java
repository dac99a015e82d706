package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Texte saisi pour un élément de l'état des lieux, descriptif (kind 0) ou nombre de clés de
 * l'écran « Clés et accès » (kind 1) : crée le détail dès qu'un texte est saisi, ou met à jour
 * un détail déjà présent.
 */
public final class DescriptionTextListener implements EtatLieuxActivity.TextCallback {
    public final EtatLieuxActivity activity;
    public final EtatLieuxActivity.ElementRef ref;
    public final int kind;

    public DescriptionTextListener(EtatLieuxActivity activity, EtatLieuxActivity.ElementRef ref, int kind) {
        this.activity = activity;
        this.ref = ref;
        this.kind = kind;
    }

    @Override
    public void onChanged(String text) {
        String v = text.trim();
        if (!v.isEmpty() || activity.details.containsKey(EtatLieuxActivity.keyOf(ref.room, ref.element))) {
            if (kind == 1) activity.getOrCreateDetail(ref.room, ref.element).keyCount = v;
            else activity.getOrCreateDetail(ref.room, ref.element).description = v;
        }
    }
}
