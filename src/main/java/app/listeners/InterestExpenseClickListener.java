/*
 * Records a loan's interest for one year as an expense when the dialog button is pressed. The row
 * goes into "depenses" against the loan's property, with the amount and label captured at
 * construction. Its date is built from the year and the "-12-31" suffix.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Depense;
import com.elrara.bailliko.EcheancierActivity;

/**
 * The year, label and amount are fixed when the dialog is built, so the inserted expense reflects
 * the values shown at that moment.
 */
public final class InterestExpenseClickListener implements DialogInterface.OnClickListener {
    public final EcheancierActivity activity;
    public final double amount;
    public final String label;
    public final int year;

    public InterestExpenseClickListener(EcheancierActivity activity, int year, String label, double amount) {
        this.activity = activity;
        this.year = year;
        this.label = label;
        this.amount = amount;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Depense depense = new Depense();
        EcheancierActivity activity = this.activity;
        depense.bienId = activity.loan.propertyId;
        depense.date = app.text.TextFormats.withCount(year, "-12-31");
        depense.category = "Intérêts d'emprunt";
        depense.label = label;
        depense.amount = amount;
        depense.paymentMode = "Prélèvement";
        depense.notes = "Généré depuis l'échéancier";
        // Nothing checks for an existing row first, so each click inserts one more expense.
        activity.db.getWritableDatabase().insert("depenses", null, BailDatabase.depenseValues(depense));
        Toast.makeText(activity, "Intérêts ajoutés aux dépenses", Toast.LENGTH_SHORT).show();
    }
}
