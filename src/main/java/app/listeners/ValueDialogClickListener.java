/*
 * Opens a date picker preset with values[0] and hands both values and input to a
 * RappelDateListener for the chosen date.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.util2.FormatUtils;

import com.elrara.bailliko.CompteursActivity;

public final class ValueDialogClickListener implements View.OnClickListener {

    public final CompteursActivity activity;
    public final String[] values;
    public final EditText input;

    public ValueDialogClickListener(CompteursActivity activity, String[] values, EditText input) {
        this.activity = activity;
        this.values = values;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        CompteursActivity self = activity;
        // values must hold at least one element, or the index throws.
        FormatUtils.showDatePicker(self, values[0], new RappelDateListener(values, input));
    }
}
