/*
 * FrameLayout that declares the CircularRevealWidget contract. Every method here ends in throw
 * null and so throws NullPointerException, including the two final cache methods that
 * RevealAnimatorListener calls.
 */
package app.reveal;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {
   /**
    * Protected, and passes a null Context to FrameLayout, so only subclasses can construct it.
    */
   protected CircularRevealFrameLayout() {
      super(null);
   }

   @Override
   public final void buildRevealCache() {
      throw null;
   }

   @Override
   public final void destroyRevealCache() {
      throw null;
   }

   public Drawable getCircularRevealOverlayDrawable() {
      throw null;
   }

   @Override
   public int getCircularRevealScrimColor() {
      throw null;
   }

   @Override
   public RevealInfo getRevealInfo() {
      throw null;
   }

   @Override
   public void setCircularRevealOverlayDrawable(Drawable drawable) {
      throw null;
   }

   @Override
   public void setCircularRevealScrimColor(int color) {
      throw null;
   }

   @Override
   public void setRevealInfo(RevealInfo revealInfo) {
      throw null;
   }
}
