// Stand-ins for Material's CircularRevealWidget and its RevealInfo, which app/reveal names but the first commit lacks.
package app.reveal;

import android.graphics.drawable.Drawable;

interface CircularRevealWidget {
    void buildRevealCache();

    void destroyRevealCache();

    int getCircularRevealScrimColor();

    RevealInfo getRevealInfo();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    void setCircularRevealScrimColor(int color);

    void setRevealInfo(RevealInfo revealInfo);
}

final class RevealInfo {
    float centerX;
    float centerY;
    float radius;
}
