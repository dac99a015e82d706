/*
 * Copies the add/edit dialog's form into a prospect document, rejects it when no file is attached,
 * then inserts or updates its row in documents_prospect and refreshes the screen's summary. The
 * file path comes from the activity's currentFilePath when the user picked a new file; otherwise
 * the document keeps its existing path.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.text.TextFormats;

import com.elrara.bailliko.DocumentsProspectActivity;

import java.io.File;

import app.db.BailDatabase;
import app.model.DocumentProspect;
import app.model.Prospect;
import app.text.TextHelper;
import app.util2.FormatUtils;

/** Sauve (crée ou met à jour) un document prospect depuis le dialogue d'ajout ou d'édition. */
public final class DocumentSaveListener3 implements DialogInterface.OnClickListener {

    public final DocumentsProspectActivity activity;
    public final DocumentProspect document;
    public final Prospect choice;
    public final Spinner typeSpinner;
    public final EditText labelField;
    public final EditText noteField;
    public final EditText referenceField;
    public final boolean isNew;

    /** Mémorise le document cible, le prospect choisi et les champs du formulaire. */
    public DocumentSaveListener3(DocumentsProspectActivity activity, DocumentProspect document, Prospect choice,
                               Spinner typeSpinner, EditText labelField, EditText noteField,
                               EditText referenceField, boolean isNew) {
        this.activity = activity;
        this.document = document;
        this.choice = choice;
        this.typeSpinner = typeSpinner;
        this.labelField = labelField;
        this.noteField = noteField;
        this.referenceField = referenceField;
        this.isNew = isNew;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        document.prospectId = choice.id;
        document.category = typeSpinner.getSelectedItem().toString();
        document.label = TextHelper.textOf(labelField);
        // A newly picked file replaces the old one, and the old file is deleted from disk first.
        // document.filePath must be non-null here, with an empty string meaning no file yet.
        if (activity.currentFilePath != null) {
            if (!document.filePath.isEmpty()) new File(document.filePath).delete();
            document.filePath = activity.currentFilePath;
        }
        // noteField supplies the expiry date and referenceField the notes, whatever their names
        // suggest.
        document.expirationDate = TextFormats.isoDate(noteField);
        document.notes = TextHelper.textOf(referenceField);
        // A blank label takes the selected category text, so the stored label is not left empty.
        if (document.label.isEmpty()) {
            document.label = document.category;
        }
        // Runs after the fields are copied, so a rejected save still leaves this document object
        // changed.
        if (document.filePath.isEmpty()) {
            Toast.makeText(activity, "Choisissez un fichier", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only new documents get today's date as addedDate; updates leave addedDate as it is on
        // the object and match the row by id.
        if (isNew) {
            document.addedDate = FormatUtils.todayIso();
            activity.db.getWritableDatabase()
                    .insert("documents_prospect", null, BailDatabase.documentProspectValues(document));
        } else {
            activity.db.getWritableDatabase()
                    .update("documents_prospect", BailDatabase.documentProspectValues(document), "id=?",
                            new String[]{String.valueOf(document.id)});
        }
        activity.updateResume();
        Toast.makeText(activity, "Document enregistré", Toast.LENGTH_SHORT).show();
    }
}
