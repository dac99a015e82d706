package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Reporte la saisie : commentaire WC de l'état des lieux en cours (mode 0),
 * ou précisions puis réaffichage du texte d'information (mode 1).
 */
public final class EtatLieuxTextListener2 implements EtatLieuxActivity.TextCallback {
    public final int mode;
    public final EtatLieuxActivity activity;

    public EtatLieuxTextListener2(EtatLieuxActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(String text) {
        // Mode 0 stores the WC comment. Every other mode stores the details text.
        switch (mode) {
            case 0:
                activity.currentEdl.wcComment = text.trim();
                return;
            default:
                activity.precisions = text.trim();
                // Rebuilt after saving so the info text shows the new details.
                activity.updateEnergyInfo();
                return;
        }
    }
}
