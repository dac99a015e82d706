/*
 * Saves a rent deposit from the edit dialog. The entered values are written into the deposit
 * record, missing retentions and refund are filled in, and then the refund is checked against the
 * paid amount minus the retentions. On a match the record is inserted or updated and the screen
 * refreshed. On a mismatch a warning dialog lets the user save anyway or go back and correct it.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.model.RentPayment;
import app.util2.FormatUtils;
import com.elrara.bailliko.BailDetailActivity;

/**
 * OnClickListener for the new/edit deposit guarantee positive button.
 */
public final class CautionSaveClickListener implements DialogInterface.OnClickListener {

    public final BailDetailActivity activity;
    public final RentPayment deposit;

    public final EditText depositField;
    public final EditText retentionField;
    public final EditText refundField;
    public final EditText reasonField;

    public final EditText noteField;
    public final EditText dateField;
    public final EditText extraField;

    /**
     * True updates an existing deposit row, false inserts a new one; also passed on to the confirm
     * listener.
     */
    public final boolean updateExisting;

    public CautionSaveClickListener(BailDetailActivity activity, RentPayment deposit, EditText depositField,
                                    EditText retentionField,
                                    EditText refundField, EditText reasonField,
                                    EditText noteField, EditText dateField,
                                    EditText extraField, boolean updateExisting) {
        this.activity = activity;
        this.deposit = deposit;
        this.depositField = depositField;
        this.retentionField = retentionField;
        this.refundField = refundField;
        this.reasonField = reasonField;
        this.noteField = noteField;
        this.dateField = dateField;
        this.extraField = extraField;
        this.updateExisting = updateExisting;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // The deposit object is changed in place, so the filled-in values stay on it even when the
        // user picks "Corriger".
        RentPayment caution = deposit;
        BailDetailActivity.fillPaymentRecord(caution, depositField, retentionField, refundField, reasonField, noteField, dateField, extraField);
        // No retention entered: derive it from the reason text.
        if (caution.deductions <= 0.0) {
            // Example: retentions 0 and a reason whose parsed amount is 150 gives retentions of
            // 150, with a toast showing that amount.
            double solde = BailDetailActivity.parseEuros(caution.reason);
            if (solde > 0.0) { caution.deductions = solde; Toast.makeText(activity, "Retenues calculées depuis le motif : ".concat(FormatUtils.formatEuro(solde)), Toast.LENGTH_LONG).show(); }
        }
        // No refund entered: derive it from the paid amount minus the retentions.
        if (caution.refundedAmount <= 0.0 && caution.initialAmount > 0.0) {
            // Example: paid 800 and retentions 150 gives a refund of 650; retentions of 900 would
            // give -100, which is clamped to 0.
            caution.refundedAmount = Math.max(0.0, caution.initialAmount - caution.deductions);
        }
        double expected = caution.initialAmount - caution.deductions;
        // Warn if the refund doesn't match the paid amount minus the retentions
        if (Math.abs(caution.refundedAmount - expected) > 0.005) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("\u26a0 Incoh\u00e9rence");
            StringBuilder message = new StringBuilder("Vers\u00e9 \u2212 retenues = ");
            FormatUtils.appendEuro(expected, message, " mais restitu\u00e9 saisi = ");
            // "Enregistrer" hands the same record and flag to BailDetailConfirmListener to finish
            // the save; "Corriger" has no listener, so it only closes the warning.
            builder.setMessage(message.append(FormatUtils.formatEuro(caution.refundedAmount))
                            .append(".\n\nEnregistrer quand m\u00eame ?").toString())
                    .setPositiveButton("Enregistrer", new BailDetailConfirmListener(activity, updateExisting, caution))
                    .setNegativeButton("Corriger", null).show();
            // Stops here so nothing is written until the user confirms in the warning.
            return;
        }
        if (updateExisting) activity.database.updateDepotGarantie(caution);
        else    activity.database.insertDepotGarantie(caution);
        // The deposit text is refreshed only after the database write, so it shows the saved
        // values.
        activity.updateDepotText();
        Toast.makeText(activity, "Caution enregistr\u00e9e", Toast.LENGTH_SHORT).show();
    }
}
