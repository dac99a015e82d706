/*
 * Opens one of two settings actions depending on the mode given at construction. Mode 0 builds a
 * dialog in code with a gradient bar, a preview box and a text line, and starts the bar at the
 * saved value or at one derived from the saved accent index. It hands the bar to
 * ColorPreviewUpdater, which runs on every bar change and once at once, and the buttons apply
 * through DialogClickListener or reset through ResetColorListener. Any other mode launches the
 * system document picker, whose result returns to the settings activity under request code 2001.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util2.DialogClickListener;

import com.elrara.bailliko.SettingsActivity;

/**
 * Boutons de l'écran Paramètres : choix de la couleur de l'application (mode 0)
 * ou sélection d'un fichier à importer (autres modes).
 */
public final class SettingsClickListener3 implements View.OnClickListener {

    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener3(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: showColorDialog(activity); return;
            default: openImportPicker(activity); return;
        }
    }

    private static void showColorDialog(SettingsActivity activity) {
        final SettingsActivity A = activity;
        LinearLayout wrap = new LinearLayout(A);
        wrap.setOrientation(LinearLayout.VERTICAL);
        // Density is rounded to a whole pixel count per dp: density 2.625 gives (int) 3.125 = 3,
        // and density 0.75 gives 1.
        int dp = (int) (A.getResources().getDisplayMetrics().density + 0.5f);
        wrap.setPadding(24*dp, 16*dp, 24*dp, 8*dp);

        final SeekBar sb = new SeekBar(A);
        // A maximum of 360 lets the bar's range span the 0 to 360 hue stops of the gradient drawn
        // behind it.
        sb.setMax(360);
        int hB = 56*dp;
        sb.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, hB));
        sb.setMinimumHeight(40*dp);
        // Curseur cercle
        android.graphics.drawable.GradientDrawable th =
            new android.graphics.drawable.GradientDrawable();
        th.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        th.setSize(30*dp, 30*dp);
        th.setColor(0xffffffff);
        th.setStroke(3*dp, 0xff444444);
        sb.setThumb(th);
        // An offset of half the 30 dp thumb keeps the thumb centred over the bar's ends.
        sb.setThumbOffset(15*dp);

        final int[] colBase = new int[7];
        // Seven stops at 0, 60, ..., 360 degrees with fixed saturation and value give a full hue
        // sweep as the bar's background.
        for (int i = 0; i <= 6; i++)
            colBase[i] = Color.HSVToColor(new float[]{i*60f, 0.9f, 0.95f});
        android.graphics.drawable.GradientDrawable grad =
            new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, colBase);
        grad.setCornerRadius(12*dp);
        sb.setBackground(grad);
        // A transparent progress drawable hides the usual filled track, so only the gradient shows
        // under the thumb.
        sb.setProgressDrawable(new android.graphics.drawable.ColorDrawable(0x00000000));

        // La case d'aperçu a la même hauteur que la barre
        final android.view.View preview = new android.view.View(A);
        LinearLayout.LayoutParams pvLp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, hB);
        pvLp.topMargin = 16*dp;
        preview.setLayoutParams(pvLp);
        final TextView tvHex = new TextView(A);
        tvHex.setTextSize(16);
        tvHex.setGravity(android.view.Gravity.CENTER);
        tvHex.setPadding(0, 8*dp, 0, 0);
        wrap.addView(sb);
        wrap.addView(preview);
        wrap.addView(tvHex);

        // Position de départ : teinte déjà enregistrée, sinon l'accent choisi
        SharedPreferences prefs =
            A.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
        // -1 marks that no value was saved under "teinte".
        int cur = prefs.getInt("teinte", -1);
        if (cur < 0) {
            int accent = prefs.getInt("accent", 0);
            int[] teintes = {140, 212, 18, 199, 174, 336};
            // The accent index picks a start value from the table, e.g. accent 2 gives 18; an
            // index outside 0 to 5 falls back to 140.
            cur = (accent >= 0 && accent < teintes.length) ? teintes[accent] : 140;
        }
        sb.setProgress(cur);

        ColorPreviewUpdater actualiser = new ColorPreviewUpdater(A, sb, dp, preview, tvHex);

        sb.setOnSeekBarChangeListener(new SeekBarCallbackListener(actualiser));
        // Running the updater once fills the preview and the text before the user touches the bar.
        actualiser.run();

        // The null listener on Annuler just dismisses the dialog without saving anything.
        new AlertDialog.Builder(A)
            .setTitle("🎨 Couleur de l'application")
            .setView(wrap)
            .setPositiveButton("Appliquer", new DialogClickListener(A, 9, sb))
            .setNeutralButton("Défaut", new ResetColorListener(A, 1))
            .setNegativeButton("Annuler", null)
            .show();
    }

    private static void openImportPicker(SettingsActivity activity) {
        final Activity ctx = activity;
        // Sélection d'un fichier JSON ou texte à importer
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "text/plain"});
        // The picked file reaches the activity's onActivityResult under request code 2001, so that
        // handler must check this same code.
        ctx.startActivityForResult(intent, 2001);
    }
}
