package com.elrara.bailliko.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/// Graphique en courbe dessiné directement avec Canvas.
///
/// Les labels ne tournent jamais. L'axe vertical est automatiquement calé sur
/// la plage observée, avec un écart minimal de 20 points sur une échelle de
/// 0 à 100 %.
public class LineChartView extends View {

    public String[] labels = new String[0];
    public double[] values = new double[0];
    public final Paint linePaint = new Paint();
    public final Paint pointPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final Paint gridPaint = new Paint();

    /// Construit le composant et ses styles de base.
    ///
    /// @param context Contexte Android.
    /// @param attrs Attributs XML éventuels.
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setColor(0xFF2E7D32);
        linePaint.setStrokeWidth(5f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        pointPaint.setColor(0xFF2E7D32);
        pointPaint.setAntiAlias(true);
        textPaint.setColor(0xFF424242);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(24f);
        gridPaint.setColor(0xFFE0E0E0);
        gridPaint.setStrokeWidth(2f);
    }

    /// Dessine la courbe, les positions et l'axe.
    ///
    /// @param canvas Zone de dessin.
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(11f * density);
        linePaint.setStrokeWidth(Math.max(3f, 2.5f * density));
        gridPaint.setStrokeWidth(Math.max(1f, density));
        float w = getWidth();
        float h = getHeight();
        // Only the shorter of labels and values is drawn. Extra entries are ignored.
        int n = Math.min(labels.length, values.length);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (n == 0) {
            canvas.drawText("Aucune donnée", w / 2f, h / 2f, textPaint);
            return;
        }

        float left = 56f * density;
        float right = 8f * density;
        float top = 10f * density;
        float bottom = 15f * density;
        float chartWidth = w - left - right;
        float chartHeight = h - bottom - top;
        if (chartWidth <= 0 || chartHeight <= 0) return;

        double observedMin = 100.0;
        double observedMax = 0.0;
        for (int i = 0; i < n; i++) {
            // Values are clamped to 0–100 before the range is measured.
            double value = Math.max(0.0, Math.min(100.0, values[i]));
            if (value < observedMin) observedMin = value;
            if (value > observedMax) observedMax = value;
        }

        // Arrondit la plage observée à la dizaine, puis l'élargit à 20 points
        // au moins sans sortir des bornes 0/100.
        double minValue = Math.floor(observedMin / 10.0) * 10.0;
        double maxValue = Math.ceil(observedMax / 10.0) * 10.0;
        // For example, observed 42–47 rounds to 40–50 and widens to 40–60. Observed 95–99 rounds
        // to 90–100, and widening shifts the floor to give 80–100.
        if (maxValue - minValue < 20.0) {
            maxValue = Math.min(100.0, minValue + 20.0);
            minValue = Math.max(0.0, maxValue - 20.0);
        }
        if (maxValue - minValue <= 0.0) {
            minValue = 0.0;
            maxValue = 100.0;
        }

        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Five grid lines at quarter steps. A 40–60 axis is labelled 40, 45, 50, 55 and 60.
        for (int step = 0; step <= 4; step++) {
            double value = minValue + (maxValue - minValue) * step / 4.0;
            float y = (float) (h - bottom - ((value - minValue) / (maxValue - minValue)) * chartHeight);
            canvas.drawLine(left, y, left + chartWidth, y, gridPaint);
            canvas.drawText(Math.round(value) + " %", left - 4f * density, y + 4f * density, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);

        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            // A single point is centred. Otherwise the points span the full chart width, first to
            // last.
            xs[i] = left + (n == 1 ? chartWidth / 2f : i * chartWidth / (n - 1));
            // Values outside the axis are drawn on its edge rather than outside the chart.
            double clamped = Math.max(minValue, Math.min(maxValue, values[i]));
            ys[i] = (float) (h - bottom - ((clamped - minValue) / (maxValue - minValue)) * chartHeight);
        }
        for (int i = 1; i < n; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], linePaint);
        }
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(xs[i], ys[i], Math.max(4f, 3f * density), pointPaint);
            canvas.drawText(labels[i] == null ? "" : labels[i], xs[i], h - 3f * density, textPaint);
        }
    }

    /// Définit la couleur de la courbe.
    ///
    /// @param argb Couleur ARGB.
    public void setLineColor(int argb) {
        linePaint.setColor(argb);
        pointPaint.setColor(argb);
        invalidate();
    }

    /// Définit la couleur du texte.
    ///
    /// @param argb Couleur ARGB.
    public void setTextColor(int argb) { textPaint.setColor(argb); invalidate(); }
}
