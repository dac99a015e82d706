/*
 * Handles the confirm button of the property-document dialog. It copies into the document the
 * property id, the selected category, the title, the picked file path, the expiry date in ISO form
 * and the notes. It falls back to the category as title and refuses to save when no file is
 * attached. It then inserts a new row stamped with today's date, or updates the existing row by
 * id, and refreshes the activity's list. The picked path comes from the activity's
 * currentFilePath, which is null when no new file was chosen.
 */
package app.listeners;

import app.db.BailDatabase;
import app.model.Document2;
import app.model.Property;
import app.text.TextHelper;

/**
 * Saves a property document from the dialog fields, replacing the stored file when a new one was picked.
 */
public final class DocumentSaveListener implements android.content.DialogInterface.OnClickListener {
  public final com.elrara.bailliko.DocumentsBienActivity activity;
  public final Document2 document;
  public final Property bien;
  public final android.widget.Spinner typeSpinner;
  public final android.widget.EditText nameInput;
  public final android.widget.EditText dateInput;
  public final android.widget.EditText noteInput;
  public final boolean isNew;
  public DocumentSaveListener(com.elrara.bailliko.DocumentsBienActivity a, Document2 doc, Property bien, android.widget.Spinner typeSpinner, android.widget.EditText nom, android.widget.EditText date, android.widget.EditText note, boolean isNew) {
    this.activity = a;
    this.document = doc;
    this.bien = bien;
    this.typeSpinner = typeSpinner;
    this.nameInput = nom;
    this.dateInput = date;
    this.noteInput = note;
    this.isNew = isNew;
  }
  @Override
  public final void onClick(android.content.DialogInterface dialog, int which) {
    String[] labels = com.elrara.bailliko.DocumentsBienActivity.CATEGORIES;
    Document2 doc = this.document;
    Property bien = this.bien;
    doc.bienId = bien.propertyId;
    android.widget.Spinner spinner = this.typeSpinner;
    String typeStr = spinner.getSelectedItem().toString();
    doc.category = typeStr;
    android.widget.EditText nameEt = this.nameInput;
    String nameStr = TextHelper.textOf(nameEt);
    doc.title = nameStr;
    String pickedPath = this.activity.currentFilePath;
    // A null path means no new file was picked, so the document keeps the file it already had.
    if (pickedPath != null) {
      String oldPath = doc.filePath;
      boolean oldEmpty = oldPath.isEmpty();
      // This still holds the old path before reassignment, so the delete removes the previous
      // file. For example, with old a.pdf and picked b.pdf, a.pdf is deleted and filePath becomes
      // b.pdf.
      String newPath = doc.filePath;
      // The previously stored file is replaced by the newly picked one
      if (!oldEmpty) {
        new java.io.File(newPath).delete();
      }
      String picked = this.activity.currentFilePath;
      doc.filePath = picked;
    }
    android.widget.EditText dateEt = this.dateInput;
    String dateStr = app.text.TextFormats.isoDate(dateEt);
    doc.expiryDate = dateStr;
    android.widget.EditText noteEt = this.noteInput;
    String noteStr = TextHelper.textOf(noteEt);
    doc.notes = noteStr;
    String currentName = doc.title;
    // An empty name is replaced by the chosen category label, so the document is saved under that
    // label.
    if (currentName.isEmpty()) {
      doc.title = doc.category;
    }
    String newPath2 = doc.filePath;
    boolean newEmpty = newPath2.isEmpty();
    // Without a file nothing is written; the toast asks the user to choose one.
    if (newEmpty) {
      android.widget.Toast.makeText(this.activity, "Choisissez un fichier", android.widget.Toast.LENGTH_SHORT).show();
      return;
    }
    boolean isNew = this.isNew;
    // Only new documents get an added date. An update writes back whatever addedDate the record
    // already holds.
    if (isNew) {
      String today = app.util2.FormatUtils.todayIso();
      doc.addedDate = today;
      android.database.sqlite.SQLiteDatabase wdb = this.activity.database.getWritableDatabase();
      String table = "documents_bien";
      android.content.ContentValues values = BailDatabase.documentBienValues(doc);
      wdb.insert(table, null, values);
    } else {
      android.database.sqlite.SQLiteDatabase wdb2 = this.activity.database.getWritableDatabase();
      String table2 = "documents_bien";
      android.content.ContentValues values2 = BailDatabase.documentBienValues(doc);
      String where = "id=?";
      String[] whereArgs = new String[]{String.valueOf(doc.id)};
      wdb2.update(table2, values2, where, whereArgs);
    }
    com.elrara.bailliko.DocumentsBienActivity act = this.activity;
    // Refreshed after the write so that the list shows the saved document.
    act.refreshList();
    android.widget.Toast.makeText(act, "Document enregistré", android.widget.Toast.LENGTH_SHORT).show();
  }
}
