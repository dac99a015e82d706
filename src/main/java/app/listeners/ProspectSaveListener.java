/*
 * When the prospect dialog's save button is pressed, copies the fields into the Prospect object
 * and maps the property spinner to a property id. A last name is required. The prospect is then
 * inserted into "prospects", or the row with its id is updated, and the list reloads. The insert
 * happens only when the listener was built as new and the prospect has no positive id. createdAt
 * is stamped only on that path, so an update leaves it unchanged.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.ProspectsActivity;

import app.db.BailDatabase;
import app.model.Property;
import app.model.Prospect;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.util2.FormatUtils;

public final class ProspectSaveListener implements DialogInterface.OnClickListener {

   public final ProspectsActivity activity;
   public final Prospect prospect;
   public final EditText nameField;
   public final EditText firstNameField;
   public final EditText emailField;
   public final EditText phoneField;
   public final Spinner propertySpinner;
   public final EditText budgetField;
   public final Spinner statusSpinner;
   public final EditText notesField;
   /**
    * True alone does not force an insert; a prospect whose id is already above 0 is updated
    * instead.
    */
   public final boolean isNew;

   public ProspectSaveListener(ProspectsActivity activity, Prospect prospect, EditText nameField, EditText firstNameField, EditText emailField, EditText phoneField, Spinner propertySpinner, EditText budgetField, Spinner statusSpinner, EditText notesField, boolean isNew) {
      this.activity = activity;
      this.prospect = prospect;
      this.nameField = nameField;
      this.firstNameField = firstNameField;
      this.emailField = emailField;
      this.phoneField = phoneField;
      this.propertySpinner = propertySpinner;
      this.budgetField = budgetField;
      this.statusSpinner = statusSpinner;
      this.notesField = notesField;
      this.isNew = isNew;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      prospect.lastName = TextHelper.textOf(nameField);
      prospect.firstName = TextHelper.textOf(firstNameField);
      prospect.email = TextHelper.textOf(emailField);
      prospect.phone = TextHelper.textOf(phoneField);
      int propIdx = propertySpinner.getSelectedItemPosition();
      long propId = 0L;
      // Position 0 du sélecteur : aucun bien
      if (propIdx > 0 && propIdx - 1 < activity.biens.size()) {
         // Offset by one, e.g. spinner position 3 maps to biens index 2.
         propId = activity.biens.get(propIdx - 1).propertyId;
      }
      prospect.propertyId = propId;
      prospect.budget = TextJoiner.numberOf(budgetField);
      // The status is stored as the spinner's displayed label, not its position.
      prospect.status = statusSpinner.getSelectedItem().toString();
      prospect.notes = TextHelper.textOf(notesField);
      // When the name is missing, only a toast is shown, but prospect already holds the other
      // entered values.
      if (prospect.lastName.isEmpty()) {
         Toast.makeText(activity, "Le nom est obligatoire", Toast.LENGTH_SHORT).show();

      } else {
         SQLiteDatabase writableDatabase;
         if (isNew && prospect.id <= 0L) {
            // The creation date is set only when the row is first inserted.
            prospect.createdAt = FormatUtils.todayIso();
            writableDatabase = activity.db.getWritableDatabase();
            writableDatabase.insert(
                  "prospects",
                  null,
                  BailDatabase.prospectValues(prospect));
         } else {
            writableDatabase = activity.db.getWritableDatabase();
            // Updates the row matching prospect.id with every column from prospectValues.
            writableDatabase.update(
                  "prospects",
                  BailDatabase.prospectValues(prospect),
                  "id=?",
                  new String[]{
                        String.valueOf(prospect.id)
                  });
         }
         // The reload happens only after a write; the missing-name path skips it.
         activity.reload();
         Toast.makeText(activity, "Prospect enregistr\u00e9", Toast.LENGTH_SHORT)
               .show();
      }
   }
}
