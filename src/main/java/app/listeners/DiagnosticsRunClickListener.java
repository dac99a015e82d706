/*
 * Passes a click on to FormatUtils.showDatePicker with args[0]. The picked value comes back
 * through a TextPickCallback built from the same args array, the EditText and the
 * RegularisationUpdater this listener was given.
 */
package app.listeners;

import android.widget.EditText;

import com.elrara.bailliko.DiagnosticsActivity;

import app.util2.FormatUtils;

public final class DiagnosticsRunClickListener implements android.view.View.OnClickListener {
    public final DiagnosticsActivity activity;
    public final EditText input;
    public final String[] args;
    public final RegularisationUpdater callback;

    public DiagnosticsRunClickListener(DiagnosticsActivity activity, String[] args, EditText input, RegularisationUpdater callback) {
        this.activity = activity;
        this.args = args;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public void onClick(android.view.View v) {
        FormatUtils.showDatePicker(activity, args[0], new TextPickCallback(args, input, callback));
    }
}
