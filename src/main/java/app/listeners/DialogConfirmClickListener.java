/*
 * Handles the positive button of two save dialogs, and the constructor used decides which one
 * runs. The meter-reading form (action 0) copies the spinner, date and field values into a
 * UtilityBill, inserts or updates its "compteurs" row and reloads the list. The payment form
 * (action 1) adds an amount to a RentCall, sets its status to paid or partial, stores it and
 * refreshes the list. Once the call is fully paid, it also tries to generate a receipt PDF. The
 * item and value fields are typed Object, and onClick casts them back according to action.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.CompteursActivity;
import com.elrara.bailliko.LoyersActivity;

import app.model.RentCall;
import app.util2.PdfGenerator;

import app.ui.BaseActivity;

import app.text.TextHelper;
import app.text.TextJoiner;

public final class DialogConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final BaseActivity activity;
    public final android.widget.Spinner spinner;
    public final android.widget.EditText amountInput;
    public final Object item;
    /**
     * Holds a String[] for the reading form, whose first element is the reading date. For the
     * payment form it holds the note EditText.
     */
    public final Object value;
    public final android.widget.EditText dateInput;

    public DialogConfirmClickListener(com.elrara.bailliko.CompteursActivity activity, app.model.UtilityBill item, android.widget.Spinner spinner, String[] value, android.widget.EditText amountInput, android.widget.EditText dateInput) {
        this.action = 0;
        this.activity = activity;
        this.item = item;
        this.spinner = spinner;
        this.value = value;
        this.amountInput = amountInput;
        this.dateInput = dateInput;
    }

    public DialogConfirmClickListener(com.elrara.bailliko.LoyersActivity activity, android.widget.EditText amountInput, app.model.RentCall item, android.widget.EditText dateInput, android.widget.Spinner reasonSpinner, android.widget.EditText noteInput) {
        this.action = 1;
        this.activity = activity;
        this.amountInput = amountInput;
        this.item = item;
        this.dateInput = dateInput;
        this.spinner = reasonSpinner;
        this.value = noteInput;
    }

    @Override
    public void onClick(android.content.DialogInterface d, int w) {
        switch (action) {
            case 0:
                CompteursActivity a = (CompteursActivity) activity;
                app.model.UtilityBill r = (app.model.UtilityBill) item;
                String[] idR = (String[]) value;
                r.type = spinner.getSelectedItem().toString();
                r.readingDate = idR[0];
                r.indexValue = TextJoiner.numberOf(amountInput);
                // In the reading form the field passed as dateInput supplies the notes. The
                // reading date is taken from value[0] instead.
                r.notes = TextHelper.textOf(dateInput);
                // An id of 0 means a new row, and the id
                // returned by insert is written back so that later saves update it.
                if (r.id == 0)
                    r.id = a.dbHelper.getWritableDatabase().insert(
                            "compteurs", null, app.db.BailDatabase.compteurValues(r));
                else
                    a.dbHelper.getWritableDatabase().update("compteurs",
                            app.db.BailDatabase.compteurValues(r), "id=?", new String[]{String.valueOf(r.id)});
                a.loadReleves();
                Toast.makeText(a, "Relevé enregistré", Toast.LENGTH_SHORT).show();
                return;

            default:
                LoyersActivity a2 = (LoyersActivity) activity;
                app.model.RentCall q = (app.model.RentCall) item;
                android.widget.EditText eRef = (android.widget.EditText) value;
                double montant = TextJoiner.numberOf(amountInput);
                // A zero or negative amount is rejected with a toast, and nothing on the RentCall
                // is changed or saved.
                if (montant <= 0) {
                    Toast.makeText(a2, "Montant invalide", Toast.LENGTH_SHORT).show();
                    return;
                }
                q.paidAmount += montant;
                // A half-cent tolerance absorbs floating-point drift. With a total of 750.00 and
                // 500.00 already paid, a payment of 249.996 gives 749.996, which is at least
                // 749.995, so paidAmount is set to exactly 750.00 and the status becomes paye.
                // Overpayments are capped to the total the same way.
                if (q.paidAmount >= q.totalAmount - 0.005) {
                    q.paidAmount = q.totalAmount;
                    q.status = "paye";
                } else {
                    q.status = "partiel";
                }
                String dRef = app.text.TextFormats.isoDate(dateInput);
                String sType = spinner.getSelectedItem().toString();
                q.paymentDate = dRef;
                q.paymentMethod = sType;
                String mode = TextHelper.textOf(eRef);
                q.notes = mode;
                // The row is saved and the list refreshed before the PDF is attempted. A
                // generation failure therefore still leaves the payment recorded, and the catch
                // only changes which toast appears.
                a2.db.updateQuittance(q);
                a2.refreshList();
                if (q.isPaid()) {
                    try {
                        java.io.File pdf = PdfGenerator.generateQuittance(a2, a2.db, q);
                        Toast.makeText(a2, "Loyer soldé — quittance classée (" + pdf.getName() + ")", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(a2, "Loyer soldé", Toast.LENGTH_SHORT).show();
                    }
                } else Toast.makeText(a2, "Paiement partiel enregistré", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
