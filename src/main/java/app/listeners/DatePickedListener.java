/*
 * Receives a picked date and stores it in two forms: ISO in a shared one-slot array and French
 * display text in the field. It then runs a follow-up action.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import app.util2.FormatUtils;
import com.elrara.bailliko.BailDetailActivity;

import java.util.Locale;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final String[] dateHolder;
    public final EditText dateField;
    public final PreavisUpdater onPicked;

    public DatePickedListener(String[] dateHolder, EditText dateField, PreavisUpdater onPicked) {
        this.dateHolder = dateHolder;
        this.dateField = dateField;
        this.onPicked = onPicked;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so month index 0 is written as "01". The %02d and %04d
        // specifiers pad the parts to a fixed width.
        String formatted = String.format(Locale.FRANCE, "%04d-%02d-%02d", year, month + 1, day);
        // The array is the caller's mutable cell; writing slot 0 is how the chosen ISO date
        // reaches the code that created this listener.
        dateHolder[0] = formatted;
        dateField.setText(FormatUtils.toFrenchDate(formatted));
        // Runs after both the holder and the field are updated, so the follow-up sees the new
        // date.
        onPicked.run();
    }
}
