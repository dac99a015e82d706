/*
 * Saves the expense form when its dialog button is pressed. It copies the form into the Depense,
 * resolves the provider from the reason spinner and checks that a date, a label and a positive
 * amount are present. It then queries "depenses" for rows with the same property, the same date
 * and an amount within 0.005. If any match, it lists them and saves only after the user confirms;
 * otherwise it saves at once through SaveExpenseTask.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Depense;
import app.model.Property;
import app.util2.ImagePickerClickListener;
import app.text.TextHelper;
import app.text.TextJoiner;

import com.elrara.bailliko.DepensesActivity;

import java.io.File;
import java.util.ArrayList;
import app.util2.FormatUtils;

public final class ExpenseSaveListener implements DialogInterface.OnClickListener {
    public final DepensesActivity activity;
    public final Depense expense;
    public final Spinner categorySpinner;
    public final EditText dateField;
    public final Spinner typeSpinner;
    public final EditText libelleField;
    public final EditText montantField;
    public final Spinner motifSpinner;
    /**
     * Entries run parallel to motifSpinner. Position 0 means no provider, and the last position
     * means a provider typed into customMotifField.
     */
    public final ArrayList motifs;
    public final EditText customMotifField;
    public final Spinner moyenSpinner;
    public final EditText notesField;
    public final boolean editing;

    public ExpenseSaveListener(DepensesActivity activity, Depense expense, Spinner categorySpinner, EditText dateField, Spinner typeSpinner, EditText libelleField, EditText montantField, Spinner motifSpinner, ArrayList motifs, EditText customMotifField, Spinner moyenSpinner, EditText notesField, boolean editing) {
        this.activity = activity;
        this.expense = expense;
        this.categorySpinner = categorySpinner;
        this.dateField = dateField;
        this.typeSpinner = typeSpinner;
        this.libelleField = libelleField;
        this.montantField = montantField;
        this.motifSpinner = motifSpinner;
        this.motifs = motifs;
        this.customMotifField = customMotifField;
        this.moyenSpinner = moyenSpinner;
        this.notesField = notesField;
        this.editing = editing;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DepensesActivity activity = this.activity;
        // The position in categorySpinner indexes activity.biens, so both must list the
        // properties in the same order.
        long bienId = ((Property) activity.biens.get(categorySpinner.getSelectedItemPosition())).propertyId;
        Depense expense = this.expense;
        expense.bienId = bienId;
        expense.date = app.text.TextFormats.isoDate(dateField);
        expense.category = typeSpinner.getSelectedItem().toString();
        expense.label = TextHelper.textOf(libelleField);
        expense.amount = TextJoiner.numberOf(montantField);
        int selectedMotif = motifSpinner.getSelectedItemPosition();
        ArrayList motifList = this.motifs;
        // Worked example with five entries: position 4 takes the typed text, position 0 or -1
        // (nothing selected) gives an empty provider, and position 2 takes motifs.get(2). With a
        // single entry, position 0 is also the last, so the typed text wins. A non-empty typed
        // provider is also inserted into the stored provider list.
        if (selectedMotif == motifList.size() - 1) {
            if (!(expense.provider = TextHelper.textOf(customMotifField)).isEmpty()) {
                activity.dataStore.insertPrestataire(expense.provider);
            }
        } else if (selectedMotif <= 0) {
            expense.provider = "";
        } else {
            expense.provider = (String) motifList.get(selectedMotif);
        }
        expense.paymentMode = moyenSpinner.getSelectedItem().toString();
        expense.notes = TextHelper.textOf(notesField);
        // A null path means no new receipt was picked in this dialog session.
        String justificatif = activity.justificatifPath;
        boolean isEditing = this.editing;
        // Only a newly picked receipt path replaces the stored one. When editing, the previous
        // file is deleted from disk after a direct save if it was set and differs from the new path.
        String oldJustificatif = expense.justificatif;
        if (justificatif != null) {
            expense.justificatif = activity.justificatifPath;
        }
        boolean empty = expense.date.isEmpty();
        int index = 0;
        // All three checks must pass. An empty date, an empty label or an amount of zero or less
        // falls through to the error toast.
        if (!empty && !expense.label.isEmpty()) {
            double montant = expense.amount;
            if (!(montant <= 0.0)) {
                // The task is built before the duplicate check, so the same task can run now or
                // later from the confirm button.
                SaveExpenseTask task = new SaveExpenseTask(activity, isEditing, expense);
                SQLiteOpenHelper helper = activity.dataStore;
                long bienIdCopy = expense.bienId;
                String date = expense.date;
                // When editing, the row's own id is excluded so it does not count as its own
                // duplicate. A new expense passes -1.
                long excludeId = isEditing ? expense.id : -1L;
                ArrayList list = new ArrayList();
                // The tolerance makes 12.30 and 12.304 match, while 12.30 and 12.31 do not. With
                // all columns selected, the fixed indexes 0 to 9 below depend on the table's
                // column order.
                Cursor cursor = helper.getReadableDatabase().query("depenses", null, "bien_id=? AND date=? AND ABS(montant-?)<0.005 AND id<>?", new String[]{String.valueOf(bienIdCopy), date, String.valueOf(montant), String.valueOf(excludeId)}, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    Depense found = new Depense();
                    found.id = cursor.getLong(0);
                    found.bienId = cursor.getLong(1);
                    found.date = BailDatabase.readStringAt(cursor, 2);
                    found.category = BailDatabase.readStringAt(cursor, 3);
                    found.label = BailDatabase.readStringAt(cursor, 4);
                    found.amount = cursor.getDouble(5);
                    found.provider = BailDatabase.readStringAt(cursor, 6);
                    found.paymentMode = BailDatabase.readStringAt(cursor, 7);
                    found.notes = BailDatabase.readStringAt(cursor, 8);
                    found.justificatif = BailDatabase.readStringAt(cursor, 9);
                    list.add(found);
                }
                cursor.close();
                if (!list.isEmpty()) {
                    StringBuilder builder = new StringBuilder("Une dépense identique existe déjà (même date, même montant) :\n");
                    int size = list.size();
                    while (index < size) {
                        Object o = list.get(index);
                        index++;
                        Depense dup = (Depense) o;
                        builder.append("• ");
                        builder.append(dup.label);
                        builder.append(" — ");
                        FormatUtils.appendEuro(dup.amount, builder, "\n");
                    }
                    StringBuilder builder1 = builder.append("\nEnregistrer quand même ?");
                    // The confirm button runs the saved task through ImagePickerClickListener in
                    // mode 1. The old receipt deletion further down is not part of that path.
                    new AlertDialog.Builder(activity).setTitle("⚠ Doublon possible").setMessage(builder1.toString()).setPositiveButton("Enregistrer quand même", new ImagePickerClickListener(1, task)).setNegativeButton("Annuler", null).show();
                    return;
                }
                task.run();
                // The file is removed only when a new path was picked, the dialog was editing, and
                // the old path was non-empty and different.
                if (justificatif != null && isEditing && !oldJustificatif.isEmpty() && !oldJustificatif.equals(justificatif)) {
                    new File(oldJustificatif).delete();
                }
                return;
            }
        }
        // This is reached when the date is empty, the label is empty or the amount is not
        // positive.
        Toast.makeText(activity, "Date, libellé et montant obligatoires", Toast.LENGTH_SHORT).show();
    }
}
