package app.listeners;

import android.view.KeyEvent;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Callback for the inventory (état des lieux) screen. onChanged writes the gas meter number in
 * mode 0 and the peak-hours electricity reading in any other mode, both trimmed. onSelected ignores the mode.
 */
public final class EtatLieuxTextCallback implements EtatLieuxActivity.TextCallback, EtatLieuxActivity.SelectCallback {
    public final int mode;
    public final KeyEvent.Callback target;

    public EtatLieuxTextCallback(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onSelected(String s) {
        // The target must be an EtatLieuxActivity, or this cast throws ClassCastException.
        EtatLieuxActivity activity = (EtatLieuxActivity) this.target;
        activity.cooking = s;
        // Rebuilds the info text so the new value shows at once.
        activity.updateEnergyInfo();
    }

    @Override
    public void onChanged(String s) {
        switch (mode) {
            case 0:
                ((EtatLieuxActivity) target).currentEdl.gasMeterNumber = s.trim();
                break;
            default:
                ((EtatLieuxActivity) target).currentEdl.electricityPeakMeter = s.trim();
                break;
        }
    }
}
