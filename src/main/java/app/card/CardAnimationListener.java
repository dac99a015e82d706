/*
 * Callback for ValueAnimator updates that sends each animated Float to one of two targets, chosen
 * by kind. Kind 0 drives a CardViewHelper's checked-icon fade. Any other kind sets an
 * AlphaTarget's view alpha directly. The target is cast on every frame, so it must match the kind
 * it was created with.
 */
package app.card;

import android.animation.ValueAnimator;

import z4.AlphaTarget;
import z4.AlphaTargetBase;

public final class CardAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int n = this.kind;
        Object t = this.target;
        switch (n) {
            case 0: {
                CardViewHelper cardViewHelper = (CardViewHelper) t;
                float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // A fraction of 0.5 becomes alpha 127, because the int cast truncates 127.5.
                cardViewHelper.checkedIcon.setAlpha((int) (f * 255.0f));
                cardViewHelper.checkedFraction = f;
                return;
            }
            default: {
                AlphaTargetBase alphaTarget = (AlphaTarget) t;
                float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                alphaTarget.view.setAlpha(f);
                return;
            }
        }
    }

    public CardAnimationListener(int n, Object t) {
        this.kind = n;
        this.target = t;
    }
}
