/*
 * When the loan dialog's save button is pressed, copies the widgets into the Invoice object and
 * checks them. It then inserts a row into "emprunts" or updates the existing one, reloads the
 * activity's loans and shows the monthly payment in a toast. The property comes from a spinner
 * whose position indexes activity.biens. Values are cleaned up before the check: the debit day is
 * clamped and an empty name gets a default. A rejected save leaves the entered values in the
 * object but writes nothing.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.EmpruntsActivity;

import app.db.BailDatabase;
import app.model.Invoice;
import app.model.Property;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.util2.FormatUtils;
import app.util2.LoanSchedule;

public final class EmpruntSaveListener implements DialogInterface.OnClickListener {

   public final EmpruntsActivity activity;
   public final Invoice loan;
   public final Spinner bailSpinner;
   public final EditText nameField;
   public final EditText amountField;
   public final EditText rateField;
   public final EditText durationField;
   public final EditText startDateField;
   public final EditText insuranceField;
   public final EditText debitDayField;
   public final EditText notesField;
   public final boolean isEdit;

   public EmpruntSaveListener(EmpruntsActivity activity, Invoice loan, Spinner bailSpinner, EditText nameField, EditText amountField, EditText rateField, EditText durationField, EditText startDateField, EditText insuranceField, EditText debitDayField, EditText notesField, boolean isEdit) {
      this.activity = activity;
      this.loan = loan;
      this.bailSpinner = bailSpinner;
      this.nameField = nameField;
      this.amountField = amountField;
      this.rateField = rateField;
      this.durationField = durationField;
      this.startDateField = startDateField;
      this.insuranceField = insuranceField;
      this.debitDayField = debitDayField;
      this.notesField = notesField;
      this.isEdit = isEdit;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      // The spinner position indexes activity.biens with no offset, so the spinner entries must
      // follow that list's order.
      long lid = activity.biens.get(bailSpinner.getSelectedItemPosition()).propertyId;
      loan.propertyId = lid;
      loan.name = TextHelper.textOf(nameField);
      loan.amount = TextJoiner.numberOf(amountField);
      loan.annualRate = TextJoiner.numberOf(rateField);
      loan.durationMonths = FormatUtils.parseIntSafe(durationField.getText().toString());
      // The start date is taken as an ISO string from the field; the check below treats an empty
      // result as missing.
      loan.startDate = app.text.TextFormats.isoDate(startDateField);
      loan.monthlyInsurance = TextJoiner.numberOf(insuranceField);
      // Jour du mois borné entre 1 et 28
      int debitDay = FormatUtils.parseIntSafe(debitDayField.getText().toString());
      // Clamps the day into 1..28; for example 0 becomes 1, 31 becomes 28 and 15 stays 15.
      loan.debitDay = Math.max(1, Math.min(28, debitDay));
      if (loan.debitDay <= 0) {
         loan.debitDay = 1;
      }
      loan.notes = TextHelper.textOf(notesField);
      // An empty name falls back to "Emprunt".
      if (loan.name.isEmpty()) {
         loan.name = "Emprunt";
      }

      // A save requires an amount above 0, a duration above 0 and a start date. Otherwise a
      // toast is shown and nothing is written.
      if (loan.amount <= 0.0 || loan.durationMonths <= 0 || loan.startDate.isEmpty()) {
         // By this point loan already holds every entered value, so the caller's object is changed
         // even when the save is refused.
         Toast.makeText(activity, "Montant, dur\u00e9e et date de d\u00e9but obligatoires",
                 Toast.LENGTH_LONG).show();
         return;
      }
      SQLiteDatabase databaseWritable;
      // When isEdit is true, the row matched by its id is updated. Otherwise a new row is
      // inserted.
      if (isEdit) {
         EmpruntsActivity empruntsActivity = activity;
         databaseWritable = empruntsActivity.db.getWritableDatabase();
         // The update matches the row by loan.id and writes every column from empruntValues.
         databaseWritable.update("emprunts", BailDatabase.empruntValues(loan), "id=?", new String[]{String.valueOf(loan.id)});

      } else {
         EmpruntsActivity empruntsActivity = activity;
         databaseWritable = empruntsActivity.db.getWritableDatabase();
         // The returned row id is not stored in loan.id.
         databaseWritable.insert("emprunts", null, BailDatabase.empruntValues(loan));
      }
      // The list is reloaded before the toast, so the saved loan is visible when the payment
      // appears.
      activity.reloadLoans();
      // The payment shown is recomputed from the amount, the rate and the duration.
      double monthly = LoanSchedule.monthlyPayment(loan.amount, loan.annualRate, loan.durationMonths);
      Toast.makeText(activity,
              "Emprunt enregistr\u00e9 (mensualit\u00e9 " + FormatUtils.formatEuro(monthly) + ")",
              Toast.LENGTH_LONG).show();
   }
}
