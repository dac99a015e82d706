/*
 * Action callback that, when run, moves the bottom sheet to the state given at construction and
 * returns true to report it handled.
 */
package app.ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import l0.h_2;

public final class SheetStateAction implements h_2 {
    public final BottomSheetBehavior sheet;
    public final int targetState;

    public SheetStateAction(BottomSheetBehavior sheet, int targetState) {
        this.sheet = sheet;
        this.targetState = targetState;
    }

    @Override
    public final boolean a(View child) {
        // The view argument is ignored; every call applies the same state.
        sheet.setState(targetState);
        return true;
    }
}
