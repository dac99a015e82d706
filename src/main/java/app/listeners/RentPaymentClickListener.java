/*
 * Marks each unpaid rent call of the given month and year that belongs to the selected property as
 * fully paid, with the chosen payment date and method, then saves each one and refreshes the list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.RentCall;

import com.elrara.bailliko.LoyersActivity;

import java.util.ArrayList;

public final class RentPaymentClickListener implements DialogInterface.OnClickListener {

    public final LoyersActivity activity;
    public final EditText amountInput;
    public final Spinner spinner;
    public final int month;
    public final int year;
    public final ArrayList rents;

    public RentPaymentClickListener(LoyersActivity activity, EditText amountInput, Spinner spinner, int month, int year, ArrayList rents) {
        this.activity = activity;
        this.amountInput = amountInput;
        this.spinner = spinner;
        this.month = month;
        this.year = year;
        this.rents = rents;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String ref = app.text.TextFormats.isoDate(amountInput);
        String mode = spinner.getSelectedItem().toString();
        LoyersActivity self = activity;
        // Calls already paid are skipped below, so a second confirmation leaves them untouched.
        ArrayList quittances = self.db.listQuittancesFiltered(month, year, "tous");
        for (Object obj : quittances) {
            RentCall q = (RentCall) obj;
            if (!q.isPaid() && self.matchesSelectedProperty(q)) {
                // The paid amount is set to the full total, so partial payments are not recorded
                // here.
                q.paidAmount = q.totalAmount;
                q.status = "paye";
                q.paymentDate = ref;
                q.paymentMethod = mode;
                self.db.updateQuittance(q);
            }
        }
        self.refreshList();
        // The count shown is the size of rents as passed in, not the number of calls updated
        // above.
        Toast.makeText(self, rents.size() + " loyer(s) encaissé(s)", Toast.LENGTH_LONG).show();
    }
}
