/*
 * Saves a notice from its edit dialog. The activity's fillCongeRecord copies the spinners, check
 * box and note into the record and reports whether the input is acceptable. Only then is the
 * record inserted into the conges table or updated there. After the write, the activity's notice
 * button is refreshed, a toast shows the effective date in French format, and the dialog is
 * closed.
 */
package app.listeners;

import app.db.BailDatabase;
import app.model.Party;

/**
 * Validates and saves the notice being edited, then closes its dialog.
 */
public final class CongeSaveListener implements android.view.View.OnClickListener {
  public final com.elrara.bailliko.BailDetailActivity activity;
  public final Party conge;
  public final android.widget.Spinner debutSpinner;
  public final android.widget.Spinner finSpinner;
  public final android.widget.Spinner motifSpinner;
  public final android.widget.CheckBox checkBox;
  public final String[] motifLabels;
  public final String[] motifValues;
  public final android.widget.EditText noteInput;
  public final android.app.AlertDialog dialog;
  public CongeSaveListener(Party conge, android.app.AlertDialog dialog, android.widget.CheckBox cb, android.widget.EditText note, android.widget.Spinner debut, android.widget.Spinner fin, android.widget.Spinner motif, com.elrara.bailliko.BailDetailActivity a, String[] lbl, String[] val) {
    this.activity = a;
    this.conge = conge;
    this.debutSpinner = debut;
    this.finSpinner = fin;
    this.motifSpinner = motif;
    this.checkBox = cb;
    this.motifLabels = lbl;
    this.motifValues = val;
    this.noteInput = note;
    this.dialog = dialog;
  }
  @Override
  public final void onClick(android.view.View view) {
    String motifVal = this.motifValues[0];
    String note = this.noteInput.getText().toString();
    boolean ok = this.activity.fillCongeRecord(this.conge, this.debutSpinner, this.finSpinner, this.motifSpinner, this.checkBox, this.motifLabels, motifVal, note);
    // A false result leaves the database untouched and the dialog open, so the user can correct
    // the fields.
    if (!ok) return;
    Party c = this.conge;
    com.elrara.bailliko.BailDetailActivity act;
    // A zero id means the notice has not been stored yet
    if (c.id == 0) {
      // insert returns the new row id, which is kept as its id so a second save of the same
      // notice updates the row instead of inserting again.
      long newId = this.activity.database.getWritableDatabase().insert("conges", null, BailDatabase.congeValues(c));
      c.id = newId;
    } else {
      // Updates the existing row matched by the record's id, using the same column mapping as the
      // insert.
      BailDatabase bd = this.activity.database;
      android.database.sqlite.SQLiteDatabase db = bd.getWritableDatabase();
      String table = "conges";
      android.content.ContentValues values = BailDatabase.congeValues(c);
      String where = "id=?";
      String[] whereArgs = new String[]{String.valueOf(c.id)};
      db.update(table, values, where, whereArgs);
    }
    act = this.activity;
    // Called after the write so that the button reflects the notice just stored.
    act.updateCongeButton();
    String dateStr = app.util2.FormatUtils.toFrenchDate(this.conge.effectiveDate);
    String msg = "Congé enregistré (effet le " + dateStr + ")";
    android.widget.Toast.makeText(act, msg, android.widget.Toast.LENGTH_LONG).show();
    // Dismissed only on success; the early return above keeps the dialog open on rejected input.
    this.dialog.dismiss();
  }
}
