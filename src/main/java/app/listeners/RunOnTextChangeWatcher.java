/*
 * Runs the given TotalUpdateRunnable on every text change, including changes made by setText,
 * while the before and after callbacks do nothing.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

public final class RunOnTextChangeWatcher implements TextWatcher {

    public final TotalUpdateRunnable runnable;

    public RunOnTextChangeWatcher(TotalUpdateRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        runnable.run();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
