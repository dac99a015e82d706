/*
 * Links a Spinner to a SelectCallback for createSpinner, sharing a one-element selection array
 * with it, so only a change away from the stored value reaches the callback.
 */
package com.elrara.bailliko;

import android.view.View;
import android.widget.AdapterView;

/**
 * Transmet au callback la valeur choisie lorsqu'elle diffère de la sélection courante.
 */
final class ItemSelectAdapter implements AdapterView.OnItemSelectedListener {
    private final EtatLieuxActivity.SelectCallback callback;
    private final String[] options;
    private final String[] selection;

    ItemSelectAdapter(String[] options, String[] selection, EtatLieuxActivity.SelectCallback callback) {
        this.options = options;
        this.selection = selection;
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions are ignored; the stored value is updated before the callback
        // runs, so picking the same option again fires nothing.
        if (position < 0 || position >= options.length) return;
        if (!options[position].equals(selection[0])) {
            selection[0] = options[position];
            EtatLieuxActivity.SelectCallback target = callback;
            if (target != null) {
                target.onSelected(options[position]);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) { }
}
