package app.listeners;

import android.view.KeyEvent;
import android.widget.EditText;

import app.util2.FormatUtils;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Selon l'appel : enregistre une saisie texte dans l'état des lieux en cours (champ
 * choisi selon le mode), le choix d'eau chaude, ou une date choisie dans un champ texte.
 */
public final class FieldBindingListener implements EtatLieuxActivity.TextCallback, EtatLieuxActivity.SelectCallback, FormatUtils.DateSelectedListener {
    public final int mode;
    /**
     * Both an activity and a view implement KeyEvent.Callback. The target must be an
     * EtatLieuxActivity for the text and select callbacks, and an EditText for onDateSelected.
     */
    public final KeyEvent.Callback target;

    public FieldBindingListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onSelected(String value) {
        EtatLieuxActivity activity = (EtatLieuxActivity) target;
        activity.hotWater = value;
        activity.updateEnergyInfo();
    }

    @Override
    public void onChanged(String value) {
        // Mode 0 writes the gas meter reading, 1 the bathroom comment, any other value the hot water
        // meter reading. Values are trimmed.
        switch (this.mode) {
            case 0:
                ((EtatLieuxActivity) this.target).currentEdl.gasMeter = value.trim();
                return;
            case 1:
                ((EtatLieuxActivity) this.target).currentEdl.bathroomComment = value.trim();
                return;
            default:
                ((EtatLieuxActivity) this.target).currentEdl.hotWaterMeter = value.trim();
                return;
        }
    }

    @Override
    public void onDateSelected(String value) {
        EditText dateField = (EditText) this.target;
        String[] strArr = DocumentsBienActivity.CATEGORIES;
        // The chosen date is converted with toFrenchDate before display.
        dateField.setText(FormatUtils.toFrenchDate(value));
    }
}
