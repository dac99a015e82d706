/*
 * Forwards spinner selection events to a RegularisationUpdater, running it on each new selection
 * and doing nothing when the selection is cleared.
 */
package com.elrara.bailliko;

import android.view.View;
import android.widget.AdapterView;

import app.listeners.RegularisationUpdater;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private final RegularisationUpdater updater;

    public SpinnerSelectionListener(RegularisationUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updater.run();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
