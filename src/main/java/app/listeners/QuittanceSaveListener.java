package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.model.RentCall;
import app.util2.FormatUtils;
import com.elrara.bailliko.LoyersActivity;
import app.text.TextHelper;
import app.text.TextJoiner;

/**
 * Met à jour les montants d'une quittance, recalcule son total et son statut
 * (payé / partiel / impayé) puis rafraîchit la liste.
 */
public final class QuittanceSaveListener implements DialogInterface.OnClickListener {
    public final LoyersActivity activity;
    public final EditText amountEdit;
    public final EditText baseEdit;
    public final RentCall quittance;
    public final EditText noteEdit;

    public QuittanceSaveListener(LoyersActivity activity, EditText amountEdit, EditText baseEdit, RentCall quittance, EditText noteEdit) {
        this.activity = activity;
        this.amountEdit = amountEdit;
        this.baseEdit = baseEdit;
        this.quittance = quittance;
        this.noteEdit = noteEdit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        double a = TextJoiner.numberOf(amountEdit);
        double purgeDelay = TextJoiner.numberOf(baseEdit);
        LoyersActivity a2 = activity;
        // The amount must be strictly positive and the second amount non-negative. Otherwise
        // nothing is saved.
        if (a <= 0.0 || purgeDelay < 0.0) {
            Toast.makeText(a2, "Montants invalides", Toast.LENGTH_SHORT).show();
            return;
        }
        RentCall q = quittance;
        q.rent = a;
        q.charges = purgeDelay;
        // Rounded to cents. For example, 650 + 50.126 gives 700.13.
        q.totalAmount = Math.round((a + purgeDelay) * 100.0) / 100.0;
        q.notes = TextHelper.textOf(noteEdit);
        // Status compares q.paidAmount, not the charges set above, against the total. The 0.005
        // tolerance lets a shortfall of under half a cent count as paid.
        double sousPayeResolution = q.paidAmount;
        if (sousPayeResolution >= q.totalAmount - 0.005) q.status = "paye";
        else if (sousPayeResolution > 0.0) q.status = "partiel";
        else {
            // In the unpaid state, the payment date and method are cleared.
            q.status = "impaye";
            q.paymentDate = "";
            q.paymentMethod = "";
        }
        a2.db.updateQuittance(q);
        a2.refreshList();
        Toast.makeText(a2, "Quittance mise à jour : ".concat(FormatUtils.formatEuro(q.totalAmount)), Toast.LENGTH_SHORT).show();
    }
}
