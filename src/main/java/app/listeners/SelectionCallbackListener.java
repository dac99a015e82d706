/*
 * Turns spinner selection events into a call to PreavisUpdater.run() for every selection,
 * including a repeat of the same item, while clearing the selection does nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class SelectionCallbackListener implements AdapterView.OnItemSelectedListener {
    public final PreavisUpdater callback;

    public SelectionCallbackListener(PreavisUpdater callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView view, View view2, int i, long j) {
        this.callback.run();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
