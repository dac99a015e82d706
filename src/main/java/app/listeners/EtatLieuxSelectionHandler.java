package app.listeners;

import app.db.BailDatabase;

import com.elrara.bailliko.EtatLieuxActivity;

import java.util.ArrayList;

/**
 * Gestionnaire de sélection d'un élément à associer à l'état des lieux courant. Si le libellé
 * choisi est le premier choix et que celui-ci n'a pas d'identifiant dans la liste, il sort sans
 * rien faire ; sinon, il cherche l'élément dont le libellé correspond, l'associe à l'état des
 * lieux, l'enregistre en base de données puis réaffiche l'étape courante.
 */
public final class EtatLieuxSelectionHandler implements EtatLieuxActivity.SelectCallback {

    public final EtatLieuxActivity activity;
    public final String[] options;
    /**
     * labels and ids are parallel lists: the id at index i belongs to the label at index i. Their
     * elements are cast to String and Long on use.
     */
    public final ArrayList labels;
    public final ArrayList ids;

    public EtatLieuxSelectionHandler(EtatLieuxActivity activity, String[] options,
                                     ArrayList labels, ArrayList ids) {
        this.activity = activity;
        this.options = options;
        this.labels = labels;
        this.ids = ids;
    }

    @Override
    public final void onSelected(String label) {
        // le premier choix n'a pas d'élément correspondant : rien à enregistrer.
        if (label.equals(options[0]) && labels.size() + 1 == options.length) {
            return;
        }
        // With duplicate labels, the first match wins. If nothing matches, nothing is written, but
        // the step is still redrawn.
        for (int i = 0; i < labels.size(); i++) {
            if (((String) labels.get(i)).equals(label)) {
                activity.currentEdl.bailId = (Long) ids.get(i);
                activity.dbHelper.getWritableDatabase().update("etats_lieux",
                        BailDatabase.etatLieuxValues(activity.currentEdl), "id=?",
                        new String[] { String.valueOf(activity.currentEdl.id) });
                break;
            }
        }
        activity.showStep(activity.currentStep);
    }
}
