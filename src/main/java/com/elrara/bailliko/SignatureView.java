/*
 * Freehand drawing panel. Touch events extend a single Path, which onDraw paints over an optional
 * faded background image. getBitmap re-renders only the strokes onto white and crops the result to
 * them. The background is for display only and never appears in getBitmap's output. Strokes from
 * successive gestures all stay in strokePath, because nothing in this class resets it.
 */
package com.elrara.bailliko;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Panneau de dessin libre de signature (trace fluide, fond blanc). */
public class SignatureView extends View {

    public final Path strokePath = new Path();
    public final Paint strokePaint = new Paint();
    /**
     * Set to true on the first touch down and never cleared in this class.
     */
    public boolean isDrawing = false;

    public Bitmap background = null;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Returns null before layout, when the size is still zero. The crop box is the bounding box of
     * every ink pixel, widened by 20 pixels and clamped to the view. Example: in an 800x400 view,
     * ink spanning x 100..300 and y 50..120 gives a crop from (80,30) to (320,140), which is
     * 241x111 pixels.
     */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;

        Bitmap srcBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(strokePath, strokePaint);

        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        int[] pixels = new int[w * h];
        srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int minX = w, minY = h, maxX = -1, maxY = -1;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pixel = pixels[i * w + j];
                // A pixel counts as ink when any channel is below 250, so nearly white
                // anti-aliased fringes are ignored.
                if (Color.red(pixel) < 250 || Color.green(pixel) < 250 || Color.blue(pixel) < 250) {
                    if (j < minX) minX = j;
                    if (j > maxX) maxX = j;
                    if (i < minY) minY = i;
                    if (i > maxY) maxY = i;
                }
            }
        }

        // maxX keeps its -1 start value only when no pixel matched, and the whole white bitmap is
        // then returned uncropped.
        if (maxX < 0) return srcBitmap; // Aucun pixel sombre trouvé

        int padding = 20;
        minX = Math.max(0, minX - padding);
        minY = Math.max(0, minY - padding);
        maxX = Math.min(w - 1, maxX + padding);
        maxY = Math.min(h - 1, maxY + padding);

        // The bounds are inclusive, hence the +1 on width and height.
        return Bitmap.createBitmap(srcBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (background != null) {
            // The smaller ratio fits the whole image inside the view without distortion. Example:
            // a 1000x500 image in an 800x600 view gives scale 0.8, so it is drawn at 800x400 at
            // (0,100).
            float scale = Math.min(
                    (float) getWidth() / background.getWidth(),
                    (float) getHeight() / background.getHeight()
            );

            int w = Math.round(background.getWidth() * scale);
            int h = Math.round(background.getHeight() * scale);

            int x = (getWidth() - w) / 2;
            int y = (getHeight() - h) / 2;

            Paint ghostPaint = new Paint();
            // Alpha 90 out of 255 shows the stored image as a faint guide under the new strokes.
            ghostPaint.setAlpha(90);

            canvas.drawBitmap(Bitmap.createScaledBitmap(background, w, h, true), x, y, ghostPaint);
        }

        canvas.drawPath(strokePath, strokePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Only down and move change the path; every other action just triggers a redraw. Returning
        // true keeps the rest of the gesture coming to this view.
        float x = e.getX(), y = e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            strokePath.moveTo(x, y);
            isDrawing = true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            strokePath.lineTo(x, y);
        }
        invalidate();
        return true;
    }

    public void setFond(Bitmap bitmap) {
        this.background = bitmap;
        invalidate();
    }
}
