/*
 * Window-insets animation callback that moves the view during matching animations. On each
 * progress step it takes the first animation whose type mask has bit 8 set. It then interpolates
 * the view's translation from toTranslationY toward 0 by that animation's b() value. The insets
 * pass through unchanged.
 */
package app.ui.sheet;

import android.view.View;

import java.util.List;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.animation.AnimationUtils;

import k0.s0_2;

public final class SheetInsetsAnimationCallback extends s0_2.b_2 {
    public int fromTranslationY;
    public int toTranslationY;
    public final int[] location = new int[2];
    public final View view;

    public SheetInsetsAnimationCallback(View view) {
        this.view = view;
    }

    @Override
    public final WindowInsetsCompat a(WindowInsetsCompat insets, List<s0_2> animations) {
        // Follows the first running IME animation, easing the offset back to zero.
        for (s0_2 animation : animations) {
            if ((animation.a.c() & 8) != 0) {
                // For example, toTranslationY 120 with b() at 0.25 gives 90, and at 1 it gives 0.
                float translation = AnimationUtils.lerp(toTranslationY, 0, animation.a.b());
                view.setTranslationY(translation);
                break;
            }
        }
        return insets;
    }
}
