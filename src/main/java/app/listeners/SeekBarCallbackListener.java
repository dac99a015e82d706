package app.listeners;

import android.widget.SeekBar;

/**
 * Relance le callback à chaque changement de progression ; les débuts et
 * fins de glissement sont ignorés.
 */
public final class SeekBarCallbackListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorPreviewUpdater callback;

    public SeekBarCallbackListener(ColorPreviewUpdater callback) {
        this.callback = callback;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        callback.run();
    }

    @Override public final void onStartTrackingTouch(SeekBar sb) {
    }

    @Override public final void onStopTrackingTouch(SeekBar sb) {
    }
}
