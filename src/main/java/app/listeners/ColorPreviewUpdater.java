/*
 * Redraws a hue preview swatch and its caption from the slider's current position each time it
 * runs. The slider, corner size, preview view and caption are all fixed at construction, so one
 * instance serves repeated runs.
 */
package app.listeners;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrara.bailliko.SettingsActivity;

import java.util.Locale;

/** Réglages de l'apparence : met à jour l'aperçu de couleur et son libellé d'après la teinte choisie. */
public final class ColorPreviewUpdater implements Runnable {

    public final SeekBar seekBar;
    public final int cornerScale;
    public final View preview;
    public final TextView label;

    public ColorPreviewUpdater(SettingsActivity settingsActivity, SeekBar slider, int cornerSize, View previewView, TextView labelView) {
        seekBar = slider;
        cornerScale = cornerSize;
        preview = previewView;
        label = labelView;
    }

    @Override
    public final void run() {
        Object[] args = new Object[2];
        ProgressBar progressBar = seekBar;
        int color = SettingsActivity.hueToColor(progressBar.getProgress());
        // teinte 0..360 ramenée sur 128 crans
        int step = Math.round(progressBar.getProgress() * 128.0F / 360.0F);
        // The wrap keeps the shown step in 1..128: progress 180 gives 64, then 65, while progress
        // 360 gives 128, wraps to 0 and is shown as 1.
        int step1 = (step % 128) + 1;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is the stored corner size times ten, in pixels as GradientDrawable expects.
        drawable.setCornerRadius(cornerScale * 10);
        preview.setBackground(drawable);
        Locale locale = Locale.FRANCE;
        // Masking with 0xFFFFFF drops the alpha byte, so the caption always shows exactly six hex
        // digits.
        args[0] = color & 16777215;
        args[1] = step1;
        String format = String.format(locale, "#%06X  •  teinte %d/128", args);
        label.setText(format);
    }
}
