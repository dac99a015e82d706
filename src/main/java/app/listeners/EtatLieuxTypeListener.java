package app.listeners;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrara.bailliko.EtatLieuxActivity;

/** Écouteur de changement de sélection du type d'état des lieux : enregistre le type choisi ("entree" ou "sortie") dans l'état des lieux courant et met à jour le titre de la fenêtre en conséquence. */
public final class EtatLieuxTypeListener implements RadioGroup.OnCheckedChangeListener {

    public final EtatLieuxActivity activity;
    public final RadioButton entreeButton;

    public EtatLieuxTypeListener(EtatLieuxActivity etatLieuxActivity, RadioButton b) {
        activity = etatLieuxActivity;
        entreeButton = b;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the entrée button gives "sortie". That includes -1, which RadioGroup
        // reports when the selection is cleared.
        activity.currentEdl.type = checkedId == entreeButton.getId() ? "entree" : "sortie";
        // The title is derived from the stored type, so it always matches what was just saved.
        String title = "entree".equals(activity.currentEdl.type) ? "d'entrée" : "de sortie";
        activity.setTitle("État des lieux ".concat(title));
    }
}
