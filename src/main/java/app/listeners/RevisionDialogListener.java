package app.listeners;

import app.model.Lease;

/**
 * Either opens the rent revision screen for the lease or skips the revision until the next cycle.
 */
public final class RevisionDialogListener implements android.content.DialogInterface.OnClickListener {
  public final com.elrara.bailliko.MainActivity activity;
  public final Lease lease;
  public final android.content.SharedPreferences prefs;
  public final int year;
  public RevisionDialogListener(com.elrara.bailliko.MainActivity a, Lease bail, android.content.SharedPreferences prefs, int annee) {
    this.activity = a;
    this.lease = bail;
    this.prefs = prefs;
    this.year = annee;
  }
  @Override
  public final void onClick(android.content.DialogInterface dialog, int which) {
    int idx = com.elrara.bailliko.MainActivity.DEFAULT_FLAG;
    com.elrara.bailliko.MainActivity act = this.activity;
    Lease lease = this.lease;
    // The first button (0) opens the revision screen. Any other value records the skip.
    if (which == 0) {
      android.content.Intent it = new android.content.Intent(act, com.elrara.bailliko.IrlActivity.class);
      // The lease id is passed as the bail id and is also the id used in the skip key.
      it.putExtra("bail_id", lease.id);
      act.startActivity(it);
    } else {
      android.content.SharedPreferences prefs = this.prefs;
      android.content.SharedPreferences.Editor ed = prefs.edit();
      long id = this.lease.id;
      int ad = this.year;
      // One flag per lease and year, so the skip lapses once a different year is checked.
      String key = "rev_skip_" + id + "_" + ad;
      android.content.SharedPreferences.Editor put = ed.putBoolean(key, true);
      // apply updates the in-memory preferences at once, so the dashboard refresh below already
      // sees the flag.
      put.apply();
      java.lang.String msg = "Révision ignorée jusqu'au prochain cycle";
      android.widget.Toast.makeText(act, msg, android.widget.Toast.LENGTH_SHORT).show();
      act.refreshDashboard();
    }
  }
}
