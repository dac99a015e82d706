/*
 * Keeps a view's top padding clear of the status bar and action bar on each global layout pass.
 * The padding is set to basePadding plus the larger of the top system inset and the part of the
 * action bar that overlaps the view. For example, an inset of 63, an action bar ending at 210 and
 * a view top at 63 give max(63, 147) = 147. Padding is only set when it differs, and any exception
 * leaves the view unchanged.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elrara.bailliko.R;

import java.util.WeakHashMap;

public final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Activity activity;
    public final int basePadding;

    public PaddingLayoutListener(View view, Activity activity, int basePadding) {
        this.view = view;
        this.activity = activity;
        this.basePadding = basePadding;
    }

    @Override
    public final void onGlobalLayout() {
        View view = this.view;
        Activity activity = this.activity;
        int extra;
        int currentPadding;
        Exception failure;
        try {
            androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(view);
            extra = 0;
            int barHeight = insets != null ? insets.getSystemWindowInsets().top : 0;
            View actionBar = activity.getWindow().getDecorView().findViewById(R.id.action_bar_container);
            int actionBarBottom;
            // A visibility of 0 is View.VISIBLE. A hidden or unmeasured action bar counts as
            // ending at 0.
            if (actionBar != null && actionBar.getVisibility() == 0 && actionBar.getHeight() > 0) {
                int[] location = new int[2];
                actionBar.getLocationInWindow(location);
                actionBarBottom = location[1] + actionBar.getHeight();
            } else {
                actionBarBottom = 0;
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int offset = Math.max(barHeight, actionBarBottom - location[1]);
            // A negative overlap, which can only come from the action bar term, leaves the extra
            // padding at 0.
            if (offset >= 0) {
                extra = offset;
            }
            currentPadding = view.getPaddingTop();
        } catch (Exception e) {
            failure = e;
            return;
        }
        int targetPadding = basePadding + extra;
        // Setting padding starts another layout. Skipping equal values keeps those passes from
        // repeating without end.
        if (currentPadding != targetPadding) {
            try {
                view.setPadding(view.getPaddingLeft(), targetPadding, view.getPaddingRight(), view.getPaddingBottom());
            } catch (Exception e) {
                failure = e;
            }
        }
    }
}
