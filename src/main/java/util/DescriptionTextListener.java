package util;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Descriptif saisi pour un élément de l'état des lieux : crée le détail dès qu'un texte est
 * saisi, ou met à jour un détail déjà présent.
 */
public final class DescriptionTextListener implements EtatLieuxActivity.TextCallback {
    public final EtatLieuxActivity activity;
    public final EtatLieuxActivity.ElementRef ref;

    public DescriptionTextListener(EtatLieuxActivity activity, EtatLieuxActivity.ElementRef ref) {
        this.activity = activity;
        this.ref = ref;
    }

    @Override
    public void onChanged(String text) {
        String v = text.trim();
        if (!v.isEmpty() || activity.details.containsKey(EtatLieuxActivity.keyOf(ref.room, ref.element))) {
            activity.getOrCreateDetail(ref.room, ref.element).description = v;
        }
    }
}
