/*
 * When the property dialog's save button is pressed, copies every widget into the Property object
 * and writes it to the database. Text is read through TextHelper.textOf, amounts through
 * TextJoiner.numberOf and the room count through FormatUtils.parseIntSafe. Edits go through the
 * repository's updateBien. New properties are inserted into the "biens" table with the values
 * built by BailDatabase.bienValues. Either way the activity list is refreshed and a toast confirms
 * the save. Nothing blocks the save: an empty name is replaced by the type label.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.BiensActivity;

import app.db.BailDatabase;
import app.model.Property;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.util2.FormatUtils;

public final class BienSaveListener implements DialogInterface.OnClickListener {

   public final BiensActivity activity;
   /**
    * The dialog's values are written straight into this object, so after a save it holds what was
    * entered, whether it was new or edited.
    */
   public final Property bien;
   public final EditText nameField;
   public final Spinner typeSpinner;
   public final EditText streetField;
   public final EditText postalCodeField;
   public final EditText cityField;
   public final EditText surfaceField;
   public final EditText roomsField;
   public final EditText rentField;
   public final EditText chargesField;
   public final EditText depositField;
   public final EditText taxIdField;
   public final EditText descriptionField;
   public final Spinner regimeSpinner;
   public final EditText sciNameField;
   public final EditText purchasePriceField;
   public final EditText marketValueField;
   public final EditText purchaseDateField;
   /**
    * True routes the save to updateBien; false inserts a new row.
    */
   public final boolean isEdit;

   public BienSaveListener(BiensActivity activity, Property bien, EditText nameField, Spinner typeSpinner, EditText streetField, EditText postalCodeField, EditText cityField, EditText surfaceField, EditText roomsField, EditText rentField, EditText chargesField, EditText depositField, EditText taxIdField, EditText descriptionField, Spinner regimeSpinner, EditText sciNameField, EditText purchasePriceField, EditText marketValueField, EditText purchaseDateField, boolean isEdit) {
      this.activity = activity;
      this.bien = bien;
      this.nameField = nameField;
      this.typeSpinner = typeSpinner;
      this.streetField = streetField;
      this.postalCodeField = postalCodeField;
      this.cityField = cityField;
      this.surfaceField = surfaceField;
      this.roomsField = roomsField;
      this.rentField = rentField;
      this.chargesField = chargesField;
      this.depositField = depositField;
      this.taxIdField = taxIdField;
      this.descriptionField = descriptionField;
      this.regimeSpinner = regimeSpinner;
      this.sciNameField = sciNameField;
      this.purchasePriceField = purchasePriceField;
      this.marketValueField = marketValueField;
      this.purchaseDateField = purchaseDateField;
      this.isEdit = isEdit;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      // Widgets are read in constructor order, so the argument order at the call site is what
      // counts.
      bien.name = TextHelper.textOf(nameField);
      // The spinner's displayed label is stored as the kind, not its position.
      bien.kind = typeSpinner.getSelectedItem().toString();
      bien.street = TextHelper.textOf(streetField);
      bien.postalCode = TextHelper.textOf(postalCodeField);
      bien.city = TextHelper.textOf(cityField);
      bien.surface = TextJoiner.numberOf(surfaceField);
      // The room count is parsed from the raw text rather than through the TextJoiner helper used
      // for the other numbers.
      bien.rooms = FormatUtils.parseIntSafe(roomsField.getText().toString());
      bien.baseRent = TextJoiner.numberOf(rentField);
      bien.baseCharges = TextJoiner.numberOf(chargesField);
      bien.deposit = TextJoiner.numberOf(depositField);
      bien.taxId = TextHelper.textOf(taxIdField);
      bien.description = TextHelper.textOf(descriptionField);
      // The spinner position indexes REGIME_VALUES directly, so the spinner entries must match that
      // array's order and length.
      bien.ownerType = BiensActivity.REGIME_VALUES[regimeSpinner.getSelectedItemPosition()];
      bien.ownerName = TextHelper.textOf(sciNameField);
      bien.purchasePrice = TextJoiner.numberOf(purchasePriceField);
      bien.marketValue = TextJoiner.numberOf(marketValueField);
      // La date choisie est conservée dans le tag du champ
      bien.purchaseDate = purchaseDateField.getTag() == null ? "" : purchaseDateField.getTag().toString();
      // A property saved without a name takes its type label instead; for example, a blank name
      // with type "Maison" is stored as "Maison".
      if (bien.name.isEmpty()) {
         bien.name = bien.kind;
      }

      SQLiteDatabase databaseWritable;
      // When isEdit is true, the repository's updateBien handles the write. Otherwise bienValues is
      // inserted directly into biens.
      if (isEdit) {
         activity.repo.updateBien(bien);

      } else{
         BailDatabase database = activity.repo;
         // The row id that insert returns is not kept, so bien is not given an id by this branch.
         databaseWritable = database.getWritableDatabase();
         String table = "biens";
         ContentValues values = BailDatabase.bienValues(bien);
         databaseWritable.insert(
                 table,
                 null,
                 values);
      }
      // The refresh runs after both the update and the insert, so the list shows the saved
      // property before the toast appears.
      activity.refresh();
      Toast.makeText(
                    activity, "Bien enregistr\u00e9", Toast.LENGTH_SHORT).show();
   }
}
