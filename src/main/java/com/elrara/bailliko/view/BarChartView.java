/*
 * Bar chart view that setData feeds with labels and one or two value series, scaling every bar
 * against maxValue. onDraw draws three euro-labelled grid lines, then one column per label: side
 * by side, the primary bar sits left of centre and the secondary bar right of it. When stacked,
 * the secondary series fills the bottom of a single wider bar and the primary sits on top.
 * maxValue is computed for the mode active when setData runs, so setStacked must be called before
 * setData.
 */
package com.elrara.bailliko.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/// Graphique à barres dessiné directement avec Canvas.
///
/// Les libellés sont écrits sous les colonnes.
public class BarChartView extends View {

    /**
     * The label count sets the number of columns, and value entries missing for a column are drawn
     * as zero height.
     */
    public String[] labels = new String[0];
    public double[] values = new double[0], secondaryValues = new double[0];
    /**
     * Never below 1, so the bar height divisions in onDraw never divide by zero.
     */
    public float maxValue = 1f;
    public boolean stacked = false;

    public final Paint primaryPaint = new Paint();
    public final Paint secondaryPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final Paint gridPaint = new Paint();

    /// Construit le composant et ses styles de dessin.
    ///
    /// @param context Contexte Android.
    /// @param attrs Attributs XML éventuels.
    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        primaryPaint.setColor(0xFFB0BEC5);
        secondaryPaint.setColor(0xFF2E7D32);
        textPaint.setColor(0xFF424242);
        textPaint.setAntiAlias(true);
        gridPaint.setColor(0xFF9E9E9E);
        gridPaint.setStrokeWidth(2);
    }

    /// Définit les libellés et une ou deux séries de valeurs.
    ///
    /// @param newLabels Libellés sous les colonnes.
    /// @param newPrimary Valeurs principales.
    /// @param newSecondary Valeurs secondaires éventuelles.
    public final void setData(String[] newLabels, double[] newPrimary, double[] newSecondary) {
        labels = newLabels == null ? new String[0] : newLabels;
        values = newPrimary;
        secondaryValues = newSecondary == null ? new double[0] : newSecondary;
        // Resetting to 1 drops the previous data's maximum, so the scale can shrink.
        maxValue = 1f;
        if (stacked) {
            int points = Math.max(values.length, secondaryValues.length);
            for (int i = 0; i < points; i++) {
                double primary = i < values.length ? values[i] : 0.0;
                double secondary = i < secondaryValues.length ? secondaryValues[i] : 0.0;
                double total = primary + secondary;
                // In stacked mode the scale uses the column total, or the secondary value alone
                // when it is larger: 300 and 500 give 800, while -100 and 500 give 500.
                maxValue = Math.max(maxValue, (float) Math.max(total, secondary));
            }
        } else {
            // Side by side, the largest single value wins: {200, 450} and {300} give 450.
            for (double value : values) maxValue = Math.max(maxValue, (float) value);
            for (double value : secondaryValues) maxValue = Math.max(maxValue, (float) value);
        }
        invalidate();
    }

    /// Dessine les colonnes.
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = labels.length;
        // With no labels nothing is drawn, not even the grid.
        if (n == 0) return;
        float d = getResources().getDisplayMetrics().density;
        float gap = Math.max(2f, 1f * d);
        float w = getWidth(), h = getHeight(), left = 66f * d, right = 8f * d;
        float top = 12f * d, bottom = 24f * d;
        float chartHeight = h - bottom - top;
        if (chartHeight <= 0) return;
        float band = (w - left - right) / n;
        // Each bar takes half of the column band minus 7dp, kept between 3dp and 12dp: at density
        // 2, width 1000 and 4 labels, band is 213 px and (213 - 14) / 2 = 99.5 is capped to 24 px.
        float fallbackBarW = Math.min(12f * d, Math.max(3f * d, (band - 7f * d) / 2f));
        float barW = fallbackBarW;
        textPaint.setTextSize(11f * d);
        gridPaint.setStrokeWidth(Math.max(1f, d));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int g = 0; g <= 2; g++) {
            // g = 0, 1, 2 gives 0, half of maxValue and maxValue: with maxValue 800, lines are
            // labelled 0, 400 and 800 €.
            float value = g * maxValue / 2f;
            float y = h - bottom - value / maxValue * chartHeight;
            canvas.drawLine(left, y, w - 4f * d, y, gridPaint);
            canvas.drawText(String.format(Locale.FRANCE, "%,.0f €", value), left - 4f * d, y + 4f * d, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < n; i++) {
            float center = left + band * i + band / 2;
            float primaryHeight = i < values.length ? (float) (values[i] / maxValue * chartHeight) : 0;
            float secondaryHeight = i < secondaryValues.length ? (float) (secondaryValues[i] / maxValue * chartHeight) : 0;
            if (stacked) {
                float segmentGap = gap;
                // The stacked bar spans both side-by-side bars and the gap between them, so both
                // modes keep the same footprint.
                float width = barW * 2f + segmentGap;
                // Only a positive primary value is stacked; zero or negative gives no top segment.
                float paidHeight = i < values.length && values[i] > 0
                        ? (float) (chartHeight * (values[i] / maxValue)) : 0f;
                float l = center - width / 2, r = center + width / 2;
                // The secondary segment rises from the baseline, and the primary segment starts at
                // its top.
                float secondaryTop = h - bottom - secondaryHeight;
                canvas.drawRect(l, secondaryTop, r, h - bottom, secondaryPaint);
                if (paidHeight > 0) {
                    canvas.drawRect(l, secondaryTop - paidHeight, r, secondaryTop, primaryPaint);
                }
            } else {
                canvas.drawRect(center - barW - gap / 2, h - bottom - primaryHeight, center - gap / 2, h - bottom, primaryPaint);
                canvas.drawRect(center + gap / 2, h - bottom - secondaryHeight, center + gap / 2 + barW, h - bottom, secondaryPaint);
            }

            // Labels are centred in the bottom margin, 6dp above the view's edge.
            canvas.drawText(labels[i] == null ? "" : labels[i], center, h - 6f * d, textPaint);
        }
    }

    /// Active ou désactive l'empilement des deux valeurs.
    ///
    /// @param value `true` pour un empilement.
    public void setStacked(boolean value) {
        // maxValue is not recomputed here, so the scale keeps the mode used by the last setData.
        stacked = value;
        invalidate();
    }

    /// Définit la couleur du texte.
    ///
    /// @param argb Couleur ARGB.
    public void setTextColor(int argb) { textPaint.setColor(argb); invalidate(); }
}
