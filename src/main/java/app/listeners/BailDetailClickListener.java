/*
 * Handles the buttons on the lease detail screen. Kind 0 opens IrlActivity for the displayed
 * lease. Any other kind flips the lease between "actif" and "resilie", adjusts its end date to
 * match, and saves it through the activity's database. It then either asks whether to archive a
 * now-terminated lease, or shows a toast and recreates the activity so the screen redisplays the
 * new state.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.util2.FormatUtils;
import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.IrlActivity;

public final class BailDetailClickListener implements View.OnClickListener {
   public final int kind;
   public final BailDetailActivity activity;

   public BailDetailClickListener(BailDetailActivity baildetailActivity, int activityKind) {
      kind = activityKind;
      activity = baildetailActivity;
   }

   @Override
   public void onClick(View view) {
      switch (kind) {
         case 0:
            Intent intent = new Intent(activity, IrlActivity.class);
            intent.putExtra("bail_id", activity.lease.id);
            activity.startActivity(intent);
            break;
         default:
            // isActive() is evaluated before the assignment, so this flips the status relative to
            // its value at click time.
            activity.lease.status = activity.lease.isActive() ? "resilie" : "actif";
            if (!activity.lease.isActive() && activity.lease.endDate.isEmpty())
               activity.lease.endDate = FormatUtils.todayIso();
            // yyyy-MM-dd strings sort chronologically, so compareTo acts as a date comparison. A
            // reactivated lease loses an end date of today or earlier but keeps a future one.
            if (activity.lease.isActive() && !activity.lease.endDate.isEmpty())
               if (activity.lease.endDate.compareTo(FormatUtils.todayIso()) <= 0)
                  activity.lease.endDate = "";
            // The lease is saved before the dialog opens, so the status change persists whether
            // the user archives now or picks "Plus tard".
            activity.database.updateBail(activity.lease);
            // Both dialog buttons receive kind-0 listeners. In this branch the activity is not
            // recreated here.
            if (!activity.lease.isActive() && !activity.lease.isArchived())
               new AlertDialog.Builder(activity).setTitle("Bail résilié").setMessage("Archiver aussi ce bail ? Il disparaîtra des listes (son historique est conservé).").setPositiveButton("Archiver", new BailUpdateClickListener(activity, 0)).setNegativeButton("Plus tard", new DialogActionListener2(0, activity)).show();
            else {
               Toast.makeText(activity, activity.lease.isActive() ? "Bail réactivé" : "Bail résilié", Toast.LENGTH_SHORT).show();
               activity.recreate();
            }
            break;
      }
   }
}
