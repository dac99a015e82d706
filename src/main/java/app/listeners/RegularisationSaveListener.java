/*
 * Saves the regularisation dialog. It reads the lease chosen in the spinner, the year, provisions,
 * actual charges, date and notes into the MeterReading, and rejects years below 2000. When
 * creating, it refuses a second regularisation for the same lease and year. It then updates the
 * row by id or inserts a new one, reloads the activity's list, and reports the resulting balance
 * in a toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.MeterReading;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.util2.FormatUtils;
import com.elrara.bailliko.RegularisationsActivity;

public final class RegularisationSaveListener implements DialogInterface.OnClickListener {
   public final RegularisationsActivity activity;
   public final MeterReading regularisation;
   public final Spinner bailSpinner;
   public final EditText yearField;
   public final EditText provisionsField;
   public final EditText paidField;
   public final EditText notesField;
   public final EditText extraField;
   public final boolean editing;

   public RegularisationSaveListener(RegularisationsActivity activity, MeterReading regularisation, Spinner bailSpinner, EditText yearField, EditText provisionsField, EditText paidField, EditText notesField, EditText extraField, boolean editing) {
      this.activity = activity;
      this.regularisation = regularisation;
      this.bailSpinner = bailSpinner;
      this.yearField = yearField;
      this.provisionsField = provisionsField;
      this.paidField = paidField;
      this.notesField = notesField;
      this.extraField = extraField;
      this.editing = editing;
   }

   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      RegularisationsActivity activity = this.activity;
      // The spinner position must index `leases` in the same order. The lease id is used
      // as bail_id below.
      long leaseId = activity.leases.get(bailSpinner.getSelectedItemPosition()).id;
      regularisation.leaseId = leaseId;
      // All fields are copied before validation, so a rejected save still leaves the typed values
      // on `regularisation`.
      regularisation.year = FormatUtils.parseIntSafe(yearField.getText().toString());
      regularisation.provisions = TextJoiner.numberOf(provisionsField);
      regularisation.actualCharges = TextJoiner.numberOf(paidField);
      regularisation.date = app.text.TextFormats.isoDate(notesField);
      regularisation.notes = TextHelper.textOf(extraField);
      long exitDate = regularisation.year;
      // Any year below 2000 is refused before any database access. For example, 1999 shows "Année
      // invalide" and nothing is written.
      if (exitDate < 2000L) {
         Toast.makeText(activity, "Année invalide", Toast.LENGTH_SHORT).show();
         return;
      }
      if (!editing) {
         // Only one regularisation per lease and year
         SQLiteOpenHelper helper = activity.db;
         SQLiteDatabase readableDatabase = helper.getReadableDatabase();
         String[] selectionArgs = {String.valueOf(regularisation.leaseId), String.valueOf(regularisation.year)};
         // Columns bail_id and annee are matched against `leaseId` and `year` as set above.
         Cursor cursor = readableDatabase.query("regularisations", null, "bail_id=? AND annee=?", selectionArgs, null, null, null);
         // Only the first matching row is checked. The cursor is closed before either return path
         // continues.
         MeterReading existing = cursor.moveToFirst() ? BailDatabase.regularisationFromCursor(cursor) : null;
         cursor.close();
         if (existing != null) {
            Toast.makeText(activity, "Une régularisation existe déjà pour ce bail et cette année", Toast.LENGTH_LONG).show();
            return;
         }
      }
      // An edit skips the duplicate check above and writes straight to the row with this id.
      if (editing) {
         // When editing, the row is found by its id.
         activity.db.getWritableDatabase().update("regularisations", BailDatabase.regularisationValues(regularisation), "id=?", new String[]{String.valueOf(regularisation.id)});
      } else {
         activity.db.getWritableDatabase().insert("regularisations", null, BailDatabase.regularisationValues(regularisation));
      }
      // The list is reloaded before the balance toast so the screen already shows the saved row.
      activity.loadRegularisations();
      double balance = regularisation.getBalance();
      // A positive balance is an overpayment to refund and a negative one is owed by the tenant.
      // Anything within ±0.005 counts as balanced. For example, a balance of -12.5 reports a
      // complement of 12.5 owed.
      String message = balance > 0.005 ? "Trop-perçu de " + FormatUtils.formatEuro(balance) + " à rembourser" : balance < -0.005 ? "Complément de " + FormatUtils.formatEuro(-balance) + " dû par le locataire" : "Provisions équilibrées";
      Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
   }
}
