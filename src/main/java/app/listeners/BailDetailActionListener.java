/*
 * Handles the two buttons of the lease detail screen. The action code picked at construction
 * decides the path: 0 opens the deposit (caution) dialog, and any other value opens the lease
 * editor. For the deposit, the stored record is loaded by lease id, or a new RentPayment is built
 * when none exists. That record is then shown in an inflated form. The record, the nine form
 * fields and the existing flag are handed to a save listener and to a PDF receipt listener, which
 * are attached to the dialog buttons.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.model.Lease;
import app.model.LeaseDetails;
import app.model.RentPayment;
import app.util2.ActionClickListener;
import app.util2.FormatUtils;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.R;

public final class BailDetailActionListener implements View.OnClickListener {
    /**
     * 0 selects the deposit dialog; every other value opens BailEditActivity.
     */
    public final int action;
    public final BailDetailActivity activity;

    public BailDetailActionListener(BailDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BailDetailActivity activity = this.activity;
                // A null result means no deposit is stored for this lease. The flag set just below
                // then decides both which fields are prefilled and what the button listeners
                // receive.
                RentPayment deposit = activity.database.findDepotGarantie(activity.lease.id);
                boolean existing;
                if (deposit != null) {
                    existing = true;
                } else {
                    existing = false;
                }
                // A new deposit starts with its due date taken from the lease id and the
                // paid amount taken from the lease's deposit amount.
                if (!existing) {
                    deposit = new RentPayment();
                    Lease lease = activity.lease;
                    deposit.leaseId = lease.id;
                    deposit.initialAmount = lease.depositAmount;
                }
                // The view is inflated with no parent; the AlertDialog built at the end hosts it.
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_depot, null);
                TextView infoText = (TextView) dialogView.findViewById(R.id.tvInfo);
                EditText montantRestitueField = (EditText) dialogView.findViewById(R.id.etMontantRestitue);
                EditText retenuesField = (EditText) dialogView.findViewById(R.id.etRetenues);
                EditText motifField = (EditText) dialogView.findViewById(R.id.etMotif);
                EditText montantVerseField = (EditText) dialogView.findViewById(R.id.etMontantVerse);
                EditText dateVersementField = (EditText) dialogView.findViewById(R.id.etDateVersement);
                EditText dateField = (EditText) dialogView.findViewById(R.id.etDate);
                EditText notesField = (EditText) dialogView.findViewById(R.id.etNotes);
                // The summary line always shows the lease's deposit amount, even when the stored
                // record has a different initial amount.
                infoText.setText("Dépôt versé : ".concat(FormatUtils.formatEuro(activity.lease.depositAmount)));
                montantVerseField.setText(FormatUtils.formatAmount(deposit.initialAmount));
                                if (deposit.paymentDate.isEmpty() && !existing) {
                    // Only for a new deposit with no date: the date comes from the contract's
                    // exitNote when present, otherwise from the lease's start date.
                    LeaseDetails details = activity.database.findContrat(activity.lease.id);
                    deposit.paymentDate = details != null && !details.exitNote.isEmpty() ? details.exitNote : activity.lease.startDate;
                }
                // The payment date is shown in French form. Taps on the field are handled by
                // RowActionClickListener in mode 0, while the refund date field below uses
                // ActionClickListener in mode 1.
                dateVersementField.setText(FormatUtils.toFrenchDate(deposit.paymentDate));
                dateVersementField.setOnClickListener(new RowActionClickListener(activity, dateVersementField, 0));
                // Only an existing record fills the refund amount, deductions, reason, refund date
                // and notes. A new one leaves them blank and only pre-fills today's date as the
                // refund date.
                if (existing) {
                    montantRestitueField.setText(FormatUtils.formatAmount(deposit.refundedAmount));
                    retenuesField.setText(FormatUtils.formatAmount(deposit.deductions));
                    motifField.setText(deposit.reason);
                    dateField.setText(FormatUtils.toFrenchDate(deposit.refundDate));
                    notesField.setText(deposit.notes);
                } else {
                    dateField.setText(FormatUtils.todayFrench());
                }
                dateField.setOnClickListener(new ActionClickListener(activity, dateField, 1));
                // The save and receipt buttons receive the same record, the same field references
                // and the same existing flag, so both start from one on-screen state. "Annuler"
                // has a null listener and only closes the dialog.
                new AlertDialog.Builder(activity).setTitle("Dépôt de garantie (caution)").setView(dialogView).setPositiveButton("Enregistrer", new CautionSaveClickListener(activity, deposit, montantVerseField, dateVersementField, montantRestitueField, retenuesField, motifField, dateField, notesField, existing)).setNeutralButton("Reçu PDF", new ReceiptDialogListener(activity, deposit, montantVerseField, dateVersementField, montantRestitueField, retenuesField, motifField, dateField, notesField, existing)).setNegativeButton("Annuler", null).show();
                break;
            }
            default: {
                BailDetailActivity activity = this.activity;
                // The lease id travels under the "bail_id" extra.
                Intent intent = new Intent(activity, BailEditActivity.class);
                intent.putExtra("bail_id", activity.lease.id);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
