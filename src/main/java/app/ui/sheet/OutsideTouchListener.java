/*
 * Cancels the dialog on a click, but only while flag k is set, the dialog is showing, and the
 * theme's windowCloseOnTouchOutside allows it.
 */
package app.ui.sheet;

import android.content.res.TypedArray;
import android.view.View;

public final class OutsideTouchListener implements View.OnClickListener {
    public final com.google.android.material.bottomsheet.b_2 dialog;

    public OutsideTouchListener(com.google.android.material.bottomsheet.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        com.google.android.material.bottomsheet.b_2 d = dialog;
        if (d.k && d.isShowing()) {
            // The attribute is read once and cached in l, with m marking it as read; a missing
            // attribute defaults to true, so the dialog cancels.
            if (!d.m) {
                TypedArray a =
                    d.getContext().obtainStyledAttributes(
                        new int[]{android.R.attr.windowCloseOnTouchOutside}
                    );
                d.l = a.getBoolean(0, true);
                // The cached value stays in l after the TypedArray is recycled.
                a.recycle();
                d.m = true;
            }
            if (d.l) {
                d.cancel();
            }
        }
    }
}
