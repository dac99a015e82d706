/*
 * Confirms a security-deposit dialog. It either updates the existing deposit record or inserts a
 * new one, then refreshes the deposit text on the lease detail screen.
 */
package app.listeners;

import android.content.DialogInterface;

import app.model.RentPayment;
import com.elrara.bailliko.BailDetailActivity;

public final class BailDetailConfirmListener implements DialogInterface.OnClickListener {
    public final BailDetailActivity activity;
    public final boolean attach;
    public final RentPayment item;
    public BailDetailConfirmListener(BailDetailActivity activity, boolean attach, RentPayment item){
        this.activity=activity;
        this.attach=attach;
        this.item=item;
    }
    @Override
    public void onClick(DialogInterface d, int w) {
        BailDetailActivity a = activity;
        // The attach flag picks update or insert for the same RentPayment item.
        if (attach) { a.database.updateDepotGarantie(item); }
        else { a.database.insertDepotGarantie(item); }
        // Runs after the database write, so the refreshed text reflects the new deposit.
        a.updateDepotText();
    }
}
