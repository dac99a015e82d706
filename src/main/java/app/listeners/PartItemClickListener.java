/*
 * Opens a confirmation dialog when a co-ownership share in the list is tapped. The tapped share is
 * looked up by its position in the shared parts list. The positive button passes that share, the
 * list, the property, the adapter and the task to an IndivisionDeleteListener. The negative button
 * only closes the dialog.
 */
package app.listeners;

import app.model.Property;
import app.model.RentRevision;

/**
 * Asks for confirmation before removing the tapped co-ownership share.
 */
public final class PartItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  public final com.elrara.bailliko.BiensActivity activity;
  public final java.util.ArrayList parts;
  public final Property bien;
  public final BiensAdapter adapter;
  public final app.util2.ImportTask task;
  public PartItemClickListener(com.elrara.bailliko.BiensActivity a, java.util.ArrayList parts, Property bien, BiensAdapter adapter, app.util2.ImportTask task) {
    this.activity = a;
    this.parts = parts;
    this.bien = bien;
    this.adapter = adapter;
    this.task = task;
  }
  @Override
  public final void onItemClick(android.widget.AdapterView parent, android.view.View view, int pos, long id) {
    String[] labels = com.elrara.bailliko.BiensActivity.TYPES;
    java.util.ArrayList parts = this.parts;
    // The position must match the list the adapter shows; otherwise a different share would be
    // offered for removal.
    Object obj = parts.get(pos);
    final RentRevision part = (RentRevision) obj;
    com.elrara.bailliko.BiensActivity act = this.activity;
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
    builder.setTitle("Retirer cette part ?");
    java.lang.String positiveLabel = "Retirer";
    builder.setPositiveButton(positiveLabel, new IndivisionDeleteListener(act, part, parts, this.bien, this.adapter, this.task));
    java.lang.String negativeLabel = "Annuler";
    builder.setNegativeButton(negativeLabel, null);
    builder.show();
  }
}
