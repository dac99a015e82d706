/*
 * Receives a picked date and keeps its raw value in slot 0 of the shared array. It shows the
 * French-formatted form in the field and forwards the raw value to the callback.
 */
package app.listeners;

import android.widget.EditText;

import app.util2.FormatUtils;

import com.elrara.bailliko.ContratBailActivity;

public final class PickResultCallback implements FormatUtils.DateSelectedListener {
    public final String[] result;
    public final EditText field;
    public final ContratBailActivity.TextCallback callback;

    public PickResultCallback(String[] result, EditText field, ContratBailActivity.TextCallback callback) {
        this.result = result;
        this.field = field;
        this.callback = callback;
    }

    @Override public void onDateSelected(String date) {
        // The caller's array works as an out parameter, so it must have at least one slot.
        this.result[0] = date;
        String display = FormatUtils.toFrenchDate(date);
        field.setText(display);
        callback.onTextChanged2(date);
    }
}
