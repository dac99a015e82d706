/*
 * When its checkbox changes, passes the contract's current damageNote and this listener's fixed
 * value to ContratBailActivity.toggleItem and stores the result back as the note. The checked
 * argument is not read.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

import app.model.LeaseDetails;

public final class ContratBailConfirmListener
      implements ContratBailActivity.BooleanCallback {

   public final ContratBailActivity activity;
   public final String value;

   public ContratBailConfirmListener(
         ContratBailActivity activity, String value) {
      this.activity = activity;
      this.value = value;
   }

   @Override
   public final void onToggled(boolean checked) {
      final LeaseDetails contratData = activity.contractData;
      String value = this.value;
      String existing = contratData.damageNote;
      contratData.damageNote = ContratBailActivity.toggleItem(existing, value);
   }
}
