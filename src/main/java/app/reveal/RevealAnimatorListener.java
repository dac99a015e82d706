/*
 * Ties a reveal widget's cache to an animation. The cache is destroyed when the animation starts
 * and rebuilt when it ends, so it is absent while the animation runs.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
   public final CircularRevealWidget owner;

   public RevealAnimatorListener(CircularRevealWidget widget) {
      this.owner = widget;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      this.owner.buildRevealCache();
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      this.owner.destroyRevealCache();
   }
}
