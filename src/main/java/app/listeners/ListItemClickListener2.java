/*
 * Handles item taps for two list screens, chosen by mode. In mode 0 a tap on the checklist screen
 * flips the done flag of that row for the lease picked in the spinner, writes it to the
 * "checklist" table and reloads the list. Any other mode treats the owner as the inventory list
 * and opens the tapped entry. The owner is cast to the screen class that matches its mode, so mode
 * and owner must agree.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.model.EtatLieux;
import app.model.Lease;

import com.elrara.bailliko.ChecklistActivity;
import com.elrara.bailliko.EdlListActivity;
import com.elrara.bailliko.R;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    public final int mode;
    public final app.ui.BaseActivity owner;

    public ListItemClickListener2(int mode, app.ui.BaseActivity owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                ChecklistActivity activity = (ChecklistActivity) this.owner;
                String[] row = activity.rows.get(position);
                // Rows whose first cell is "H" are ignored, and so is every tap when there is no
                // lease.
                if (!"H".equals(row[0]) && !activity.bails.isEmpty()) {
                    int selectedPosition = ((Spinner) activity.findViewById(R.id.spBail)).getSelectedItemPosition();
                    // The spinner position must be a valid index into bails, since it is used to
                    // pick the lease id.
                    if (selectedPosition >= 0 && selectedPosition < activity.bails.size()) {
                        SQLiteOpenHelper helper = activity.db;
                        String[] args = new String[3];
                        long bailId = activity.bails.get(selectedPosition).id;
                        String phase = row[1];
                        String item = row[2];
                        // The stored flag "1" becomes 0, and any other value becomes 1.
                        int fait = !"1".equals(row[3]) ? 1 : 0;
                        ContentValues values = new ContentValues();
                        values.put("fait", Integer.valueOf(fait));
                        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                        args[0] = String.valueOf(bailId);
                        args[1] = phase;
                        args[2] = item;
                        // The row cells give the key: index 1 is the phase and index 2 is the
                        // item. Only the rows for the selected lease are updated.
                        writableDatabase.update("checklist", values, "bail_id=? AND phase=? AND item=?", args);
                        // Reloading from the table refreshes the rows, so the next tap reads the
                        // new flag.
                        activity.loadChecklist(selectedPosition);
                    }
                }
                break;
            }
            default: {
                EdlListActivity activity = (EdlListActivity) this.owner;
                // The tap position indexes edls directly, so the list must show entries in that
                // same order.
                activity.openEdl(activity.edls.get(position));
                break;
            }
        }
    }
}
