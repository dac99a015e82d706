/*
 * Lists the generated documents stored in the documents table, newest first, with an optional
 * category filter chosen from a spinner. reloadDocuments reads every row into Document objects. It
 * then keeps only those whose type familyOf maps to the selected category index, and notifies the
 * adapter. Each row shows the title and a subtitle built from a readable label for the type, the
 * creation date and a note when the file is missing on disk. A spinner selection stores its
 * position in selectedFamily and reloads, so FAMILY_LABELS order must match familyOf's return
 * values.
 */
package com.elrara.bailliko;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.db.BailDatabase;
import app.listeners.ItemClickHandler;
import app.model.Document;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import java.io.File;
import java.util.ArrayList;

public class DocumentsActivity extends BaseActivity {

    public BailDatabase database;
    public ArrayList documents;
    public BaseAdapter adapter;
    /**
     * Index into FAMILY_LABELS; 0 shows every document.
     */
    public int selectedFamily = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_documents);
        setTitle("Documents PDF");
        database = new BailDatabase(this);

        ListView list = (ListView) findViewById(R.id.list);
        View empty = findViewById(R.id.empty);
        // The empty view also appears when the filter excludes every document.
        list.setEmptyView(empty);
        adapter = new BaseAdapter() {
            public int getCount() { return documents == null ? 0 : documents.size(); }
            public Object getItem(int p) { return documents.get(p); }
            public long getItemId(int p) { return ((Document) documents.get(p)).id; }
            public android.view.View getView(int p, android.view.View v, ViewGroup parent) {
                if (v == null) v = LayoutInflater.from(DocumentsActivity.this).inflate(R.layout.item_document, parent, false);
                Document doc = (Document) documents.get(p);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(doc.title);
                // The File is built only to test existence; doc.path must be non-null or the
                // constructor throws.
                File f = new File(doc.path);
                String type = doc.type;
                // Turns stored type codes into labels. An unknown code is shown as stored, and a
                // null code appends the text "null" below.
                if ("quittance".equals(type)) type = "Quittance";
                else if ("bail".equals(type)) type = "Bail";
                else if ("etat_lieux".equals(type)) type = "État des lieux";
                else if ("relance".equals(type)) type = "Relance";
                else if ("revision".equals(type)) type = "Révision IRL";
                else if ("rapport".equals(type)) type = "Rapport comptable";
                else if ("depot".equals(type)) type = "Reçu de dépôt";
                else if ("decompte".equals(type)) type = "Décompte de charges";
                else if ("echeancier".equals(type)) type = "Échéancier d'emprunt";
                else if ("attestation".equals(type)) type = "Relevé bailleur";
                else if ("fiscalite".equals(type)) type = "Récapitulatif 2044";
                else if ("inventaire".equals(type)) type = "Inventaire mobilier";
                else if ("echeancier_global".equals(type)) type = "Échéancier global";
                else if ("tresorerie".equals(type)) type = "Projection de trésorerie";
                else if ("cautionnement".equals(type)) type = "Acte de cautionnement";
                else if ("bilan".equals(type)) type = "Bilan patrimonial";
                else if ("caution".equals(type)) type = "Relevé caution";
                else if ("attestation_remise".equals(type)) type = "Remise en main propre";
                else if ("courrier_restitution".equals(type)) type = "Restitution dépôt";
                else if ("reclamation_depot".equals(type)) type = "Réclamation dépôt";
                else if ("conge".equals(type)) type = "Congé / préavis";
                // For type "bail" the subtitle reads "Bail  •  " followed by the formatted
                // creation date.
                StringBuilder sb = new StringBuilder()
                        .append(type)
                        .append("  •  ")
                        .append(FormatUtils.toFrenchDate(doc.createdDate));
                // A document whose file is gone stays listed, only flagged.
                if (!f.exists()) sb.append("  •  (fichier introuvable)");
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(sb.toString());
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickHandler(1, this));

        // Filtre par catégorie (menu déroulant)
        android.widget.Spinner sp = (android.widget.Spinner) findViewById(R.id.spFamille);
        // Spinner positions match FAMILY_LABELS indices one to one, and onItemSelected stores that
        // position directly.
        sp.setAdapter(new android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, FAMILY_LABELS));
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView p, View v, int pos, long id) {
                selectedFamily = pos;
                reloadDocuments();
            }

            public void onNothingSelected(AdapterView p) {
            }
        });

        reloadDocuments();
    }

    // Catégories de filtre (0 = tout afficher, sinon seuls les documents de la catégorie choisie).
    public static final String[] FAMILY_LABELS = { "Tous les documents", "👤 Locataires", "📄 Baux", "🏠 Biens", "💰 Fiscalité & compta", "🏦 Emprunts" };

    public final void reloadDocuments() {
        documents = new ArrayList();
        ArrayList all = new ArrayList();
        // Reads all columns, newest id first. Fields are then read by position, so the table's
        // columns must run id, type, reference id, title, path and creation date.
        Cursor cursor = database.getReadableDatabase().query("documents", null, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            Document doc = new Document();
            doc.id = cursor.getLong(0);
            doc.type = BailDatabase.readStringAt(cursor, 1);
            doc.refId = cursor.getLong(2);
            doc.title = BailDatabase.readStringAt(cursor, 3);
            doc.path = BailDatabase.readStringAt(cursor, 4);
            doc.createdDate = BailDatabase.readStringAt(cursor, 5);
            all.add(doc);
        }
        // Closed before filtering, since the rows are already copied into Document objects.
        cursor.close();
        for (Object o : all) {
            Document doc = (Document) o;
            // With selectedFamily 2, an "inventaire" document gets family 3 and is skipped.
            // Unclassified types (-1) appear only when the filter is 0.
            if (selectedFamily != 0 && familyOf(doc.type) != selectedFamily) continue;
            documents.add(doc);
        }
        adapter.notifyDataSetChanged();
    }

    /** Numéro de catégorie (= index dans FAMILY_LABELS) d'un document, -1 si non classé. */
    private int familyOf(String type) {
        if (type == null) return -1;
        // String switch matches case-sensitively with equals semantics.
        switch (type) {
            case "quittance":
            case "relance":
            case "revision":
            case "depot":
            case "decompte":
            case "attestation_remise":
            case "reclamation_depot":
            case "courrier_restitution":
            case "conge":
                return 1; // locataires
            case "bail":
            case "etat_lieux":
            case "cautionnement":
                return 2; // baux
            case "inventaire":
                return 3; // biens
            case "fiscalite":
            case "attestation":
            case "caution":
            case "rapport":
            case "tresorerie":
            case "bilan":
                return 4; // fiscalité & compta
            case "echeancier":
            case "echeancier_global":
                return 5; // emprunts
            // Every type code that has a label in the adapter also appears above. A new type needs
            // an entry in both places, or it shows up only under "Tous les documents".
            default:
                return -1;
        }
    }

}
