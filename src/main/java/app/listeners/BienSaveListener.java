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

/**
 * Dialog handler that copies the property form into bien and writes it to the biens table.
 */
public final class BienSaveListener implements DialogInterface.OnClickListener {

   public final BiensActivity activity;
   public final Property bien;
   public final EditText nameField;
   public final Spinner typeSpinner;
   public final EditText postalField;
   public final EditText cityField;
   public final EditText surfaceField;
   public final EditText areaField;
   public final EditText roomsField;
   public final EditText chargesField;
   public final EditText depositField;
   public final EditText taxField;
   public final EditText notesField;
   public final EditText descriptionField;
   public final Spinner kindSpinner;
   public final EditText extraAddressField;
   public final EditText referenceField;
   public final EditText stateField;
   public final EditText tagView;
   public final boolean isNew;

   public BienSaveListener(BiensActivity activity, Property bien, EditText nameField, Spinner typeSpinner, EditText postalField, EditText cityField, EditText surfaceField, EditText areaField, EditText roomsField, EditText chargesField, EditText depositField, EditText taxField, EditText notesField, EditText descriptionField, Spinner kindSpinner, EditText extraAddressField, EditText referenceField, EditText stateField, EditText tagView, boolean isNew) {
      this.activity = activity;
      this.bien = bien;
      this.nameField = nameField;
      this.typeSpinner = typeSpinner;
      this.postalField = postalField;
      this.cityField = cityField;
      this.surfaceField = surfaceField;
      this.areaField = areaField;
      this.roomsField = roomsField;
      this.chargesField = chargesField;
      this.depositField = depositField;
      this.taxField = taxField;
      this.notesField = notesField;
      this.descriptionField = descriptionField;
      this.kindSpinner = kindSpinner;
      this.extraAddressField = extraAddressField;
      this.referenceField = referenceField;
      this.stateField = stateField;
      this.tagView = tagView;
      this.isNew = isNew;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      // Widgets are read in constructor order and assigned by position. For example, postalField
      // fills street and surfaceField fills zipCode, so the argument order at the call site is
      // what counts.
      bien.name = TextHelper.textOf(nameField);
      bien.kind = typeSpinner.getSelectedItem().toString();
      bien.street = TextHelper.textOf(postalField);
      bien.city = TextHelper.textOf(cityField);
      bien.zipCode = TextHelper.textOf(surfaceField);
      bien.surface = TextJoiner.numberOf(areaField);
      bien.rooms = FormatUtils.parseIntSafe(roomsField.getText().toString());
      bien.purchasePrice = TextJoiner.numberOf(chargesField);
      bien.currentValue = TextJoiner.numberOf(depositField);
      bien.loan = TextJoiner.numberOf(taxField);
      bien.building = TextHelper.textOf(notesField);
      bien.floor = TextHelper.textOf(descriptionField);
      // The spinner position indexes REGIME_VALUES directly, so the spinner entries must match that
      // array's order and length.
      bien.ownerType = BiensActivity.REGIME_VALUES[kindSpinner.getSelectedItemPosition()];
      bien.ownerName = TextHelper.textOf(extraAddressField);
      bien.monthlyRent = TextJoiner.numberOf(referenceField);
      bien.annualCharges = TextJoiner.numberOf(stateField);
      // La date choisie est conservée dans le tag du champ
      bien.notes = tagView.getTag() == null ? "" : tagView.getTag().toString();
      // An empty name falls back to the selected type label.
      if (bien.name.isEmpty()) {
         bien.name = bien.kind;
      }

      SQLiteDatabase databaseWritable;
      // When isNew is true, the repository's updateBien handles the write. Otherwise bienValues is
      // inserted directly into biens.
      if (isNew) {
         activity.repo.updateBien(bien);

      } else{
         BailDatabase database = activity.repo;
         databaseWritable = database.getWritableDatabase();
         String table = "biens";
         ContentValues values = BailDatabase.bienValues(bien);
         databaseWritable.insert(
                 table,
                 null,
                 values);
      }
      // There is no validation step: every input is written, then the list is refreshed.
      activity.refresh();
      Toast.makeText(
                    activity, "Bien enregistr\u00e9", Toast.LENGTH_SHORT).show();
   }
}
