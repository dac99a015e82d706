/*
 * Shows a bottom sheet with two expiration choices, a date or no limit, and hands the holder
 * arrays, flag array and date field to a LimitDialogClickListener that handles the pick. The
 * arrays are shared by reference, so whatever that listener stores in them stays visible to the
 * code holding the same arrays.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import com.elrara.bailliko.DiagnosticsActivity;

import app.util2.BottomSheetBuilder;

public final class ExpirationDialogListener
		implements View.OnClickListener {

	public final DiagnosticsActivity activity;
	public final String[] dateHolder;
	public final String[] labelHolder;
	public final boolean[] noLimitFlag;
	public final EditText dateField;

	public ExpirationDialogListener(DiagnosticsActivity activity, String[] strArr, String[] strArr2, boolean[] flags, EditText editText) {
		this.activity = activity;
		this.dateHolder = strArr;
		this.labelHolder = strArr2;
		this.noLimitFlag = flags;
		this.dateField = editText;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		// These labels are the only options offered; their text is what the user sees in the
		// sheet.
		String[] strArr = {"Choisir une date", "Sans limite de validit\u00e9"};
		DiagnosticsActivity activity = this.activity;
		String[] strArr2 = this.dateHolder;
		String[] strArr3 = this.labelHolder;
		boolean[] flags = this.noLimitFlag;
		EditText editText = this.dateField;
		BottomSheetBuilder.createBottomSheet(activity, "Expiration", strArr, new LimitDialogClickListener(activity, strArr2, strArr3, flags, editText)).show();
	}
}
