package com.elrara.bailliko.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/// Graphique circulaire avec une légende compacte.
public class PieChartView extends View {

    public String[] labels = new String[0];
    public double[] values = new double[0];
    public double total = 0;
    /// Suffixe ajouté aux montants de la légende.
    public String unite = " €";
    public final Paint slicePaint = new Paint();
    public final Paint textPaint = new Paint();
    public static final int[] palette = {
            0xFF2E7D32, 0xFF1565C0, 0xFFEF6C00, 0xFF6A1B9A,
            0xFF00838F, 0xFFC62828, 0xFF5D4037, 0xFF455A64,
            0xFF7B8F00, 0xFFAD1457
    };

    /// Construit le composant et applique les styles par défaut.
    ///
    /// @param context Contexte Android.
    /// @param attrs Attributs XML éventuels.
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF424242);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(26f);
    }

    /// Dessine le disque et la légende compacte.
    ///
    /// @param canvas Zone de dessin fournie par Android.
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        // The total is set by the caller and is not derived from values. Zero or negative shows
        // the placeholder.
        if (total <= 0 || labels.length == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Aucune donnée", w / 2f, 60f, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }

        // The diameter is the width minus a 40 px margin, capped at 420 px. These sizes are raw
        // pixels, not scaled by density.
        float d = Math.min(w - 40f, 420f);
        float left = (w - d) / 2f;
        float top = 10f;
        RectF rect = new RectF(left, top, left + d, top + d);
        // In Android angles −90° is twelve o'clock, so the slices start at the top and run
        // clockwise.
        float angle = -90f;
        for (int i = 0; i < values.length; i++) {
            // Each slice is its share of the total. The disc closes only when the total equals the
            // sum of values.
            float sweep = (float) (values[i] / total * 360f);
            // Colours repeat after ten entries. The legend uses the same index, so its swatches
            // match the slices.
            slicePaint.setColor(palette[i % palette.length]);
            canvas.drawArc(rect, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        // Légende : couleur, libellé, montant et pourcentage.
        float legendY = top + d + 40f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.length && i < values.length; i++) {
            // The legend stops once a line would pass the bottom edge. Later entries are not
            // shown.
            if (legendY > getHeight() - 10) break;
            slicePaint.setColor(palette[i % palette.length]);
            canvas.drawRect(20f, legendY - 22f, 52f, legendY + 4f, slicePaint);
            double pct = values[i] / total * 100.0;
            canvas.drawText(labels[i] + " : "
                            + String.format(Locale.FRANCE, "%.0f%s (%.0f%%)",
                    values[i], unite, pct), 66f, legendY, textPaint);
            legendY += 40f;
        }
    }

    /// Définit la couleur utilisée pour les annotations.
    ///
    /// @param argb Couleur Android au format ARGB.
    public void setTextColor(int argb) { textPaint.setColor(argb); invalidate(); }

    /// Définit l'unité affichée dans la légende.
    ///
    /// @param newUnite Suffixe du montant.
    public void setUnite(String newUnite) { unite = newUnite == null ? "" : newUnite; invalidate(); }
}
