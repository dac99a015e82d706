/*
 * Applies window insets to a bottom-sheet view as padding and margins, and stores some of them on
 * the BottomSheetBehavior. The behavior's flags p, q and r decide whether bottom, left and right
 * padding follow the insets, added to the initial padding. Flags t, u and v decide whether the
 * left, right and top margins are set to the system-bar values. P runs afterwards when p is set or
 * applyBottomInset is true.
 */
package app.ui.sheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import k0.w0_2;

import m4.p_2;

public final class SheetInsetsListener implements p_2.b_2 {
    public final BottomSheetBehavior sheet;
    public final boolean applyBottomInset;

    public SheetInsetsListener(BottomSheetBehavior sheet, boolean applyBottomInset) {
        this.sheet = sheet;
        this.applyBottomInset = applyBottomInset;
    }

    @Override
    public final w0_2 a(View v, w0_2 insets, p_2.c_2 initialPadding) {
        c0.f systemBars = insets.a.f(7);
        c0.f ime = insets.a.f(32);

        BottomSheetBehavior b = sheet;

        // x takes the system-bar field b on every dispatch, the same field used for the top
        // margin, whatever the flags.
        b.x = systemBars.b;
        boolean layoutRtl = p_2.b(v);

        // Each padding starts from the view's current value, so a side whose flag is off keeps its
        // padding.
        int bottomPadding = v.getPaddingBottom();
        int leftPadding = v.getPaddingLeft();
        int rightPadding = v.getPaddingRight();

        if (b.p) {
            int bottomInset = insets.a();
            b.w = bottomInset;
            // Built from the initial padding, so repeated dispatches do not stack: an inset of 48
            // over an initial 16 gives 64 each time.
            bottomPadding = bottomInset + initialPadding.d;
        }
        if (b.q) {
            // Under RTL the initial padding's fields swap, so left takes c and right takes a, each
            // plus the matching system-bar value.
            leftPadding =
                (layoutRtl ? initialPadding.c : initialPadding.a) + systemBars.a;
        }
        if (b.r) {
            rightPadding =
                (layoutRtl ? initialPadding.a : initialPadding.c) + systemBars.c;
        }

        ViewGroup.MarginLayoutParams mlp =
            (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        boolean mlpChanged = false;
        if (b.t && mlp.leftMargin != systemBars.a) {
            mlp.leftMargin = systemBars.a;
            mlpChanged = true;
        }
        if (b.u && mlp.rightMargin != systemBars.c) {
            mlp.rightMargin = systemBars.c;
            mlpChanged = true;
        }
        if (b.v && mlp.topMargin != systemBars.b) {
            mlp.topMargin = systemBars.b;
            mlpChanged = true;
        }
        // setLayoutParams is called only when a margin actually changed, which avoids a layout
        // request on every dispatch.
        if (mlpChanged) {
            v.setLayoutParams(mlp);
        }

        // Top padding keeps the view's current value.
        v.setPadding(
            leftPadding,
            v.getPaddingTop(),
            rightPadding,
            bottomPadding
        );

        if (applyBottomInset) {
            // n records field d of the type-32 insets only when applyBottomInset is true.
            b.n = ime.d;
        }

        if (b.p || applyBottomInset) {
            b.P();
        }

        return insets;
    }
}
