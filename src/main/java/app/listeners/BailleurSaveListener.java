/*
 * Handles the positive button of the landlord dialog. It copies six text fields into the given
 * Bailleur and requires a non-empty name. It then either updates the existing "bailleurs" row by
 * id (when editing) or inserts a new one, and reloads the activity's landlord list. Nothing is
 * written when the name is empty.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Bailleur;
import app.text.TextHelper;
import com.elrara.bailliko.BailleursActivity;

public final class BailleurSaveListener implements DialogInterface.OnClickListener {
   public final BailleursActivity activity;
   public final Bailleur bailleur;
   public final EditText nameField;
   public final EditText emailField;
   public final EditText phoneField;
   public final EditText addressField;
   public final EditText cityField;
   public final EditText noteField;
   public final boolean editing;

   /**
    * Parameter order differs from field order: the address field comes second and the email field
    * third, so callers must pass them in this order.
    */
   public BailleurSaveListener(BailleursActivity activity, Bailleur bailleur, EditText nameField, EditText addressField, EditText emailField, EditText phoneField, EditText cityField, EditText noteField, boolean editing) {
      this.activity = activity;
      this.bailleur = bailleur;
      this.nameField = nameField;
      this.emailField = emailField;
      this.phoneField = phoneField;
      this.addressField = addressField;
      this.cityField = cityField;
      this.noteField = noteField;
      this.editing = editing;
   }

   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      bailleur.name = TextHelper.textOf(nameField);
      bailleur.email = TextHelper.textOf(emailField);
      bailleur.phone = TextHelper.textOf(phoneField);
      bailleur.address = TextHelper.textOf(addressField);
      bailleur.siret = TextHelper.textOf(cityField);
      bailleur.notes = TextHelper.textOf(noteField);
      // The Bailleur has already been overwritten with the typed values at this point, so a
      // rejected save still leaves those values on the object.
      if (bailleur.name.isEmpty()) {
         Toast.makeText(activity, "Le nom est obligatoire", Toast.LENGTH_SHORT).show();
      } else {
         if (editing) {
            // The row is matched on bailleur.id, so an edited Bailleur must carry the id it was
            // loaded with.
            activity.database.getWritableDatabase().update("bailleurs", BailDatabase.bailleurValues(bailleur), "id=?", new String[]{String.valueOf(bailleur.id)});
         } else {
            activity.database.getWritableDatabase().insert("bailleurs", null, BailDatabase.bailleurValues(bailleur));
         }
         // The list is reloaded after the write so the new or changed landlord appears at once.
         activity.reloadLandlords();
         Toast.makeText(activity, "Bailleur enregistré", Toast.LENGTH_SHORT).show();
      }
   }
}
