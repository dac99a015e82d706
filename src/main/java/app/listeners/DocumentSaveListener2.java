/*
 * Saves a tenant document from the edit dialog. The spinner and text inputs are copied into the
 * DocumentRecord, the file chosen in the activity replaces the record's previous file, and the row
 * is then inserted or updated in the documents_locataire table before the activity's list is
 * refreshed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.DocumentRecord;
import app.model.Tenant;
import app.text.TextHelper;
import app.util2.FormatUtils;
import com.elrara.bailliko.DocumentsLocataireActivity;

import java.io.File;

public final class DocumentSaveListener2 implements DialogInterface.OnClickListener {
    public final DocumentsLocataireActivity activity;
    public final DocumentRecord document;
    public final Tenant lease;
    public final Spinner typeSpinner;
    public final EditText labelInput;
    public final EditText expiryInput;
    public final EditText noteInput;
    public final boolean isNew;
    public DocumentSaveListener2(DocumentsLocataireActivity activity, DocumentRecord document, Tenant lease, Spinner typeSpinner, EditText labelInput, EditText expiryInput, EditText noteInput, boolean isNew){
       this.activity=activity;
       this.document=document;
       this.lease=lease;
       this.typeSpinner=typeSpinner;
       this.labelInput=labelInput;
       this.expiryInput=expiryInput;
       this.noteInput=noteInput;
       this.isNew=isNew;
	}
	@Override
	public void onClick(DialogInterface d, int w) {
	    final String[] CATEGORIES = DocumentsLocataireActivity.CATEGORIES;
		DocumentRecord doc = document;
		// Fields are written onto the passed record itself, so the caller's object changes even
		// when the save is refused further down.
		doc.tenantId = lease.id;
		doc.category = typeSpinner.getSelectedItem().toString();
		doc.title = TextHelper.textOf(labelInput);
		// A non-null selectedFilePath means a file was picked in this session. The previously
		// attached file is deleted from disk before its path is replaced.
		if (activity.selectedFilePath != null) {
			if (!doc.filePath.isEmpty()) new File(doc.filePath).delete();
			doc.filePath = activity.selectedFilePath;
		}
		doc.expiryDate = app.text.TextFormats.isoDate(expiryInput);
		doc.notes = TextHelper.textOf(noteInput);
		// An empty label falls back to the category name, so every saved document has a title.
		if (doc.title.isEmpty()) doc.title = doc.category;
		// A file is required. Without one the method returns before any database write, leaving
		// the dialog's record unsaved.
		if (doc.filePath.isEmpty()) {
			Toast.makeText(activity, "Choisissez un fichier", Toast.LENGTH_SHORT).show();
			return;
		}
		// New records get today's ISO date as the added date and are inserted. Existing ones are
		// updated by their id.
		if (isNew) {
			doc.addedDate = FormatUtils.todayIso();
			activity.database.getWritableDatabase().insert("documents_locataire", null, BailDatabase.documentLocataireValues(doc));
		} else activity.database.getWritableDatabase().update("documents_locataire", BailDatabase.documentLocataireValues(doc), "id=?", new String[]{String.valueOf(doc.id)});
		activity.refreshDocuments();
		Toast.makeText(activity, "Document enregistré", Toast.LENGTH_SHORT).show();
   	}
}
