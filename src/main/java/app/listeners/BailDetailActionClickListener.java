/*
 * Handles one button on the lease detail screen. Action 0 asks the activity to open an exit
 * inventory ("sortie") with an id of -1. Any other action opens the guarantor screen and passes
 * the current lease id as "bail_id".
 */
package app.listeners;

import android.view.View;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.GarantsActivity;

public final class BailDetailActionClickListener implements View.OnClickListener {

   /**
    * Only 0 is told apart; every other value opens the guarantors.
    */
   public final int action;
   public final BailDetailActivity activity;

   public BailDetailActionClickListener(BailDetailActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (action) {
         case 0: {
            activity.openEtatLieux(-1L, "sortie");
            break;
         }
         default: {
            BailDetailActivity activity = this.activity;
            android.content.Intent garantIntent = new android.content.Intent(activity, GarantsActivity.class);
            garantIntent.putExtra("bail_id", activity.lease.id);
            activity.startActivity(garantIntent);
            break;
         }
      }
   }
}
