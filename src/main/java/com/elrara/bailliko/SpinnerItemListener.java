/*
 * Passes the spinner's chosen option text to a StringCallback, reading it from items at the
 * selected position. items must be the adapter's array, as in addSpinner, so positions match;
 * clearing the selection does nothing.
 */
package com.elrara.bailliko;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    public final ContratBailActivity.StringCallback callback;
    public final String[] items;

    public SpinnerItemListener(ContratBailActivity.StringCallback _callback, String[] _items) {
        this.callback = _callback;
        this.items = _items;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        callback.onValueSelected(items[position]);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
