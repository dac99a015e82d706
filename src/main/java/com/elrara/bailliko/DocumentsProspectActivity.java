/*
 * Shows the documents stored for one prospect, picked in a spinner, with expiry warnings and a
 * summary line, and lets the user add or edit a document with an attached file. onCreate builds
 * the prospect spinner and a list adapter over the shared documents field; updateResume reloads
 * that field and the summary every time the selection changes. showDocumentDialog resets
 * currentFilePath and binds tvFichier. A picked file, photo or scan then comes back through
 * onActivityResult, which copies it into the documents folder and records its path in those two
 * fields. A static helper removes a prospect's document rows together with their files.
 */
package com.elrara.bailliko;

import app.model.DocumentProspect;
import app.model.Prospect;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import app.util2.FormatUtils;
import app.util2.ImageDecoder;
import app.util2.BitmapLoader;
import app.util2.ThemeHelper;

import app.db.BailDatabase;

import app.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.listeners.ActionClickListener2;
import app.listeners.DocumentSaveListener3;
import app.listeners.DocumentScanCallback2;
import app.listeners.ItemActionListener;
import app.listeners.MultiActionClickListener4;
import app.listeners.ScreenActionClickListener;
import app.listeners.ViewActionClickListener;

import app.text.TextHelper;
import app.text.TextJoiner;

public class DocumentsProspectActivity extends BaseActivity {
    /**
     * Order here is the order of the dialog's category spinner; a stored category is matched by
     * exact string equality, so one not in this list leaves the spinner on its first entry.
     */
    public static final String[] CATEGORIES = {"Pièce d'identité","Justificatif de revenus","Fiche de paie","Avis d'imposition","Contrat de travail","RIB","Justificatif de domicile","Autre"};
    public BailDatabase db;
    public ArrayList<Prospect> prospects;
    public ArrayList<DocumentProspect> documents;
    public Spinner spProsp; public TextView tvResume;
    /**
     * Reads the documents field directly, so whenever that list is replaced the adapter must be
     * told, as updateResume does.
     */
    public BaseAdapter docsAdapter;
    public EditText editExp;
    /**
     * Read when a photo result arrives; it is only analysed if the file exists and is non-empty.
     */
    public File photoFile;
    /**
     * Rebound each time a dialog opens and null until the first one, which is why result handlers
     * check it before writing.
     */
    public TextView tvFichier;
    /**
     * Holds the copied file for the dialog being edited; cleared at each dialog opening and set by
     * a picked, photographed or scanned file.
     */
    public String currentFilePath;

    @Override public final void onCreate(Bundle s) {
        super.onCreate(s); ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_documents_prospect);
        setTitle("Documents du prospect");
        db = new BailDatabase(this); prospects = db.listProspects();
        spProsp = (Spinner) findViewById(R.id.spProsp);
        tvResume = (TextView) findViewById(R.id.tvResume);

        ArrayList<String> labels = new ArrayList<String>();
        for (Prospect p : prospects) {
            // Null name parts become empty before trimming, so first name "Anne" with no last name
            // gives "Anne", and two null parts give an empty label replaced by "(sans nom)".
            // Labels stay index-aligned with prospects, which later lookups by spinner position
            // rely on.
            String lab = ((p.firstName == null ? "" : p.firstName) + " " + (p.lastName == null ? "" : p.lastName)).trim();
            if (lab.isEmpty()) lab = "(sans nom)";
            labels.add(lab);
        }
        spProsp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        // The extra defaults to -1; when no prospect has that id the spinner keeps position 0.
        long pid = getIntent().getLongExtra("prospect_id", -1);
        for (int i = 0; i < prospects.size(); i++) if (prospects.get(i).id == pid) spProsp.setSelection(i);
        spProsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> a, View v, int p, long i) { updateResume(); }
            @Override public void onNothingSelected(AdapterView<?> a) {}
        });

        ListView lv = (ListView) findViewById(R.id.list);
        lv.setEmptyView(findViewById(R.id.empty));
        lv.setAdapter(docsAdapter = new BaseAdapter() {
            // documents is still null until the first updateResume, so the list reports zero rows
            // rather than failing.
            @Override public int getCount() { return documents == null ? 0 : documents.size(); }
            @Override public Object getItem(int p) { return documents.get(p); }
            @Override public long getItemId(int p) { return documents.get(p).id; }
            @Override public View getView(int p, View cv, ViewGroup pg) {
                View v = cv == null ? LayoutInflater.from(DocumentsProspectActivity.this).inflate(R.layout.item_document, pg, false) : cv;
                DocumentProspect d = documents.get(p);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(d.label);
                // Base subtitle is the category followed by the added date; the expiry line is
                // appended only when an expiration date is stored.
                String sub = TextHelper.appendDate(d.addedDate, new StringBuilder().append(d.category).append("  •  Ajouté le "));

                if (!d.expirationDate.isEmpty()) {
                    String today = FormatUtils.todayIso();
                    // Negative when the date is already past: an expiration ten days ahead gives
                    // 10 and shows "(J-10)", and one due today gives 0, shown as "J-0" rather than
                    // expired.
                    int jours = FormatUtils.daysBetween(today, d.expirationDate);
                    StringBuilder sb = TextJoiner.builderOf(sub);
                    String exp;
                    if (jours < 0) exp = TextHelper.appendDate(d.expirationDate, new StringBuilder("\n⛔ EXPIRÉ depuis le "));
                    else exp = "\n⏳ Expire le " + FormatUtils.toFrenchDate(d.expirationDate) + " (J-" + jours + ")";
                    sub = sb.append(exp).toString();
                }
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(sub);
                return v;
            }
        });
        lv.setOnItemClickListener(new ItemActionListener(3, this));
        findViewById(R.id.fab).setOnClickListener(new ScreenActionClickListener(6, this));
        // Fills the list and summary once up front, independently of whether the selection
        // listener fires.
        updateResume();
    }

    public final void updateResume() {
        // Prospects are reloaded so the spinner position is resolved against the current list; an
        // out-of-range position yields no prospect and an empty document list.
        prospects = db.listProspects();
        int ip = spProsp.getSelectedItemPosition();
        Prospect p = (ip >= 0 && ip < prospects.size()) ? prospects.get(ip) : null;
        documents = (p == null) ? new ArrayList<DocumentProspect>() : db.listDocumentsProspect(p.id);
        docsAdapter.notifyDataSetChanged();
        // Documents without a date are skipped; a past date counts as expired, 0 to 90 days as
        // expiring soon, so 90 days counts and 91 does not.
        int exp = 0, soon = 0;
        for (DocumentProspect d : documents) {
            if (d.expirationDate.isEmpty()) continue;
            int j = FormatUtils.daysBetween(FormatUtils.todayIso(), d.expirationDate);
            if (j < 0) exp++; else if (j <= 90) soon++;
        }

        // Expired and soon lines are added only when their count is non-zero.
        String txt = documents.size() + " document(s)";
        if (exp > 0) txt += "\n⛔ " + exp + " document(s) expiré(s)";
        if (soon > 0) txt += "\n⏳ " + soon + " document(s) expire(nt) sous 90 jours";
        tvResume.setText(txt);
    }

    public final void showDocumentDialog(final DocumentProspect existing) {
        final int ip = spProsp.getSelectedItemPosition();
        final Prospect p = (ip >= 0 && ip < prospects.size()) ? prospects.get(ip) : null;
        // A document cannot be created or edited without a selected prospect.
        if (p == null) { Toast.makeText(this, "Créez d'abord un prospect", Toast.LENGTH_SHORT).show(); return; }

        // When editing, the list's own object is passed on and changed in place; only a new
        // document gets a fresh instance.
        final DocumentProspect d = (existing == null) ? new DocumentProspect() : existing;
        final boolean isNew = (existing == null);
        // A path left over from an earlier dialog must not attach itself to this document.
        currentFilePath = null;

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_document_prospect, null);
        final Spinner spc = (Spinner) v.findViewById(R.id.spCategorie);
        final EditText etTitre = (EditText) v.findViewById(R.id.etTitre);
        tvFichier = (TextView) v.findViewById(R.id.tvFichier);
        Button btnFichier = (Button) v.findViewById(R.id.btnFichier);
        final EditText etExp = (EditText) v.findViewById(R.id.etExpiration);
        final EditText etNotes = (EditText) v.findViewById(R.id.etNotes);
        spc.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CATEGORIES));
        if (!isNew) {
            for (int i = 0; i < CATEGORIES.length; i++) if (CATEGORIES[i].equals(d.category)) spc.setSelection(i);
            // Only the file name is shown, and an empty stored path reads as "Aucun fichier".
            etTitre.setText(d.label); tvFichier.setText(d.filePath.isEmpty() ? "Aucun fichier" : new File(d.filePath).getName());
            // The expiration date is converted with toFrenchDate for display, the same form the
            // list uses.
            etExp.setText(FormatUtils.toFrenchDate(d.expirationDate)); etNotes.setText(d.notes);
        } else tvFichier.setText("Aucun fichier");

        btnFichier.setOnClickListener(new ViewActionClickListener(8, this));
        editExp = etExp;
        v.findViewById(R.id.btnScannerDoc).setOnClickListener(new ActionClickListener2(7, this));
        etExp.setOnClickListener(new MultiActionClickListener4(this, etExp, 1));
        // The save listener receives the document, prospect, input fields and the new/edit flag;
        // "Annuler" just closes the dialog.
        new AlertDialog.Builder(this).setTitle(isNew ? "Nouveau document" : "Modifier")
            .setView(v)
            .setPositiveButton("Enregistrer", new DocumentSaveListener3(this, d, p, spc, etTitre, etExp, etNotes, isNew))
            .setNegativeButton("Annuler", null).show();
    }

    // 201 : fichier choisi, 202 : photo prise, 203 : document scanné
    @Override public final void onActivityResult(int code, int res, Intent data) {
        super.onActivityResult(code, res, data);
        // Photo and scan results are handled here; they then fall through to the guard below,
        // which returns for any code other than 201.
        if (code == 202 || code == 203) {
            if (res == RESULT_OK) try {
                // An empty or missing photo file is treated as a cancelled capture even when the
                // result is RESULT_OK.
                if (code == 202) { if (photoFile != null && photoFile.exists() && photoFile.length() > 0) analyzeDocument(photoFile); else Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show(); }
                else if (code == 203 && data != null && data.getData() != null) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    // The scan is copied into the shared documents folder under a SCAN_ name
                    // stamped with the current milliseconds, and the input stream is closed before
                    // analysis starts.
                    File out = new File(DocumentsLocataireActivity.getDocumentsFolder(this), "SCAN_" + System.currentTimeMillis() + ".jpg");
                    boolean ok = in != null && BitmapLoader.copyStream(out, in); if (in != null) in.close();
                    if (ok) analyzeDocument(out); else Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) { Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show(); } }
        if (code != 201 || res != RESULT_OK || data == null || data.getData() == null) return;

        try {
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            String ext = "dat";
            // The extension comes from the MIME type: "application/pdf" gives pdf, "image/jpeg"
            // gives jpg, "image/png" gives png, and an unknown or null type keeps "dat".
            if (type != null) {
                if (type.contains("pdf")) ext = "pdf";
                else if (type.contains("jpeg") || type.contains("jpg")) ext = "jpg";
                else if (type.contains("png")) ext = "png";
            }

            File destDir = DocumentsLocataireActivity.getDocumentsFolder(this);
            // Names are stamped with the current milliseconds, so two picks in the same
            // millisecond would share a name.
            File dest = new File(destDir, "DOC_" + System.currentTimeMillis() + "." + ext);
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) { Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show(); return; }

            boolean copied = BitmapLoader.copyStream(dest, in);
            in.close();
            if (!copied) { Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show(); return; }

            // Recording the absolute path is what ties the copied file to the open dialog; the
            // label only changes if a dialog has been shown.
            currentFilePath = dest.getAbsolutePath();
            if (tvFichier != null) tvFichier.setText(dest.getName());
        } catch (Exception e) { Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show(); }
    }

    public final void analyzeDocument(File f) {
        // Path and label are set before text recognition starts, and the recognition result is
        // handed to DocumentScanCallback2.
        currentFilePath = f.getAbsolutePath();
        if (tvFichier != null) tvFichier.setText(f.getName());
        Toast.makeText(this, "Analyse du document…", Toast.LENGTH_SHORT).show();
        ImageDecoder.recognizeText(f, new DocumentScanCallback2(this));
    }

    /** Supprime tous les documents liens a un prospect ET leurs fichiers scannes. */
    public static void deleteDocumentsForProspect(BailDatabase dbHelper, long prospectId) {
        // Paths are read from the rows before those rows are deleted, since afterwards they could
        // no longer be found; a failed file delete is ignored.
        ArrayList<DocumentProspect> docs = dbHelper.listDocumentsProspect(prospectId);
        for (DocumentProspect dc : docs) {
            try { new File(dc.filePath).delete(); } catch (Exception ignored) {}
        }
        // One delete call removes every row for the prospect, whatever happened to its files.
        dbHelper.getWritableDatabase().delete("documents_prospect",
            "prospect_id=?", new String[]{String.valueOf(prospectId)});
    }
}
