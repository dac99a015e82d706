/*
 * On each animation frame, passes the animator's current float value to m on the sheet's drawable
 * j, skipping the frame while j is null.
 */
package app.ui.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAnimatorListener
    implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior sheet;

    public BottomSheetAnimatorListener(BottomSheetBehavior sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        // The cast assumes the animator produces Float values; any other type throws
        // ClassCastException.
        float value = (Float) anim.getAnimatedValue();
        v4.f drawable = sheet.j;
        if (drawable != null) {
            drawable.m(value);
        }
    }
}
