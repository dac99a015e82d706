/*
 * Lets the user list, add and edit the documents of a rental property, and flags those that have
 * expired or expire within 90 days. onCreate fills the property spinner and the list adapter.
 * Choosing a property calls refreshList, which reloads documents from BailDatabase and rebuilds
 * the summary. showDocumentDialog edits one document and stores its views in fields. File and
 * camera buttons start activities whose results arrive in onActivityResult, which sets
 * currentFilePath and fills those views. Save reads currentFilePath, so an attachment only counts
 * if its result arrives before the user saves.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.model.Document2;
import app.model.Property;
import app.util2.ImageDecoder;
import app.util2.DocumentTextParser;
import app.util2.FormatUtils;
import app.util2.BitmapLoader;
import app.util2.ThemeHelper;

import app.text.TextFormats;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.listeners.DetailItemClickHandler;
import app.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Documents du bien (diagnostics, taxe foncière, acte, copropriété, assurance PNO…)
 *  avec rappel d'expiration. Les biens archivés restent consultables. */
public class DocumentsBienActivity extends BaseActivity {

    /**
     * The stored category is the string at the chosen spinner position. Editing finds the position
     * again by exact string match, and the scan and photo handlers select entries the same way.
     * Renaming an entry therefore leaves older documents unmatched, and the spinner stays at
     * position 0.
     */
    public static final String[] CATEGORIES = {
            "Diagnostic DPE", "Diagnostic amiante", "Diagnostic plomb", "Diagnostic électricité",
            "Diagnostic gaz", "État des risques", "Taxe foncière", "Acte de propriété",
            "Règlement de copropriété", "Assurance PNO", "\uD83D\uDCF7 Photo du bien", "Autre"
    };

    public BailDatabase database;
    /**
     * refreshList reloads this list, but the spinner labels are built only once in onCreate.
     * Spinner positions line up with it only while the database keeps returning the same order.
     */
    public ArrayList<Property> properties;
    /**
     * This is null until the first refreshList, which is why the adapter's getCount checks for
     * null.
     */
    public ArrayList<Document2> documents;
    public BaseAdapter adapter;
    public Spinner propertySpinner;
    public TextView summaryView;

    // Dialogue courant
    public String currentFilePath;
    /**
     * These views belong to the dialog opened most recently and are null before any dialog is
     * shown. The result handlers check them for null before writing.
     */
    public TextView fileNameView;
    public Spinner categorySpinner;
    public EditText expiryInput;
    /**
     * The camera writes to this file through EXTRA_OUTPUT and returns no data, so onActivityResult
     * reads the photo back from here.
     */
    public File photoFile;

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);
        ThemeHelper.applyTheme(this); setContentView(R.layout.activity_documents_bien);
        setTitle("Documents du bien");

        database = new BailDatabase(this);
        properties = database.listBiens();
        propertySpinner = findViewById(R.id.spBien);
        summaryView = findViewById(R.id.tvResume);

        List<String> labels = new ArrayList<>();
        for (Property p : properties) labels.add(p.getSummary() + (p.isArchived() ? " (archivé)" : ""));
        propertySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        // The default of -1 means nothing is preselected unless a property id equals -1. The
        // spinner then stays at position 0.
        long preselect = getIntent().getLongExtra("bien_id", -1);
        for (int i = 0; i < properties.size(); i++) if (properties.get(i).propertyId == preselect) propertySpinner.setSelection(i);

        propertySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> a, View v, int pos, long id) { refreshList(); }
            @Override public void onNothingSelected(AdapterView<?> a) {}
        });

        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override public int getCount() { return documents == null ? 0 : documents.size(); }
            @Override public Object getItem(int i) { return documents.get(i); }
            @Override public long getItemId(int i) { return documents.get(i).id; }
            @Override public View getView(int i, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : LayoutInflater.from(DocumentsBienActivity.this)
                        .inflate(R.layout.item_document, parent, false);
                Document2 d = documents.get(i);
                ((TextView) view.findViewById(R.id.tvTitre)).setText(d.title);
                String sub = d.category + "  •  Ajouté le " + d.addedDate;
                if (!d.expiryDate.isEmpty()) {
                    // A negative value means the date has passed. A document expiring today gets 0
                    // and shows "J-0" rather than expired.
                    int days = FormatUtils.daysBetween(FormatUtils.todayIso(), d.expiryDate);
                    if (days < 0) sub += "\n⛔ EXPIRÉ depuis le " + FormatUtils.toFrenchDate(d.expiryDate);
                    else sub += "\n⏳ Expire le " + FormatUtils.toFrenchDate(d.expiryDate) + " (J-" + days + ")";
                }
                ((TextView) view.findViewById(R.id.tvSousTitre)).setText(sub);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new DetailItemClickHandler(1, this));
        findViewById(R.id.fab).setOnClickListener(v -> showDocumentDialog(null));
        refreshList();
    }

    public final void refreshList() {
        properties = database.listBiens();
        int sel = propertySpinner.getSelectedItemPosition();
        // With no properties the position is -1, so current is null and the list is shown empty.
        Property current = sel >= 0 && sel < properties.size() ? properties.get(sel) : null;
        documents = current == null ? new ArrayList<>() : database.listDocumentsBien(current.propertyId);
        adapter.notifyDataSetChanged();
        String summary = documents.size() + " document(s)";
        int expired = 0, soon = 0;
        for (Document2 d : documents) {
            if (d.expiryDate.isEmpty()) continue;
            int days = FormatUtils.daysBetween(FormatUtils.todayIso(), d.expiryDate);
            // The two counts never overlap. For example, 90 days counts as soon, 91 counts as
            // neither, and -1 counts only as expired.
            if (days < 0) expired++; else if (days <= 90) soon++;
        }
        if (expired > 0) summary += "\n⛔ " + expired + " document(s) expiré(s)";
        if (soon > 0) summary += "\n⏳ " + soon + " document(s) expire(nt) sous 90 jours";
        summaryView.setText(summary);
    }

    public final void showDocumentDialog(final Document2 existing) {
        int sel = propertySpinner.getSelectedItemPosition();
        final Property current = sel >= 0 && sel < properties.size() ? properties.get(sel) : null;
        // Documents always belong to a property, so without one the dialog is not opened.
        if (current == null) { Toast.makeText(this, "Créez d'abord un bien", Toast.LENGTH_SHORT).show(); return; }
        // When editing, the Document2 from the list is changed in place and then passed to
        // updateDocumentBien.
        final Document2 document = existing == null ? new Document2() : existing;
        final boolean isNew = existing == null;
        // Clears any file attached in an earlier dialog so it does not end up on this document.
        currentFilePath = null;

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_document_bien, null);
        Spinner categoryInput = view.findViewById(R.id.spCategorie);
        EditText titleInput = view.findViewById(R.id.etTitre);
        fileNameView = view.findViewById(R.id.tvFichier);
        Button pickFile = view.findViewById(R.id.btnFichier);
        EditText expiry = view.findViewById(R.id.etExpiration);
        EditText notesInput = view.findViewById(R.id.etNotes);

        categoryInput.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CATEGORIES));
        if (!isNew) {
            // If no category matches, the spinner stays on the first entry.
            for (int i = 0; i < CATEGORIES.length; i++) if (CATEGORIES[i].equals(document.category)) categoryInput.setSelection(i);
            titleInput.setText(document.title);
            fileNameView.setText(document.filePath.isEmpty() ? "Aucun fichier" : new File(document.filePath).getName());
            expiry.setText(FormatUtils.toFrenchDate(document.expiryDate));
            notesInput.setText(document.notes);
        } else fileNameView.setText("Aucun fichier");

        pickFile.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/*"});
            startActivityForResult(intent, 201);
        });
        // These are kept in fields so the OCR callback and onActivityResult, which run after this
        // method returns, can fill this dialog.
        expiryInput = expiry;
        categorySpinner = categoryInput;

        // Scan : photo du document → OCR → préremplissage (catégorie Assurance PNO + date d'échéance)
        view.findViewById(R.id.btnScannerDoc).setOnClickListener(v -> launchDocumentCamera());
        view.findViewById(R.id.btnPhotoBien).setOnClickListener(v -> launchPhotoCamera());

        expiry.setOnClickListener(v -> pickDate(expiry));

        new AlertDialog.Builder(this)
                .setTitle(isNew ? "Nouveau document" : "Modifier")
                .setView(view)
                .setPositiveButton("Enregistrer", (dialog, which) -> {
                    document.bienId = current.propertyId;
                    document.category = CATEGORIES[categoryInput.getSelectedItemPosition()];
                    document.title = titleInput.getText().toString().trim();
                    // If nothing was attached during this dialog, the earlier file path is kept.
                    document.filePath = currentFilePath != null ? currentFilePath : document.filePath;
                    document.expiryDate = TextFormats.isoDate(expiry);
                    document.notes = notesInput.getText().toString().trim();
                    if (document.title.isEmpty()) { Toast.makeText(this, "Titre obligatoire", Toast.LENGTH_LONG).show(); return; }
                    // addedDate is set only when a document is inserted; updates keep the original
                    // value.
                    if (isNew) { document.addedDate = FormatUtils.todayIso(); database.insertDocumentBien(document); } else database.updateDocumentBien(document);
                    refreshList();
                })
                .setNegativeButton("Annuler", null).show();
    }

    /** Joint le fichier au document puis lance la reconnaissance de texte pour préremplir le formulaire. */
    public final void scanDocument(File file) {
        // The path is set before OCR starts, so the file stays attached even when recognition
        // fails in onError.
        currentFilePath = file.getAbsolutePath();
        if (fileNameView != null) fileNameView.setText(file.getName());
        Toast.makeText(this, "Analyse du document…", Toast.LENGTH_SHORT).show();
        ImageDecoder.recognizeText(file, new ImageDecoder.TextCallback() {
            @Override public void onError(String message) {
                Toast.makeText(DocumentsBienActivity.this, "Document joint. " + message, Toast.LENGTH_LONG).show();
            }

            @Override public void onResult(ArrayList lines) {
                DocumentTextParser.InsuranceInfo result = DocumentTextParser.findInsuranceEndDate(lines);
                int filled = 0;
                // filled counts the prefilled fields: the category sets it to 1 and a found date
                // adds one, so the toast reports 0, 1 or 2.
                if (result.isInsurance && categorySpinner != null) {
                    for (int i = 0; i < CATEGORIES.length; i++)
                        if ("Assurance PNO".equals(CATEGORIES[i])) { categorySpinner.setSelection(i); break; }
                    filled = 1;
                }
                if (!result.expiryDate.isEmpty() && expiryInput != null) {
                    expiryInput.setText(FormatUtils.toFrenchDate(result.expiryDate));
                    filled++;
                }
                Toast.makeText(DocumentsBienActivity.this,
                        filled == 0 ? "Document joint — aucune date reconnue"
                                : "Scan terminé : " + filled + " champ(s) pré-rempli(s) — vérifiez avant d’enregistrer",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void launchDocumentCamera() { launchCamera(202, "SCAN_"); }

    private void launchPhotoCamera() { launchCamera(205, "PHOTO_"); }

    /** Ouvre l'appareil photo ; le cliché est écrit dans photoFile. */
    private void launchCamera(int requestCode, String prefix) {
        // The name is the prefix plus the current millisecond time, for example SCAN_<millis>.jpg.
        // It is placed in the folder that the file-pick and gallery paths also write to.
        photoFile = new File(DocumentsLocataireActivity.getDocumentsFolder(this), prefix + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write access to the content Uri to save the picture into photoFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    private void pickDate(EditText target) {
        Calendar c = Calendar.getInstance();
        // DatePickerDialog months start at 0, hence month + 1: day 5 with month index 2 becomes
        // "05/03/yyyy". The picker always opens on today, not on the value already in the field.
        new DatePickerDialog(this, (picker, year, month, day) ->
                target.setText(String.format(Locale.FRANCE, "%02d/%02d/%04d", day, month + 1, year)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    // 205 : photo du bien, 202/203 : scan (appareil photo / galerie), 201 : fichier choisi
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo du bien : joint la photo, catégorie "Photo du bien" sélectionnée
        if (requestCode == 205) {
            // A cancelled capture can leave no file or an empty one. The exists and length checks
            // treat both as cancelled.
            if (resultCode == RESULT_OK && photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                currentFilePath = photoFile.getAbsolutePath();
                if (fileNameView != null) fileNameView.setText(photoFile.getName());
                if (categorySpinner != null) {
                    for (int i = 0; i < CATEGORIES.length; i++)
                        if ("\uD83D\uDCF7 Photo du bien".equals(CATEGORIES[i])) { categorySpinner.setSelection(i); break; }
                }
                Toast.makeText(this, "Photo jointe (catégorie Photo)", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
            // The return keeps photo results out of the scan and file branches below.
            return;
        }
        // For 203 the returned content Uri is copied into a SCAN_ file, because scanDocument works
        // on a File. Any I/O failure ends in the catch and shows the exception message.
        if ((requestCode == 202 || requestCode == 203) && resultCode == RESULT_OK) {
            try {
                if (requestCode == 202) {
                    if (photoFile != null && photoFile.exists() && photoFile.length() > 0) scanDocument(photoFile);
                    else Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
                } else if (data != null && data.getData() != null) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    File folder = DocumentsLocataireActivity.getDocumentsFolder(this);
                    File out = new File(folder, "SCAN_" + System.currentTimeMillis() + ".jpg");
                    boolean ok = in != null && BitmapLoader.copyStream(out, in);
                    // The stream is closed only after copyStream has finished with it; a null
                    // stream means no copy and the "Copie impossible" toast.
                    if (in != null) in.close();
                    if (ok) scanDocument(out); else Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Anything other than a successful result carrying a Uri for request 201 is ignored, and
        // currentFilePath stays unchanged.
        if (requestCode != 201 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try {
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            // The extension comes from the MIME type: "application/pdf" gives pdf, "image/jpeg"
            // gives jpg, "image/png" gives png, and "image/webp" or a null type gives dat.
            String ext = type != null ? (type.contains("pdf") ? "pdf" : type.contains("jpeg") || type.contains("jpg") ? "jpg" : type.contains("png") ? "png" : "dat") : "dat";
            File folder = DocumentsLocataireActivity.getDocumentsFolder(this);
            File out = new File(folder, "DOC_" + System.currentTimeMillis() + "." + ext);
            InputStream in = getContentResolver().openInputStream(uri);
            boolean copied = in != null && BitmapLoader.copyStream(out, in);
            if (in != null) in.close();
            if (copied) {
                // Only the copy inside the app folder is recorded, not the picked Uri, so the
                // attachment does not depend on later access to that Uri.
                currentFilePath = out.getAbsolutePath();
                if (fileNameView != null) fileNameView.setText(out.getName());
            } else Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
        }
    }

}
