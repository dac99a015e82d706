/*
 * A long press on an element of EtatLieuxActivity opens a confirmation titled with the element
 * name. Confirming passes the element's room and name to ActionDialogHandler in mode 2.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.elrara.bailliko.EtatLieuxActivity;

public final class LongClickClearListener implements View.OnLongClickListener {
    public final EtatLieuxActivity activity;
    public final EtatLieuxActivity.ElementRef item;

    public LongClickClearListener(EtatLieuxActivity activity, EtatLieuxActivity.ElementRef item) {
        this.activity = activity;
        this.item = item;
    }

    @Override public boolean onLongClick(View v) {
        EtatLieuxActivity a1 = activity;
        EtatLieuxActivity.ElementRef ref = item;
        String category = ref.room;
        String key = ref.element;
        new AlertDialog.Builder(a1).setTitle(key).setMessage("Effacer la saisie de cet élément ?").setPositiveButton("Effacer", new ActionDialogHandler(a1, category, key, 2)).setNegativeButton("Annuler", null).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
