/*
 * When a year is picked in the spinner, stores it as the activity's selected year and redraws the
 * statement for it.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.elrara.bailliko.CompteCautionActivity;

public final class CompteCautionSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final CompteCautionActivity activity;

    public CompteCautionSpinnerListener(CompteCautionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes yearList directly, so that list must follow the spinner's order and
        // hold Integer values.
        activity.selectedYear = (Integer) activity.yearList.get(position);
        activity.showReleve();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
