/*
 * Recomputes a derived value when run, in one of two modes fixed by which constructor was used.
 * Mode 0 turns the diagnostic type picked in a spinner and a base date into a validity end date,
 * writes it into a shared one-element array and shows it in a field. Mode 1 sums the charges of a
 * lease's receipts over a year, puts the total in the amount field and shows a hint built from the
 * activity's charge expenses. The untyped fields hold different objects per mode and are cast back
 * in run, so they must match the constructor that set mode.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;
import app.model.Lease;
import app.model.RentCall;
import app.util2.FormatUtils;

import com.elrara.bailliko.RegularisationsActivity;

/**
 * Met à jour la date limite de validité d'un diagnostic (mode 0) ou le total annuel
 * des charges des quittances d'un bail (mode 1).
 */
public final class RegularisationUpdater implements Runnable {
    public final int mode;
    // boolean[] (mode 0) ou RegularisationsActivity (mode 1)
    public final Object target;
    /**
     * Diagnostic type spinner in mode 0, lease spinner in mode 1.
     */
    public final Spinner spinner;
    /**
     * Output field for the end date in mode 0, year input in mode 1.
     */
    public final EditText field;
    // String[] (mode 0) ou EditText (mode 1)
    public final Object extra;
    // String[] (mode 0) ou TextView (mode 1)
    public final Object output;

    public RegularisationUpdater(RegularisationsActivity activity, Spinner leaseSpinner, EditText yearField,
            EditText amountField, TextView hintView) {
        mode = 1;
        this.target = activity;
        this.spinner = leaseSpinner;
        this.field = yearField;
        this.extra = amountField;
        this.output = hintView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    boolean[] enabled = (boolean[]) target;
                    String[] limitHolder = (String[]) extra;
                    String[] dateHolder = (String[]) output;
                    // When enabled[0] is false nothing is recomputed, and the previous limit and
                    // field text stay as they were.
                    if (enabled[0]) {
                        String type = spinner.getSelectedItem().toString();
                        // Durée de validité du diagnostic, en mois (-1 : sans limite)
                        int months;
                        if ("DPE".equals(type)) {
                            months = 120;
                        } else if ("Amiante".equals(type)) {
                            months = -1;
                        } else if ("Plomb (CREP)".equals(type)) {
                            months = 72;
                        } else if ("Électricité".equals(type)) {
                            months = 36;
                        } else if ("Gaz".equals(type)) {
                            months = 72;
                        } else if ("ERP (risques)".equals(type)) {
                            months = 6;
                        } else {
                            months = -1;
                        }
                        // A negative month count yields an empty limit; otherwise the months are
                        // added to the base date in dateHolder[0], e.g. "DPE" adds 120 months and
                        // "Électricité" 36. Types not listed fall to -1, the same as Amiante.
                        String limit = months < 0 ? "" : FormatUtils.addMonthsToDate(months, dateHolder[0]);
                        limitHolder[0] = limit;
                        // The empty string in limitHolder[0] is what the caller reads for no
                        // limit, while the field shows "(sans limite)" instead.
                        field.setText(limit.isEmpty() ? "(sans limite)" : FormatUtils.toFrenchDate(limitHolder[0]));
                    }
                    return;
                }
            default:
                {
                    RegularisationsActivity activity = (RegularisationsActivity) target;
                    EditText amountView = (EditText) extra;
                    TextView hintView = (TextView) output;
                    // The selected spinner position must index activity.leases in the same order.
                    long leaseId = activity.leases.get(spinner.getSelectedItemPosition()).id;
                    int year = FormatUtils.parseIntSafe(field.getText().toString());
                    // A year of 0 or less leaves the amount and hint views unchanged.
                    if (year > 0) {
                        BailDatabase db = activity.db;
                        double total = 0.0;
                        // Months with no receipt for this lease and year are skipped, so the total
                        // covers only the receipts that exist.
                        for (int month = 1; month <= 12; month++) {
                            RentCall q = db.findQuittanceByMonth(leaseId, month, year);
                            if (q != null) {
                                total += q.charges;
                            }
                        }
                        // Rounds to cents before formatting: a total of 123.456 becomes 12345.6,
                        // rounds to 12346 and is shown as 123.46.
                        amountView.setText(FormatUtils.formatAmount(Math.round(total * 100.0) / 100.0));
                        hintView.setText("Repère : charges de copropriété saisies en dépenses pour ce bien en "
                                + year + " = " + FormatUtils.formatEuro(activity.sumCharges(year, leaseId)));
                    }
                    return;
                }
        }
    }

    public RegularisationUpdater(boolean[] enabled, Spinner typeSpinner, String[] limitHolder, String[] dateHolder,
            EditText limitField) {
        mode = 0;
        this.target = enabled;
        this.spinner = typeSpinner;
        this.extra = limitHolder;
        this.output = dateHolder;
        this.field = limitField;
    }
}
