/*
 * When the dialog is confirmed, starts EtatLieuxActivity for the lease selected in the lease
 * spinner and passes its id as "bail_id". The spinner position indexes edls directly, so the
 * spinner must list the same leases in the same order.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.elrara.bailliko.EdlListActivity;
import com.elrara.bailliko.EtatLieuxActivity;

import java.util.ArrayList;

import app.model.Lease;

public final class EdlTypeDialogListener implements DialogInterface.OnClickListener {

   public final EdlListActivity activity;
   public final ArrayList edls;
   public final Spinner bailSpinner;
   public final Spinner typeSpinner;

   public EdlTypeDialogListener(EdlListActivity activity, ArrayList edls, Spinner bailSpinner, Spinner typeSpinner) {
      this.activity = activity;
      this.edls = edls;
      this.bailSpinner = bailSpinner;
      this.typeSpinner = typeSpinner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Lease selectedLease = (Lease) edls.get(bailSpinner.getSelectedItemPosition());
      android.content.Intent edlInputintent = new android.content.Intent(activity,
            EtatLieuxActivity.class);
      edlInputintent.putExtra("bail_id", selectedLease.id);
      edlInputintent.putExtra("type",
            typeSpinner.getSelectedItemPosition() == 0 ? "entree" : "sortie");
      activity.startActivity(edlInputintent);
   }
}
