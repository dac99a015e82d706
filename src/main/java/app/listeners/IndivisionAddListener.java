/*
 * Adds a co-ownership share for a property from its dialog. It checks that landlords exist and
 * that the entered percentage lies above 0 and at most 100. It then sums the shares already stored
 * for the property and rejects the entry if the total would go over 100 %, apart from a tiny
 * rounding margin, reporting what remains. An accepted share is inserted into the indivision table
 * with the landlord picked in the spinner. The shared list is then reloaded from the database, the
 * adapter notified, the passed task run and the input cleared.
 */
package app.listeners;

import com.elrara.bailliko.BiensActivity;

import app.db.BailDatabase;
import app.model.Bailleur;
import app.model.Property;
import app.model.RentRevision;

/**
 * Adds a co-ownership share for the selected landlord, keeping the total at or below 100 %.
 */
public final class IndivisionAddListener implements android.view.View.OnClickListener {
  public final com.elrara.bailliko.BiensActivity activity;
  public final java.util.ArrayList bailleurs;
  public final android.widget.EditText quotePartInput;
  public final Property bien;
  public final android.widget.Spinner bailleurSpinner;
  public final java.util.ArrayList partList;
  public final BiensAdapter adapter;
  public final app.util2.ImportTask task;
  public IndivisionAddListener(com.elrara.bailliko.BiensActivity a, java.util.ArrayList parts, android.widget.EditText qp, Property bien, android.widget.Spinner spinner, java.util.ArrayList partsList, BiensAdapter adapter, app.util2.ImportTask task) {
    this.activity = a;
    this.bailleurs = parts;
    this.quotePartInput = qp;
    this.bien = bien;
    this.bailleurSpinner = spinner;
    this.partList = partsList;
    this.adapter = adapter;
    this.task = task;
  }
  @Override
  public final void onClick(android.view.View view) {
    String[] labels = com.elrara.bailliko.BiensActivity.TYPES;
    // With no landlords the spinner has nothing to pick, so the add is refused.
    if (this.bailleurs.isEmpty()) {
      android.widget.Toast.makeText(this.activity, "Créez d'abord des bailleurs (menu Bailleurs)", android.widget.Toast.LENGTH_LONG).show();
      return;
    }
    double qp = app.text.TextJoiner.numberOf(this.quotePartInput);
    // Zero, negative values and values above 100 are rejected; exactly 100 is accepted.
    if (qp <= 0.0 || qp > 100.0) {
      android.widget.Toast.makeText(this.activity, "Quote-part invalide (0-100)", android.widget.Toast.LENGTH_SHORT).show();
      return;
    }
    Property bien = this.bien;
    com.elrara.bailliko.BiensActivity act = this.activity;
    BailDatabase repo = act.repo;
    long propId = bien.propertyId;
    java.util.ArrayList rows = repo.listIndivisionByBien(propId);
    Iterable iterable = (Iterable) rows;
    // The total is summed from the database on each click, not from the displayed list.
    double sum = 0.0;
    java.util.Iterator iter = iterable.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      RentRevision part = (RentRevision) obj;
      sum += part.share;
    }
    double total = sum;
    double grandTotal = total + qp;
    // Small tolerance for rounding of the existing shares
    if (grandTotal > 100.001) {
      double d100 = 100.0;
      // Example: stored shares of 60 and 30 plus 20 entered give 110, so the toast reports a
      // remainder of 10. If stored shares already go over 100, the remainder is clamped to 0.
      double rest = d100 - total;
      double max = Math.max(0.0, rest);
      String fmt = app.util2.FormatUtils.formatAmount(max);
      String msg2 = "Total limité à 100 % (reste : " + fmt + " %)";
      android.widget.Toast.makeText(act, msg2, android.widget.Toast.LENGTH_LONG).show();
      return;
    }
    RentRevision row = new RentRevision();
    long propId2 = bien.propertyId;
    row.propertyId = propId2;
    java.util.ArrayList parts = this.bailleurs;
    android.widget.Spinner sp = this.bailleurSpinner;
    int idx = sp.getSelectedItemPosition();
    // The spinner position indexes the landlord list directly, so the spinner must show landlords
    // in the same order as this list.
    Bailleur b = (Bailleur) parts.get(idx);
    row.landlordId = b.id;
    row.share = qp;
    com.elrara.bailliko.BiensActivity act2 = this.activity;
    BailDatabase repo2 = act2.repo;
    android.content.ContentValues values = new android.content.ContentValues();
    values.put("bien_id", Long.valueOf(row.propertyId));
    values.put("bailleur_id", Long.valueOf(row.landlordId));
    values.put("quote_part", Double.valueOf(row.share));
    repo2.getWritableDatabase().insert("indivision", null, values);
    java.util.ArrayList partList = this.partList;
    // The list is refilled in place so the adapter notified below sees the fresh rows from the
    // database.
    partList.clear();
    BiensActivity act3 = this.activity;
    BailDatabase repo3 = act3.repo;
    long propId3 = bien.propertyId;
    java.util.ArrayList newParts = repo3.listIndivisionByBien(propId3);
    partList.addAll(newParts);
    this.adapter.notifyDataSetChanged();
    this.task.run();
    // Cleared only after a successful insert; a rejected entry stays in the field to be corrected.
    this.quotePartInput.setText("");
  }
}
