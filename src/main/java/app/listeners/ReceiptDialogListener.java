/*
 * Saves a deposit record from the dialog fields, fills in derived amounts, stores the record and
 * produces a PDF. fillPaymentRecord first copies the fields into receipt. Deductions and
 * refundedAmount that are zero or less are then derived, and a refund that differs from initial
 * minus deductions is flagged. The record is updated or inserted depending on editing. The PDF
 * step runs last, so a generation failure still leaves the record saved.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.model.RentPayment;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import com.elrara.bailliko.BailDetailActivity;

import java.io.File;

public final class ReceiptDialogListener implements DialogInterface.OnClickListener {
    public final BailDetailActivity activity;
    public final RentPayment receipt;
    public final EditText rent;
    public final EditText charges;
    public final EditText deposit;
    public final EditText reason;
    public final EditText amountPaid;
    public final EditText advance;
    public final EditText balance;
    public final boolean editing;

    public ReceiptDialogListener(BailDetailActivity activity, RentPayment receipt, EditText rent,
                          EditText charges, EditText deposit, EditText reason,
                          EditText amountPaid, EditText advance, EditText balance, boolean editing) {
        this.activity = activity;
        this.receipt = receipt;
        this.rent = rent;
        this.charges = charges;
        this.deposit = deposit;
        this.reason = reason;
        this.amountPaid = amountPaid;
        this.advance = advance;
        this.balance = balance;
        this.editing = editing;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        BailDetailActivity.fillPaymentRecord(receipt, rent, charges, deposit, reason, amountPaid, advance, balance);
        // With no deduction entered, any positive amount parseEuros finds in the reason text
        // becomes the deduction, and a toast reports it.
        if (receipt.deductions <= 0) {
            double parsed = BailDetailActivity.parseEuros(receipt.reason);
            if (parsed > 0) {
                receipt.deductions = parsed;
                Toast.makeText(activity, "Retenues calculées depuis le motif : " + FormatUtils.formatEuro(parsed), Toast.LENGTH_LONG).show();
            }
        }
        if (receipt.refundedAmount <= 0 && receipt.initialAmount > 0) {
            // The refund defaults to initial minus deductions, floored at zero: 800 with 150
            // deducted gives 650, and 100 with 150 deducted gives 0.
            receipt.refundedAmount = Math.max(0, receipt.initialAmount - receipt.deductions);
        }

        double calculated = receipt.initialAmount - receipt.deductions;
        // A half-cent tolerance absorbs double rounding, and a mismatch only warns without
        // blocking the save. Because of the floor above, a deduction larger than the initial
        // amount always triggers it.
        if (Math.abs(receipt.refundedAmount - calculated) > 0.005) {
            Toast.makeText(activity, "⚠ Incohérence : versé − retenues = " + FormatUtils.formatEuro(calculated), Toast.LENGTH_LONG).show();
        }
        if (editing) activity.database.updateDepotGarantie(receipt);
        else receipt.id = activity.database.insertDepotGarantie(receipt);
        // Runs before the PDF step, so the displayed deposit reflects the save even if generation
        // fails.
        activity.updateDepotText();
        try {
            File pdf = PdfGenerator.generateReceipt(activity, activity.database, receipt);
            Toast.makeText(activity, "PDF généré : " + pdf.getName(), Toast.LENGTH_LONG).show();
            ShareHelper.openPdf(activity, pdf);
        } catch (Exception e) {
            Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
