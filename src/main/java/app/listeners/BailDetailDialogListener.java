/*
 * When a dialog button is pressed, passes the lease, label and entry flag captured at construction
 * to IrlActivity.generateLetter. The button index is not read, so every button wired to this
 * listener produces the same letter.
 */
package app.listeners;

import android.content.DialogInterface;

import com.elrara.bailliko.IrlActivity;

import app.model.Lease;

public final class BailDetailDialogListener implements DialogInterface.OnClickListener {

   public final IrlActivity activity;
   public final  Lease bail;
   public final  String label;
   public final boolean isEntry;

   public BailDetailDialogListener(IrlActivity activity, Lease bail,  String label, boolean isEntry) {
      this.activity = activity;
      this.bail = bail;
      this.label = label;
      this.isEntry = isEntry;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.generateLetter(bail, label, isEntry);
   }
}
