/*
 * Shows a tenant's document folder and lets the user add, edit and attach files to documents. A
 * tenant spinner drives refreshDocuments, which loads that tenant's records from BailDatabase and
 * groups them by category, with a null or empty category counted as "Autre". One list adapter then
 * shows either the category folders or the documents of selectedCategory, and the summary text and
 * reminder button show the state of the home insurance document. showDocumentDialog resets
 * selectedFilePath and fileNameView, which onActivityResult later fills from a photo, scan or
 * picked file, so results update whichever dialog is open. Photos and scans also go through text
 * recognition in analyzeDocument.
 */
package com.elrara.bailliko;

import app.model.DocumentRecord;
import app.model.Tenant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.db.BailDatabase;

import app.util2.ImageDecoder;
import app.util2.ThemeHelper;
import app.util2.FormatUtils;
import app.util2.BitmapLoader;

import app.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener4;
import app.listeners.DocumentNumberComparator;
import app.listeners.LocataireClickListener;
import app.listeners.ListItemClickListener;
import app.listeners.DocumentSaveListener2;
import app.listeners.DocumentScanCallback;
import app.listeners.ScreenActionClickListener;
import app.listeners.ViewActionClickListener;

public class DocumentsLocataireActivity extends BaseActivity {

    public BailDatabase database;
    /**
     * Kept in the same order as the spinner entries, so a spinner position is used directly as an
     * index into this list.
     */
    public ArrayList<Tenant> tenants;
    public Spinner tenantSpinner;
    public TextView summaryView;
    public ArrayList<DocumentRecord> documents;

    /**
     * Distinct category names of the current documents, sorted, shown as folders while
     * selectedCategory is null.
     */
    public ArrayList<String> categories;

    /**
     * Documents whose normalised category equals selectedCategory; left empty while no category is
     * selected.
     */
    public ArrayList<DocumentRecord> filteredDocuments;

    /**
     * Null means folder view, and any other value means the document view of that category; the
     * adapter, summary and back button all switch on it.
     */
    public String selectedCategory = null;
    public BaseAdapter adapter;
    /**
     * Checked when PHOTO_REQUEST returns, and a missing or zero-length file there is treated as a
     * cancelled photo.
     */
    public File photoFile;

    /**
     * Attachment chosen while the current dialog is open; set by analyzeDocument or by a picked
     * file, and cleared each time a dialog opens.
     */
    public String selectedFilePath;
    /**
     * Request codes told apart in onActivityResult: photo and scan results are analysed for text,
     * while a picked file is only attached.
     */
    static final int PHOTO_REQUEST = 202;
    static final int SCAN_REQUEST = 203;
    static final int PICK_REQUEST = 201;
    /**
     * File label of the most recently opened dialog; results check it for null because it is unset
     * until a dialog has been shown.
     */
    public TextView fileNameView;

    public Spinner dialogCategorySpinner;

    public Button reminderButton;

    /**
     * Choices of the dialog's category spinner; an edited document whose category is not listed
     * leaves the spinner on its first entry.
     */
    public static final String[] CATEGORIES = {"Assurance habitation","Pièce d'identité","Justificatif de revenus","Fiche de paie","Contrat de travail","Avis d'imposition","RIB","Autre"};

    /**
     * Uses a "Bailliko" subfolder of the app's external documents directory, creating it on demand
     * before returning it.
     */
    public static File getDocumentsFolder(Context c) {
        File dir = new File(c.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Bailliko");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    // Sort rank of a document category; unknown categories come last.
    public static int getCategoryRank(String category) {
        // Position in this array is the rank, so "Quittance" gives 0 and "RIB" gives 14; a name
        // not found, such as "Loyer", gives 1000. The loop bound of 16 equals the array length.
        String[] order = {"Quittance", "Relance", "Révision IRL", "Décompte de charges",
                "Reçu de dépôt", "Attestation", "Restitution dépôt",
                "Réclamation dépôt", "Assurance habitation", "Pièce d'identité",
                "Justificatif de revenus", "Fiche de paie", "Contrat de travail", "Avis d'imposition", "RIB", "Autre"};
        for (int i = 0; i < 16; i++) if (order[i].equals(category)) return i;
        return 1000;
    }

    // Deletes the files and database rows of every document of the given tenant.
    public static void deleteAllDocuments(BailDatabase database, long locataireId) {
        ArrayList<DocumentRecord> docs = database.listDocumentsLocataire(locataireId);
        for (DocumentRecord d : docs) {
            // A file that cannot be deleted is skipped so the remaining files and the rows are
            // still removed.
            try {
                new File(d.filePath).delete();
            } catch (Exception ignored) {}
        }
        // All rows of the tenant are removed in one delete, after the files have been handled.
        database.getWritableDatabase().delete("documents_locataire", "locataire_id=?", new String[]{String.valueOf(locataireId)});
    }

    /**
     * Called for both camera photos and copied scans once they exist on disk.
     */
    public final void analyzeDocument(File file) {
        // The file is recorded as the dialog's attachment before the text is read, and the
        // reader reports back through DocumentScanCallback.
        selectedFilePath = file.getAbsolutePath();
        if (fileNameView != null) fileNameView.setText(file.getName());
        Toast.makeText(this, "Analyse du document…", Toast.LENGTH_SHORT).show();
        ImageDecoder.recognizeText(file, new DocumentScanCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_documents_locataire);
        setTitle("Dossier du locataire");
        database = new BailDatabase(this);
        tenants = database.listLocataires();
        tenantSpinner = findViewById(R.id.spLoc);
        summaryView = findViewById(R.id.tvResume);
        ArrayList<String> names = new ArrayList<String>();
        // Archived tenants stay selectable but are marked in their label.
        for (Tenant t : tenants) names.add(t.getDisplayName() + (t.isArchived() ? " (archivé)" : ""));
        tenantSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // Without the extra the value is -1, so no tenant is preselected unless one has that id.
        long preselect = getIntent().getLongExtra("locataire_id", -1);
        for (int i = 0; i < tenants.size(); i++) if (tenants.get(i).id == preselect) tenantSpinner.setSelection(i);
        tenantSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                // Switching tenant always returns to folder view, since the old category may not
                // exist for the new tenant.
                selectedCategory = null;
                refreshDocuments();
            }
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            // Count and items come from categories in folder view and from filteredDocuments
            // otherwise; a null list counts as zero rows.
            public int getCount() { return selectedCategory == null ? (categories == null ? 0 : categories.size()) : (filteredDocuments == null ? 0 : filteredDocuments.size()); }
            public Object getItem(int i) { return selectedCategory == null ? categories.get(i) : filteredDocuments.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View v, ViewGroup parent) {
                if (v == null) {
                    v = LayoutInflater.from(DocumentsLocataireActivity.this).inflate(R.layout.item_document, parent, false);
                }
                if (selectedCategory == null) {
                    String cat = categories.get(i);
                    int n = 0;
                    // Counts the category's documents on every bind, using the same null or empty
                    // to "Autre" rule as refreshDocuments so that each folder's count matches its
                    // contents.
                    for (DocumentRecord d : documents) if (cat.equals(d.category == null || d.category.isEmpty() ? "Autre" : d.category)) n++;
                    ((TextView) v.findViewById(R.id.tvTitre)).setText("📁 " + cat);
                    ((TextView) v.findViewById(R.id.tvSousTitre)).setText(n + " document(s)");
                } else {
                    DocumentRecord d = filteredDocuments.get(i);
                    ((TextView) v.findViewById(R.id.tvTitre)).setText(d.title);
                    String sub = d.category + "  •  Ajouté le " + FormatUtils.toFrenchDate(d.addedDate);
                    if (!d.expiryDate.isEmpty()) {
                        // Example: with an expiry date ten days ahead the line reads "J-10", on
                        // the expiry day "J-0", and one day after it the expired line is shown.
                        int days = FormatUtils.daysBetween(FormatUtils.todayIso(), d.expiryDate);
                        sub += "\n" + (days < 0 ? "⛔ EXPIRÉ depuis le " + FormatUtils.toFrenchDate(d.expiryDate) : "⏳ Expire le " + FormatUtils.toFrenchDate(d.expiryDate) + " (J-" + days + ")");
                    }
                    ((TextView) v.findViewById(R.id.tvSousTitre)).setText(sub);
                }
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickListener(1, this));
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showDocumentDialog(null); } });
        findViewById(R.id.btnEdl).setOnClickListener(new ActionClickListener4(4, this));
        reminderButton = findViewById(R.id.btnRelanceAssurance);
        reminderButton.setOnClickListener(new ScreenActionClickListener(5, this));
        // Runs only after adapter and reminderButton are assigned, because refreshDocuments uses
        // both.
        refreshDocuments();
    }

    public final Tenant getSelectedTenant() {
        int pos = tenantSpinner.getSelectedItemPosition();
        // Null when nothing is selected (negative position) or the position is beyond the tenant
        // list.
        return pos < 0 || pos >= tenants.size() ? null : tenants.get(pos);
    }

    public final void refreshDocuments() {
        // Reloads tenants on each refresh, but the spinner keeps the names it was given in
        // onCreate.
        tenants = database.listLocataires();
        Tenant t = getSelectedTenant();
        documents = t == null ? new ArrayList<DocumentRecord>() : database.listDocumentsLocataire(t.id);
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        // LinkedHashSet removes duplicate categories while keeping first-seen order before the
        // sort.
        for (DocumentRecord d : documents) set.add((d.category == null || d.category.isEmpty()) ? "Autre" : d.category);
        categories = new ArrayList<String>(set);
        java.util.Collections.sort(categories, new DocumentNumberComparator());
        // If the open category no longer has any documents, for instance after its last one was
        // removed, the view falls back to folders.
        if (selectedCategory != null && !set.contains(selectedCategory)) selectedCategory = null;
        filteredDocuments = new ArrayList<DocumentRecord>();
        if (selectedCategory != null) {
            for (DocumentRecord d : documents) {
                String cat = (d.category == null || d.category.isEmpty()) ? "Autre" : d.category;
                if (selectedCategory.equals(cat)) filteredDocuments.add(d);
            }
        }
        // The adapter reads the fields assigned above, so it is notified only after all of them
        // are rebuilt.
        adapter.notifyDataSetChanged();
        String text = selectedCategory == null ? documents.size() + " document(s) — " + categories.size() + " dossier(s)" : "📁 " + selectedCategory + " — " + filteredDocuments.size() + " document(s)";

        if (t == null) {
            reminderButton.setVisibility(View.GONE);
        } else {
            DocumentRecord ins = database.findAssuranceHabitation(t.id);
            // A missing insurance record, or one without an expiry date, is reported as missing
            // and the button offers to request it.
            if (ins == null || ins.expiryDate.isEmpty()) {
                text += "\n⚠ Attestation d'assurance manquante";
                reminderButton.setVisibility(View.VISIBLE);
                reminderButton.setText("✉️ Réclamer l'attestation d'assurance");
            } else {
                int days = FormatUtils.daysBetween(FormatUtils.todayIso(), ins.expiryDate);
                // Thresholds: a negative day count means expired, 0 to 15 days shows the
                // countdown, for example "J-15", and 16 days or more hides the button.
                if (days < 0) {
                    text += "\n⛔ Assurance expirée depuis le " + FormatUtils.toFrenchDate(ins.expiryDate);
                    reminderButton.setVisibility(View.VISIBLE);
                    reminderButton.setText("✉️ Réclamer la nouvelle attestation (expirée)");
                } else if (days <= 15) {
                    text += "\n⏳ Assurance expire le " + FormatUtils.toFrenchDate(ins.expiryDate) + " (J-" + days + ")";
                    reminderButton.setVisibility(View.VISIBLE);
                    reminderButton.setText("✉️ Relancer avant expiration (J-" + days + ")");
                } else reminderButton.setVisibility(View.GONE);
            }
        }
        summaryView.setText(text);
    }

    public EditText dialogExpirationField;

    public final void showDocumentDialog(final DocumentRecord existing) {
        // Documents always belong to a tenant, so without a selected tenant no dialog opens.
        final Tenant t = getSelectedTenant();
        if (t == null) {
            Toast.makeText(this, "Créez d'abord un locataire", Toast.LENGTH_SHORT).show();
            return;
        }
        // When editing, the existing record object itself is passed to the save listener, which
        // receives the dialog fields.
        final DocumentRecord d = existing == null ? new DocumentRecord() : existing;
        final boolean isNew = existing == null;
        // Each dialog starts without a newly chosen attachment, so a file chosen in an earlier
        // dialog is not carried over.
        selectedFilePath = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        View dv = inflater.inflate(R.layout.dialog_document_locataire, null);
        Spinner spCat = dv.findViewById(R.id.spCategorie);
        EditText etTitre = dv.findViewById(R.id.etTitre);
        fileNameView = dv.findViewById(R.id.tvFichier);
        Button btnFichier = dv.findViewById(R.id.btnFichier);
        dialogExpirationField = dv.findViewById(R.id.etExpiration);
        EditText etNotes = dv.findViewById(R.id.etNotes);
        spCat.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CATEGORIES));
        if (!isNew) {
            for (int i = 0; i < CATEGORIES.length; i++) if (CATEGORIES[i].equals(d.category)) spCat.setSelection(i);
            etTitre.setText(d.title);
            // An empty path shows "Aucun fichier" instead of a file name.
            fileNameView.setText(d.filePath.isEmpty() ? "Aucun fichier" : new File(d.filePath).getName());
            // The stored expiry date is displayed in French format in the field.
            dialogExpirationField.setText(FormatUtils.toFrenchDate(d.expiryDate));
            etNotes.setText(d.notes);
        } else
            fileNameView.setText("Aucun fichier");
        btnFichier.setOnClickListener(new ActionClickListener(3, this));
        // Kept in a field so handlers outside this method can read the open dialog's category.
        dialogCategorySpinner = spCat;
        dv.findViewById(R.id.btnScannerDoc).setOnClickListener(new ViewActionClickListener(7, this));
        dialogExpirationField.setOnClickListener(new LocataireClickListener(this, dialogExpirationField, 0));
        // "Annuler" has no listener and only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(isNew ? "Nouveau document" : "Modifier")
                .setView(dv)
                .setPositiveButton("Enregistrer", new DocumentSaveListener2(this, d, t, spCat, etTitre, dialogExpirationField, etNotes, isNew))
                .setNegativeButton("Annuler", null).show();
    }

    @Override
    public final void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        if ((code == PHOTO_REQUEST || code == SCAN_REQUEST) && result == RESULT_OK) {
            try {
                if (code == PHOTO_REQUEST) {
                    // The camera can report success without writing the file, so an absent or
                    // empty file is treated as a cancelled photo.
                    if (photoFile == null || !photoFile.exists() || photoFile.length() <= 0) {
                        Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    analyzeDocument(photoFile);
                } else if (code == SCAN_REQUEST && data != null && data.getData() != null) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    // The scanned image is copied into the documents folder under a timestamped
                    // name, so the attachment does not depend on the source URI staying readable.
                    File out = new File(getDocumentsFolder(this), "SCAN_" + System.currentTimeMillis() + ".jpg");
                    boolean ok = in != null && BitmapLoader.copyStream(out, in);
                    // The stream is closed after the copy; an exception from the copy goes to the
                    // catch below and is shown as an error.
                    if (in != null) in.close();
                    if (!ok) {
                        Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    analyzeDocument(out);
                }
            } catch (Exception e) {
                Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (code == PICK_REQUEST && result == RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                String mimeType = getContentResolver().getType(uri);
                // The extension comes from the MIME type, for example "application/pdf" gives pdf
                // and "image/png" gives png, while a null or unrecognised type gives dat.
                String extension = "dat";
                if (mimeType != null) {
                    if (mimeType.contains("pdf")) extension = "pdf";
                    else if (mimeType.contains("jpeg") || mimeType.contains("jpg")) extension = "jpg";
                    else if (mimeType.contains("png")) extension = "png";
                }
                File out = new File(getDocumentsFolder(this), "DOC_" + System.currentTimeMillis() + "." + extension);
                InputStream in = getContentResolver().openInputStream(uri);
                boolean ok = in != null && BitmapLoader.copyStream(out, in);
                if (in != null) in.close();
                if (!ok) {
                    Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A picked file is only attached to the open dialog; unlike photos and scans it is
                // not analysed for text.
                selectedFilePath = out.getAbsolutePath();
                if (fileNameView != null) fileNameView.setText(out.getName());
            } catch (Exception e) {
                Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // From a category's document list, back returns to the folder view first, and only from
        // folder view does it leave the activity.
        if (selectedCategory != null) {
            selectedCategory = null;
            refreshDocuments();
        } else
            super.onBackPressed();
    }

}
