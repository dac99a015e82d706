/*
 * Swallows every touch on the view it is attached to by always returning true, so the view's own
 * touch handling never runs.
 */
package app.ui.sheet;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
