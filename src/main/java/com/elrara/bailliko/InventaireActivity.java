/*
 * Displays furniture inventory articles, optionally filtered by one property, together with an
 * article count and a total value, and lets the user edit an article in a dialog or export a
 * single property's inventory as a PDF. onCreate fills a filter spinner whose first entry stands
 * for all properties, then calls refreshList on every selection change. refreshList reloads the
 * properties and the articles for selectedBienId into the shared fields that the list adapter
 * reads. exportPdf requires a specific property to be selected, and showArticleDialog requires at
 * least one property to exist.
 */
package com.elrara.bailliko;

import app.model.InsurancePolicy;
import app.model.Property;
import app.db.BailDatabase;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import app.util2.ThemeHelper;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener5;
import app.listeners.DetailItemClickHandler;
import app.listeners.FormSaveListener;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class InventaireActivity extends BaseActivity {

    /**
     * Condition labels for the dialog's condition spinner. An article whose condition string
     * matches none of these opens with the spinner left on its default position.
     */
    public static final String[] ETATS = {"Neuf", "Très bon état", "Bon état", "État d'usage", "Mauvais état"};

    public BailDatabase repository;
    public Spinner spinnerBien;
    public TextView resumeView;
    /**
     * Index i here corresponds to filter spinner position i + 1, because position 0 is the "all
     * properties" entry.
     */
    public ArrayList<Property> biens;
    /**
     * Null until the first refreshList, which is why getCount guards against null.
     */
    public ArrayList<InsurancePolicy> articles;
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_inventaire);
        setTitle("Inventaire mobilier");

        repository = new BailDatabase(this);
        biens = repository.listBiens();

        spinnerBien = findViewById(R.id.spBien);
        resumeView = findViewById(R.id.tvResume);

        ArrayList<String> labels = new ArrayList<>();
        labels.add("Tous les biens");
        for (Property b : biens) {
            labels.add(b.getSummary() + (b.isArchived() ? " (archivé)" : ""));
        }
        spinnerBien.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spinnerBien.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { refreshList(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            // Reports an empty list before the first refresh, so the empty view shows instead of a
            // null access.
            @Override public int getCount() { return articles == null ? 0 : articles.size(); }
            @Override public Object getItem(int position) { return articles.get(position); }
            @Override public long getItemId(int position) { return articles.get(position).id; }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is available and inflates a new one only
                // otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(InventaireActivity.this)
                            .inflate(R.layout.item_document, parent, false);
                }
                // The property is looked up once per row, and its segment is omitted if it is not
                // found. The room segment is omitted when the room is empty. The value shown is
                // the line total, for example 120 × 3 = 360, with the 120 unit price appended only
                // when the value is positive and the quantity is above 1.
                InsurancePolicy a = articles.get(position);
                Property bien = repository.findBien(a.propertyId);
                ((TextView) convertView.findViewById(R.id.tvTitre)).setText(a.designation + " ×" + a.quantity);
                ((TextView) convertView.findViewById(R.id.tvSousTitre)).setText(
                        (a.room.isEmpty() ? "" : a.room + "  •  ")
                                + (bien == null ? "" : bien.getSummary() + "  •  ") + a.condition
                                + "\nValeur : " + FormatUtils.formatEuro(a.value * a.quantity)
                                + (a.value > 0 && a.quantity > 1
                                ? " (" + FormatUtils.formatEuro(a.value) + " /u)" : ""));
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new DetailItemClickHandler(2, this));

        findViewById(R.id.fab).setOnClickListener(new ActionClickListener2(9, this));
        findViewById(R.id.btnPdf).setOnClickListener(new ScreenButtonListener(6, this));
        findViewById(R.id.btnEmail).setOnClickListener(new ActionClickListener5(9, this));

        // Fills the list and summary immediately instead of waiting for a spinner callback.
        refreshList();
    }

    /** Identifiant du bien choisi dans le filtre, ou -1 si "Tous les biens". */
    public final long selectedBienId() {
        int pos = spinnerBien.getSelectedItemPosition();
        // Position 0 yields -1, meaning all properties. Position 2 yields biens.get(1).propertyId.
        // Any position beyond the list also falls back to -1.
        return (pos <= 0 || pos > biens.size()) ? -1 : biens.get(pos - 1).propertyId;
    }

    /** Génère l'inventaire PDF du bien filtré, puis l'ouvre ou l'envoie par e-mail. */
    public final void exportPdf(boolean email) {
        long bienId = selectedBienId();
        // Rejects both the -1 "all properties" value and any non-positive id, because the PDF is
        // built for one property only.
        if (bienId <= 0) {
            Toast.makeText(this, "Choisissez un bien pour générer l'inventaire PDF", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Any failure in generation or sharing lands in the catch below and is shown as a
            // toast with the exception message.
            File file = PdfGenerator.generateInventoryPdf(this, repository, bienId);
            if (email) {
                Property bien = repository.findBien(bienId);
                // The recipient is passed as an empty string. The subject drops the property
                // summary if the property lookup returns null.
                ShareHelper.sharePdfByEmail(this, "",
                        "Inventaire du mobilier - " + (bien == null ? "" : bien.getSummary()),
                        "Bonjour,\n\nVeuillez trouver ci-joint l'inventaire du mobilier.\n\nCordialement.",
                        file);
            } else {
                Toast.makeText(this, "PDF généré : " + file.getName(), Toast.LENGTH_LONG).show();
                ShareHelper.openPdf(this, file);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public final void refreshList() {
        // The properties must be reloaded before selectedBienId maps the spinner position onto
        // them.
        biens = repository.listBiens();
        articles = repository.listInventaire(selectedBienId());
        // The new list is assigned before the adapter is notified, so getView reads the fresh
        // data.
        adapter.notifyDataSetChanged();
        // Sums the quantity × value of each article. For example, 50 × 2 plus 30 × 1 gives 130.
        double vu = 0;
        for (InsurancePolicy a : articles) vu += a.value * a.quantity;
        resumeView.setText(articles.size() + " article(s)  •  Valeur totale : " + FormatUtils.formatEuro(vu));
    }

    public final void showArticleDialog(final InsurancePolicy existing) {
        // Every article must belong to a property, so the dialog cannot open when none exist.
        if (biens.isEmpty()) {
            Toast.makeText(this, "Créez d'abord un bien", Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean edit = existing != null;
        // In edit mode the passed instance itself is handed to the save listener. Otherwise a
        // fresh instance is used.
        final InsurancePolicy a = edit ? existing : new InsurancePolicy();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_inventaire, null);
        Spinner spBien = view.findViewById(R.id.spBien);
        EditText etPiece = view.findViewById(R.id.etPiece);
        EditText etDesignation = view.findViewById(R.id.etDesignation);
        EditText etQuantite = view.findViewById(R.id.etQuantite);
        EditText etValeur = view.findViewById(R.id.etValeur);
        Spinner spEtat = view.findViewById(R.id.spEtat);
        EditText etNotes = view.findViewById(R.id.etNotes);

        ArrayList<String> labels = new ArrayList<>();
        for (Property b : biens) {
            labels.add(b.getSummary() + (b.isArchived() ? " (archivé)" : ""));
        }
        spBien.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spEtat.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ETATS));

        if (edit) {
            for (int i = 0; i < biens.size(); i++) {
                // The loop has no break, so if several ids match the last one wins. With no match
                // the spinner keeps its first entry.
                if (biens.get(i).propertyId == a.propertyId) spBien.setSelection(i);
            }
            etPiece.setText(a.room);
            etDesignation.setText(a.designation);
            etQuantite.setText(String.valueOf(a.quantity));
            etValeur.setText(FormatUtils.formatAmount(a.value));
            for (int i = 0; i < ETATS.length; i++) {
                if (ETATS[i].equals(a.condition)) spEtat.setSelection(i);
            }
            etNotes.setText(a.notes);
        } else {
            // Pré-sélectionner le bien actuellement filtré, le cas échéant
            long filtre = selectedBienId();
            for (int i = 0; i < biens.size(); i++) {
                if (biens.get(i).propertyId == filtre) spBien.setSelection(i);
            }
            // New articles default to a quantity of 1.
            etQuantite.setText("1");
        }

        // The save listener receives every input widget and the edit flag. Cancel passes a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(edit ? "Modifier l'article" : "Nouvel article")
                .setView(view)
                .setPositiveButton("Enregistrer", new FormSaveListener(this, a,
                        spBien, etPiece, etDesignation, etQuantite, etValeur, spEtat, etNotes, edit))
                .setNegativeButton("Annuler", null)
                .show();
    }
}
