package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Enregistre une saisie texte dans l'état des lieux en cours (champ choisi selon le mode)
 * ou le type de chauffage sélectionné.
 */
public final class EtatLieuxTextListener implements EtatLieuxActivity.TextCallback, EtatLieuxActivity.SelectCallback {
    public final int mode;
    public final EtatLieuxActivity activity;

    public EtatLieuxTextListener(EtatLieuxActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Ignores mode, and rebuilds the info text so the new heating value is shown.
     */
    @Override
    public void onSelected(String value) {
        activity.heating = value;
        activity.updateEnergyInfo();
    }

    /**
     * Mode 0 writes the electricity meter number, 1 the bedroom comment, any other value the cold
     * water meter reading. Values are trimmed. No rebuild of the info text happens here.
     */
    @Override
    public void onChanged(String value) {
        switch (mode) {
            case 0:
                activity.currentEdl.electricityMeterNumber = value.trim();
                return;
            case 1:
                activity.currentEdl.bedroomComment = value.trim();
                return;
            default:
                activity.currentEdl.coldWaterMeter = value.trim();
                break;
        }
    }
}
