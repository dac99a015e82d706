/*
 * Forwards a tap on one bottom-sheet row to the caller's DialogInterface listener, passing the
 * sheet and the row index fixed at construction.
 */
package app.util2;

import android.content.DialogInterface;
import android.view.View;

/** Handles option taps in BottomSheetBuilder.createBottomSheet. */
public final class SheetItemClickListener implements View.OnClickListener {
    public final com.google.android.material.bottomsheet.BottomSheetDialog sheet;
    public final DialogInterface.OnClickListener listener;
    public final int index;

    public SheetItemClickListener(com.google.android.material.bottomsheet.BottomSheetDialog sheet,
            DialogInterface.OnClickListener listener, int index) {
        this.sheet = sheet;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed first, so the listener runs after the sheet has closed; with a
        // null listener the tap only dismisses.
        this.sheet.dismiss();
        if (this.listener != null) {
            this.listener.onClick(this.sheet, this.index);
        }
    }
}
