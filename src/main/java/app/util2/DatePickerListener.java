/*
 * Turns a date chosen in an Android DatePickerDialog into a zero-padded yyyy-MM-dd string and
 * hands it to the stored FormatUtils.DateSelectedListener.
 */
package app.util2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

/** Adaptateur {@link android.app.DatePickerDialog.OnDateSetListener} → callback YYYY-MM-DD ISO. */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final FormatUtils.DateSelectedListener callback;

    public DatePickerListener(FormatUtils.DateSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, hence month + 1.
        String d = String.format(Locale.FRANCE, "%04d-%02d-%02d", year, month + 1, day);
        callback.onDateSelected(d);
    }
}
