/*
 * Forwards the full text of a field to a TextCallback after each edit, as createEditText attaches
 * it.
 */
package com.elrara.bailliko;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher qui transmet le texte saisi au callback après chaque modification.
 */
final class TextChangeAdapter implements TextWatcher {
    private final EtatLieuxActivity.TextCallback callback;

    TextChangeAdapter(EtatLieuxActivity.TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        // The callback must be non-null; createEditText ensures this by adding no watcher for a
        // null callback.
        callback.onChanged(s.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
}
