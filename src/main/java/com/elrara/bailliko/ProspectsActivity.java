/*
 * Groups prospective tenants under the property they are attached to, in an expandable list.
 * reload builds one group per property in the order listBiens returns. It puts each prospect in
 * the group whose property id matches, or else in a final unassigned group that exists only when
 * it has members, and then expands every non-empty group. The adapter reads groupes directly, and
 * each group's add button receives its group. showProspectDialog builds the create or edit form
 * and passes the prospect and every field to the save and documents listeners.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener7;
import app.listeners.ProspectSaveClickListener;
import app.listeners.ProspectSaveListener;
import app.listeners.ProspectsChildClickListener;
import app.model.Prospect;
import app.model.Property;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Onglet Prospects — candidats locataires groupés par bien (accordéon).
 * Les prospects sans bien attribué vont dans le bloc « Sans bien attribué ».
 */
public class ProspectsActivity extends BaseActivity {

    /**
     * The status spinner in showProspectDialog is built from this array, and an existing status is
     * matched against it by exact text.
     */
    public static final String[] STATUTS =
            {"Nouveau", "Contacté", "Visite prévue", "Dossier reçu", "Accepté", "Refusé"};

    public BailDatabase db;
    public ArrayList<Prospect> prospects;
    public ArrayList<Property> biens;
    /**
     * Rebuilt by reload and read by every adapter method: one group per property, then a trailing
     * group for unassigned prospects when there are any.
     */
    public ArrayList<ProspectGroup> groupes;
    public BaseExpandableListAdapter adapter;
    public ExpandableListView listView;
    public TextView tvResume;

    public static final class ProspectGroup {
        public Property bien;                            // null = « Sans bien attribué »
        public final ArrayList<Prospect> prospects = new ArrayList<>();
    }

    /** Adaptateur de l'accordéon ; le bouton « + » d'un groupe retrouve l'écran par activity. */
    public abstract static class ProspectAdapter extends BaseExpandableListAdapter {
        public final ProspectsActivity activity;
        public ProspectAdapter(ProspectsActivity activity) { this.activity = activity; }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_prospects);
        setTitle("Prospects — candidats locataires");
        db = new BailDatabase(this);
        biens = db.listBiens();

        tvResume = findViewById(R.id.tvResume);
        listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new ProspectAdapter(this) {
            @Override public int getGroupCount() { return groupes == null ? 0 : groupes.size(); }
            @Override public int getChildrenCount(int g) { return groupes.get(g).prospects.size(); }
            @Override public Object getGroup(int g) { return groupes.get(g); }
            @Override public Object getChild(int g, int c) { return groupes.get(g).prospects.get(c); }
            // Group ids are positions and are declared unstable because reload rebuilds the groups
            // each time.
            @Override public long getGroupId(int g) { return g; }
            @Override public long getChildId(int g, int c) { return groupes.get(g).prospects.get(c).id; }
            @Override public boolean hasStableIds() { return false; }

            @Override public View getGroupView(final int g, boolean expanded, View v, ViewGroup p) {
                if (v == null) {
                    v = LayoutInflater.from(ProspectsActivity.this)
                            .inflate(R.layout.item_prospect_group, p, false);
                }
                // A recycled group view gets a new button listener below, bound to this position's
                // group.
                ProspectGroup grp = groupes.get(g);
                String titre;
                if (grp.bien == null) {
                    titre = "📥 Sans bien attribué";
                } else {
                    // "(archivé)" is added whenever isArchived() is true, the same as in the
                    // dialog spinner.
                    titre = "🏠 " + grp.bien.getSummary()
                            + (grp.bien.isArchived() ? " (archivé)" : "");
                }
                ((TextView) v.findViewById(R.id.tvTitre)).setText(
                        titre + "  (" + grp.prospects.size() + ")");
                v.findViewById(R.id.btnAdd)
                        .setOnClickListener(new ActionClickListener7(this, 4, grp));
                return v;
            }

            @Override public View getChildView(int g, int c, boolean last, View v, ViewGroup p) {
                if (v == null) {
                    v = LayoutInflater.from(ProspectsActivity.this)
                            .inflate(R.layout.item_document, p, false);
                }
                Prospect pr = (Prospect) getChild(g, c);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(
                        (pr.firstName.isEmpty() ? "" : pr.firstName + " ") + pr.lastName);
                String sub = pr.status + "  •  Contact le " + pr.createdAt;
                if (!pr.phone.isEmpty()) sub += "\n" + pr.phone;
                // The email joins the phone on the same line with a bullet when there is a phone,
                // and otherwise starts a new line.
                if (!pr.email.isEmpty()) sub += (pr.phone.isEmpty() ? "\n" : "  •  ") + pr.email;
                // A property id above zero means the prospect is assigned; a property that is no
                // longer found shows "?".
                if (pr.propertyId > 0) {
                    Property b = db.findBien(pr.propertyId);
                    sub += "\n🏠 " + (b == null ? "?" : b.getSummary());
                }
                // The budget is shown only when it is positive.
                if (pr.budget > 0) sub += "  •  Budget " + FormatUtils.formatEuro(pr.budget);
                ((TextView) v.findViewById(R.id.tvSousTitre)).setText(sub);
                return v;
            }

            @Override public boolean isChildSelectable(int g, int c) { return true; }
        };
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ProspectsChildClickListener(this));
        findViewById(R.id.fab).setOnClickListener(new ActionClickListener(8, this));
        reload();
    }

    /** Recale les prospects sur leur bien puis déplie les accordéons non vides. */
    public final void reload() {
        // Properties are reloaded too, so the groups and the dialog spinner follow changes made on
        // other screens.
        biens = db.listBiens();
        prospects = db.listProspects();
        groupes = new ArrayList<>();
        for (Property b : biens) {
            ProspectGroup grp = new ProspectGroup();
            grp.bien = b;
            groupes.add(grp);
        }
        ProspectGroup sansBien = new ProspectGroup();    // prospects rattachés à aucun bien
        for (Prospect p : prospects) {
            ProspectGroup cible = null;
            // Prospects whose property id is zero or matches no listed property fall into
            // sansBien. Example: 3 properties and 2 such prospects give 4 groups, and the summary
            // counts all 4 even when some property groups are empty.
            if (p.propertyId > 0) {
                for (ProspectGroup grp : groupes) {
                    if (grp.bien != null && grp.bien.propertyId == p.propertyId) { cible = grp; break; }
                }
            }
            (cible != null ? cible : sansBien).prospects.add(p);
        }
        if (!sansBien.prospects.isEmpty()) groupes.add(sansBien);
        // Notified once groupes is fully built, since the adapter reads that list directly.
        adapter.notifyDataSetChanged();
        tvResume.setText(prospects.size() + " prospect(s) — " + groupes.size() + " dossier(s)");
        // This loop only expands groups and never collapses any.
        for (int g = 0; g < groupes.size(); g++) {
            if (!groupes.get(g).prospects.isEmpty()) listView.expandGroup(g);
        }
    }

    public final void showProspectDialog(final Prospect existing, long preselectBienId) {
        // A null existing means creation with a fresh Prospect; otherwise the given object is
        // filled into the form and passed to the listeners.
        boolean creation = (existing == null);
        final Prospect p = creation ? new Prospect() : existing;
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_prospect, null);
        final EditText etNom = form.findViewById(R.id.etNom);
        final EditText etPrenom = form.findViewById(R.id.etPrenom);
        final EditText etEmail = form.findViewById(R.id.etEmail);
        final EditText etTel = form.findViewById(R.id.etTel);
        final Spinner spBien = form.findViewById(R.id.spBien);
        final EditText etBudget = form.findViewById(R.id.etBudget);
        final Spinner spStatut = form.findViewById(R.id.spStatut);
        final EditText etNotes = form.findViewById(R.id.etNotes);

        // The documents button receives the same prospect and fields as the save button.
        form.findViewById(R.id.btnDocsProsp).setOnClickListener(new ProspectSaveClickListener(this,
                    p, etNom, etPrenom, etEmail, etTel, spBien, etBudget, spStatut, etNotes));

        // Position 0 is "Bien indifférent", so the property at index i in biens sits at spinner
        // position i + 1.
        ArrayList<String> biensItems = new ArrayList<>();
        biensItems.add("Bien indifférent");
        for (Property b : biens) {
            biensItems.add(b.getSummary() + (b.isArchived() ? " (archivé)" : ""));
        }
        spBien.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, biensItems));
        spStatut.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, STATUTS));

        // A preselected property, coming from a group's add button, applies only when creating;
        // editing selects the prospect's own property below.
        if (creation && preselectBienId > 0) {           // bien présélectionné
            for (int i = 0; i < biens.size(); i++) {
                if (biens.get(i).propertyId == preselectBienId) spBien.setSelection(i + 1);
            }
        }
        if (!creation) {                                  // pré-remplissage pour la modification
            etNom.setText(p.lastName);
            etPrenom.setText(p.firstName);
            etEmail.setText(p.email);
            etTel.setText(p.phone);
            for (int i = 0; i < biens.size(); i++) {
                if (biens.get(i).propertyId == p.propertyId) spBien.setSelection(i + 1);
            }
            // A budget of zero or less leaves the field blank.
            if (p.budget > 0) etBudget.setText(FormatUtils.formatAmount(p.budget));
            for (int i = 0; i < STATUTS.length; i++) {
                // A status not found in STATUTS leaves the spinner on its first entry, Nouveau.
                if (STATUTS[i].equals(p.status)) spStatut.setSelection(i);
            }
            etNotes.setText(p.notes);
        }
        // Annuler only closes the dialog; only Enregistrer hands the fields to
        // ProspectSaveListener.
        new AlertDialog.Builder(this)
                .setTitle(creation ? "Nouveau prospect" : "Modifier")
                .setView(form)
                .setPositiveButton("Enregistrer", new ProspectSaveListener(this, p, etNom,
                        etPrenom, etEmail, etTel, spBien, etBudget, spStatut, etNotes, creation))
                .setNegativeButton("Annuler", null).show();
    }

}
