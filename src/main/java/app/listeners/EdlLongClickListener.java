/*
 * Opens a bottom sheet of actions for a long-pressed inspection report in the list: edit, generate
 * PDF, or delete. The choice goes to DialogActionHandler with kind 3 and the pressed report, which
 * is taken from edls by list position.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.elrara.bailliko.EdlListActivity;

import app.model.EtatLieux;
import app.util2.BottomSheetBuilder;

public final class EdlLongClickListener implements AdapterView.OnItemLongClickListener {
    public final EdlListActivity activity;

    public EdlLongClickListener(EdlListActivity activity) {
        this.activity = activity;
    }

    @Override
public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        EdlListActivity mz = this.activity;
        EtatLieux ee = mz.edls.get(position);
        BottomSheetBuilder.createBottomSheet(mz, "État des lieux " + ee.getTypeLabel().toLowerCase(), new String[]{"Modifier", "Générer le PDF", "Supprimer"}, new DialogActionHandler(mz, ee, 3)).show();
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
