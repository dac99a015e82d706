/*
 * Opens a date picker for a lease detail field, starting from the date held in the shared array
 * and falling back to today. The chosen date goes to a DatePickedListener built with the same
 * array, field and PreavisUpdater, so that listener sees the same state this opener reads on the
 * next click.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.elrara.bailliko.BailDetailActivity;

import java.util.Calendar;

public final class DatePickerOpener
implements View.OnClickListener {

	public final BailDetailActivity activity;
	/**
	 * Only element 0 is read; the array is shared by reference with the DatePickedListener.
	 */
	public final String[] dateValue;
	public final EditText dateField;
	public final PreavisUpdater preavisUpdater;

	public DatePickerOpener(BailDetailActivity activity, String[] strArr, EditText editText, PreavisUpdater updater) {
		this.activity = activity;
		this.dateValue = strArr;
		this.dateField = editText;
		this.preavisUpdater = updater;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		String[] strArr = this.dateValue;
		Calendar instance = Calendar.getInstance();
		// Date courante au format yyyy-MM-dd, sinon aujourd'hui
		try {
			// Reads fixed offsets: characters 0-3 as year, 5-6 as month minus one for Calendar's
			// zero-based months, 8-9 as day. A null, too short or non-numeric value throws, and
			// the calendar keeps today's date.
			instance.set(Integer.parseInt(strArr[0].substring(0, 4)), Integer.parseInt(strArr[0].substring(5, 7)) - 1, Integer.parseInt(strArr[0].substring(8, 10)));
		} catch (Exception unused) {
		}
		EditText editText = this.dateField;
		PreavisUpdater computePreavisByType = this.preavisUpdater;
		DatePickedListener datePickedListener = new DatePickedListener(strArr, editText, computePreavisByType);
		BailDetailActivity activity = this.activity;
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity, datePickedListener, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
}
