/*
 * When the reminder dialog's save button is pressed, requires a title and then fills the reminder
 * from the dialog. The date comes from choices[0], the notes from the description field and the
 * done flag from the checkbox as 1 or 0. The reminder is inserted into "rappels" or updated by its
 * id, and the reminder list is reloaded.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.bailliko.RappelsActivity;

import app.db.BailDatabase;
import app.model.Occupant;
import app.text.TextHelper;

public final class RappelSaveListener implements DialogInterface.OnClickListener {

   public final RappelsActivity activity;
   public final Occupant reminder;
   public final EditText titleField;
   /**
    * Only choices[0] is read; it holds the reminder date, which is set outside this listener.
    */
   public final String[] choices;
   public final EditText descriptionField;
   public final CheckBox doneCheckBox;

   public RappelSaveListener(RappelsActivity activity, Occupant reminder, EditText titleField, String[] choices, EditText descriptionField, CheckBox doneCheckBox) {
      this.activity = activity;
      this.reminder = reminder;
      this.titleField = titleField;
      this.choices = choices;
      this.descriptionField = descriptionField;
      this.doneCheckBox = doneCheckBox;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      String title = TextHelper.textOf(titleField);
      // The title is assigned before the check, so a rejected reminder keeps the empty title while
      // its other fields stay unchanged.
      reminder.title = title;
      if (title.isEmpty()) {
         Toast.makeText(activity, "Titre obligatoire", Toast.LENGTH_SHORT).show();
         return;
      }
      // The date is copied as it is; it is not checked for being empty.
      reminder.reminderDate = choices[0];
      reminder.notes = TextHelper.textOf(descriptionField);
      reminder.done = doneCheckBox.isChecked() ? 1 : 0;

      SQLiteDatabase databaseWritable;
      // An id of 0 means not yet stored. An insert puts the new row id
      // there (-1 if the insert fails). Later saves update that row.
      if (reminder.id == 0L) {
         databaseWritable = activity.db.getWritableDatabase();
         reminder.id = databaseWritable.insert("rappels", null, BailDatabase.rappelValues(reminder));

      } else {
         databaseWritable = activity.db.getWritableDatabase();
         ContentValues values = BailDatabase.rappelValues(reminder);
         String[] where = new String[]{String.valueOf(reminder.id)};
         databaseWritable.update("rappels", values, "id=?", where);
      }
      // Reached only after a write, since a missing title returns before it.
      activity.loadRappels();
   }
}
