/*
 * Shows the tenant list from BailDatabase, either the active tenants or the archived ones, with a
 * search box that narrows only the archived view. applyFilter rebuilds filteredTenants from the
 * full database list in onCreate, in onResume and on every keystroke. The anonymous adapter
 * renders that list with contact details and whether a signature file exists for each tenant.
 * showTenantDialog builds an add or edit form whose buttons are handed to listener objects, and
 * showTenantMenu opens a bottom sheet of actions for one tenant. An intent extra can open that
 * menu directly for a tenant id once the first filter pass has run.
 */
package com.elrara.bailliko;

import app.model.Tenant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.BottomSheetBuilder;
import app.util2.EntryComparator;
import app.util2.SignatureStorage;
import app.util2.ThemeHelper;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import app.db.BailDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.listeners.ActionClickListener2;
import app.listeners.DialogActionListener;
import app.listeners.DetailItemClickHandler;
import app.listeners.FormSaveListener;
import app.listeners.LocataireSaveClickListener;

/** Carnet des locataires. */
public class LocatairesActivity extends BaseActivity {

    /**
     * Opened once in onCreate; applyFilter reads the complete tenant list from it on every call.
     */
    public BailDatabase db;
    public BaseAdapter adapter;
    /**
     * Replaced by a new list on each applyFilter call; getCount treats null as empty, so the
     * adapter can be attached before the first filter pass.
     */
    public ArrayList<Tenant> filteredTenants;
    public EditText searchField;
    /**
     * False shows only non-archived tenants and ignores the search text; true shows only archived
     * tenants, filtered by the search text and sorted.
     */
    public boolean showArchived = false;

    /** Minuscules sans accents, pour une recherche insensible aux diacritiques. */
    public static String normalizeForSearch(String s) {
        // Lowercases with the French locale, splits accented letters into a base letter plus a
        // combining mark (NFD), then removes the marks, so "Éloïse" becomes "eloise"; a null
        // argument throws.
        return Normalizer.normalize(s.toLowerCase(Locale.FRANCE), Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_locataires);
        setTitle("Locataires");
        db = new BailDatabase(this);
        ListView list = (ListView) findViewById(R.id.list);
        // The empty view replaces the list whenever getCount returns 0, for example when no tenant
        // is archived and the archive view is open.
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override public int getCount() { return filteredTenants == null ? 0 : filteredTenants.size(); }
            @Override public Object getItem(int i) { return filteredTenants.get(i); }
            // The row id is the tenant id, so click listeners receive the database id rather than
            // a position.
            @Override public long getItemId(int i) { return filteredTenants.get(i).id; }
            @Override public View getView(int i, View convertView, ViewGroup parent) {
                // Rows are recycled: a layout is inflated only when none is passed in, and both
                // text views are set below so stale content is overwritten.
                if (convertView == null) {
                    convertView = LayoutInflater.from(LocatairesActivity.this)
                            .inflate(R.layout.item_locataire, parent, false);
                }
                Tenant t = filteredTenants.get(i);
                ((TextView) convertView.findViewById(R.id.tvTitre))
                        .setText(t.getDisplayName() + (t.isArchived() ? "  (archivé)" : ""));
                // Parts are joined only when non-empty: email and phone share a line with a bullet
                // between them, the address goes on the next line, and the signature status always
                // comes last; with only a phone set this gives "phone\n✍️ Sans signature".
                String sous = "";
                if (!t.email.isEmpty()) sous += t.email;
                if (!t.phone.isEmpty()) sous += (sous.isEmpty() ? "" : "  •  ") + t.phone;
                if (!t.address.isEmpty()) sous += (sous.isEmpty() ? "" : "\n") + t.address;
                // Signature status is worked out by checking whether the tenant's signature file
                // exists, every time the row is bound.
                sous += (sous.isEmpty() ? "" : "\n")
                        + (SignatureStorage.getTenantSignatureFile(LocatairesActivity.this, t.id).exists()
                        ? "✍️ Signature enregistrée" : "✍️ Sans signature");
                ((TextView) convertView.findViewById(R.id.tvSousTitre)).setText(sous);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new DetailItemClickHandler(3, this));
        searchField = (EditText) findViewById(R.id.etRecherche);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilter();
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        findViewById(R.id.btnArchives).setOnClickListener(new ActionClickListener2(11, this));
        findViewById(R.id.fab).setOnClickListener(new ScreenButtonListener(8, this));
        // Must run before the lookup below, which searches filteredTenants for the requested id.
        applyFilter();

        // -1 is the default when the extra is absent, and only positive ids are looked up; since
        // showArchived is still false here, only an active tenant can be opened this way.
        long deepId = getIntent().getLongExtra("open_locataire_id", -1);
        if (deepId > 0 && filteredTenants != null) {
            for (Tenant t : filteredTenants) {
                if (t.id == deepId) { showTenantMenu(t); break; }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reruns the filter on each return to this screen, so changes made in dialogs or other
        // screens show up in the list.
        if (adapter != null) applyFilter();
    }

    /** Recalcule la liste filtrée : actifs OU archivés, + filtre texte sur les archives. */
    public final void applyFilter() {
        filteredTenants = new ArrayList<Tenant>();
        // The query is trimmed and normalized the same way as the searched text, so "dupont"
        // matches "Dupont" and accented spellings alike.
        String q = searchField == null ? "" : normalizeForSearch(searchField.getText().toString().trim());
        ArrayList<Tenant> all = db.listLocataires();
        for (Tenant t : all) {
            // Skips tenants whose archived state differs from the current view, so each tenant
            // appears in exactly one of the two views.
            if (showArchived != t.isArchived()) continue;
            // In the active view !showArchived short-circuits and the query is ignored; in the
            // archive view a tenant is kept when the query is empty or occurs in the normalized
            // name, email and phone joined by spaces.
            if (!showArchived || q.isEmpty()
                    || normalizeForSearch(t.getDisplayName() + " " + t.email + " " + t.phone).contains(q)) {
                filteredTenants.add(t);
            }
        }
        // Only the archive view is sorted; the active view keeps the order returned by
        // listLocataires.
        if (showArchived) Collections.sort(filteredTenants, new EntryComparator(1));
        TextView btn = (TextView) findViewById(R.id.btnArchives);
        btn.setText(showArchived ? "📦 Retour aux locataires actifs" : "📦 Voir les archives");
        // Needed after filteredTenants is replaced, otherwise the ListView keeps showing the old
        // row count.
        adapter.notifyDataSetChanged();
    }

    public final void showTenantDialog(Tenant existing) {
        // A null argument means creation: a blank Tenant is built and filled in by the save
        // listener.
        final boolean edit = (existing != null);
        final Tenant t = edit ? existing : new Tenant();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_locataire, null);
        final EditText nom = (EditText) view.findViewById(R.id.etNom);
        final EditText prenom = (EditText) view.findViewById(R.id.etPrenom);
        // The order of these labels matters, because the selection index computed below and the
        // arrays passed to both listeners rely on the same positions.
        final String[] civilites = {"Non précisée", "M.", "Mme"};
        Spinner civiliteSpin = (Spinner) view.findViewById(R.id.spCivilite);
        civiliteSpin.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, civilites));
        // "M." selects position 1, "Mme" position 2, and any other value, null included, falls
        // back to 0 ("Non précisée").
        int civiIdx = "M.".equals(t.civility) ? 1 : "Mme".equals(t.civility) ? 2 : 0;
        civiliteSpin.setSelection(civiIdx);
        final EditText email = (EditText) view.findViewById(R.id.etEmail);
        final EditText tel = (EditText) view.findViewById(R.id.etTel);
        final EditText adresse = (EditText) view.findViewById(R.id.etAdresse);
        // The documents button gets the same tenant and the same field references as the save
        // button, so it works on whatever has been typed so far.
        view.findViewById(R.id.btnDocsLoc).setOnClickListener(
                new LocataireSaveClickListener(this, t, nom, civiliteSpin,
                        civilites, prenom, email, tel, adresse));
        // Fields are pre-filled only when editing; a new tenant's form starts blank.
        if (edit) {
            nom.setText(t.lastName); prenom.setText(t.firstName);
            email.setText(t.email); tel.setText(t.phone); adresse.setText(t.address);
        }
        // The negative button has no listener, so "Annuler" only closes the dialog and nothing is
        // saved.
        new AlertDialog.Builder(this)
                .setTitle(edit ? "Modifier le locataire" : "Nouveau locataire")
                .setView(view)
                .setPositiveButton("Enregistrer", new FormSaveListener(this, t, nom,
                        civiliteSpin, civilites, prenom, email, tel, adresse, edit))
                .setNegativeButton("Annuler", null).show();
    }

    public final void showTenantMenu(Tenant t) {
        // The fourth label switches between archiving and unarchiving according to the tenant's
        // current state.
        BottomSheetBuilder.createBottomSheet(this, t.getDisplayName(),
                new String[]{"Modifier", "📁 Dossier documents", "✍️ Signature du locataire",
                        t.isArchived() ? "📦 Désarchiver" : "📦 Archiver",
                        "📞 Appeler", "Supprimer"},
                new DialogActionListener(this, t, 10))
                .show();
    }

}
