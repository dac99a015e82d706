/*
 * Writes one expense to the "depenses" table: an update by id when editing, otherwise an insert.
 * It then refreshes the screen's list and shows a confirmation toast. ExpenseSaveListener runs it
 * directly, or after the user confirms a possible duplicate.
 */
package app.listeners;

import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Depense;

import com.elrara.bailliko.DepensesActivity;

public final class SaveExpenseTask implements Runnable {
    public final DepensesActivity activity;
    public final boolean editing;
    public final Depense expense;

    public SaveExpenseTask(DepensesActivity activity, boolean editing, Depense expense) {
        this.activity = activity;
        this.editing = editing;
        this.expense = expense;
    }

    @Override
    public final void run() {
        DepensesActivity activity = this.activity;
        boolean editing = this.editing;
        Depense expense = this.expense;
        if (editing) {
            activity.dataStore.getWritableDatabase().update("depenses", BailDatabase.depenseValues(expense), "id=?", new String[]{String.valueOf(expense.id)});
        } else {
            activity.dataStore.getWritableDatabase().insert("depenses", null, BailDatabase.depenseValues(expense));
        }
        activity.refreshList();
        Toast.makeText(activity, "Dépense enregistrée", Toast.LENGTH_SHORT).show();
    }
}
