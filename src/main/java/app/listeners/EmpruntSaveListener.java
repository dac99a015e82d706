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
   public final EditText amountField;
   public final EditText rateField;
   public final EditText startDateField;
   public final EditText noteField;
   public final EditText monthsField;
   public final EditText dayField;
   public final EditText durationField;
   public final EditText labelField;
   public final boolean isNew;

   public EmpruntSaveListener(EmpruntsActivity activity, Invoice loan, Spinner bailSpinner, EditText amountField, EditText rateField, EditText startDateField, EditText noteField, EditText monthsField, EditText dayField, EditText durationField, EditText labelField, boolean isNew) {
      this.activity = activity;
      this.loan = loan;
      this.bailSpinner = bailSpinner;
      this.amountField = amountField;
      this.rateField = rateField;
      this.startDateField = startDateField;
      this.noteField = noteField;
      this.monthsField = monthsField;
      this.dayField = dayField;
      this.durationField = durationField;
      this.labelField = labelField;
      this.isNew = isNew;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      // The spinner position indexes properties directly, with no "none" slot.
      long lid = activity.biens.get(bailSpinner.getSelectedItemPosition()).propertyId;
      // The chosen property's id is kept in dueDate.
      loan.dueDate = lid;
      loan.number = TextHelper.textOf(amountField);
      loan.amountHt = TextJoiner.numberOf(rateField);
      loan.amountTtc = TextJoiner.numberOf(startDateField);
      loan.vatPercent = FormatUtils.parseIntSafe(noteField.getText().toString());
      loan.label = app.text.TextFormats.isoDate(monthsField);
      loan.discount = TextJoiner.numberOf(dayField);
      // Jour du mois borné entre 1 et 28
      int durationField = FormatUtils.parseIntSafe(this.durationField.getText().toString());
      // Examples of the clamp: 0 gives 1, 15 stays 15, 31 gives 28.
      loan.status = Math.max(1, Math.min(28, durationField));
      if (loan.status <= 0) {
         loan.status = 1;
      }
      loan.payee = TextHelper.textOf(labelField);
      // An empty number falls back to "Emprunt".
      if (loan.number.isEmpty()) {
         loan.number = "Emprunt";
      }

      // A save requires amountHt above 0, vatPercent above 0 and a non-empty label. Otherwise a
      // toast is shown and nothing is written.
      if (loan.amountHt <= 0.0 || loan.vatPercent <= 0 || loan.label.isEmpty()) {
         Toast.makeText(activity, "Montant, dur\u00e9e et date de d\u00e9but obligatoires",
                 Toast.LENGTH_LONG).show();
         return;
      }
      SQLiteDatabase databaseWritable;
      // When isNew is true, the row matched by issuedDate is updated. Otherwise a new row is
      // inserted.
      if (isNew) {
         EmpruntsActivity empruntsActivity = activity;
         databaseWritable = empruntsActivity.db.getWritableDatabase();
         databaseWritable.update("emprunts", BailDatabase.empruntValues(loan), "id=?", new String[]{String.valueOf(loan.issuedDate)});

      } else {
         EmpruntsActivity empruntsActivity = activity;
         databaseWritable = empruntsActivity.db.getWritableDatabase();
         databaseWritable.insert("emprunts", null, BailDatabase.empruntValues(loan));
      }
      activity.reloadLoans();
      // The payment shown is recomputed from amountHt, amountTtc and vatPercent, passed in that
      // order.
      double monthly = LoanSchedule.monthlyPayment(loan.amountHt, loan.amountTtc, loan.vatPercent);
      Toast.makeText(activity,
              "Emprunt enregistr\u00e9 (mensualit\u00e9 " + FormatUtils.formatEuro(monthly) + ")",
              Toast.LENGTH_LONG).show();
   }
}
