/*
 * Shows the guarantors attached to one lease, whose id arrives as the "bail_id" intent extra, and
 * lets the user add or edit them. onCreate resolves the lease and its property for the title,
 * binds a list adapter over the garants field and loads it through reloadGarants. showGarantDialog
 * builds a form, filled from an existing guarantor or left blank for a new one, and hands every
 * input to a save listener. reloadGarants replaces the whole list from the database and refreshes
 * the count line.
 */
package com.elrara.bailliko;

import app.model.Garant;
import app.model.Lease;
import app.model.Property;
import app.db.BailDatabase;
import app.listeners.GarantSaveListener;
import app.listeners.ActionClickListener5;
import app.listeners.ListItemClickListener;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;

public class GarantsActivity extends BaseActivity {
    // Types de garants
    public static final String[] PERSON_TYPES = { "Personne physique", "Personne morale", "Visale", "Autre" };
    // Nature de l'engagement
    public static final String[] ENGAGEMENT_TYPES = { "Caution solidaire", "Caution simple" };
    // Durée de l'engagement
    public static final String[] DURATION_TYPES = { "Durée indéterminée", "Limitée à la durée initiale du bail" };

    /**
     * Lease id from the intent; a value of 0 or less closes the screen during onCreate.
     */
    public long bailId;
    public BailDatabase db;
    /**
     * Null until the first reload; the adapter reports zero rows while it is null.
     */
    public ArrayList<Garant> garants;
    public BaseAdapter adapter;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_garants);
        db = new BailDatabase(this);
        bailId = getIntent().getLongExtra("bail_id", -1L);
        // Returning right after finish() skips all view setup, so no adapter or listeners are
        // created for an invalid id.
        if (bailId <= 0) { finish(); return; }
        Lease lease = db.findBail(bailId);
        // A missing lease or property leaves the title as plain "Garants" with no suffix.
        Property property = lease == null ? null : db.findBien(lease.propertyId);
        setTitle("Garants" + (property == null ? "" : " — " + property.getSummary()));

        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override public int getCount() { return garants == null ? 0 : garants.size(); }
            @Override public Object getItem(int position) { return garants.get(position); }
            @Override public long getItemId(int position) { return garants.get(position).id; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a view is inflated only when none is offered for reuse, and
                // both text views are rewritten each time so no stale data remains.
                if (convertView == null) { convertView = LayoutInflater.from(GarantsActivity.this).inflate(R.layout.item_document, parent, false); }
                Garant garant = garants.get(position);
                ((TextView) convertView.findViewById(R.id.tvTitre)).setText(garant.name + "  •  " + garant.personType);
                // The subtitle joins only non-empty parts: email and phone share a line with a
                // bullet, while reference and maximum amount each start a new line. Email plus
                // reference gives "email" then "Réf : …" on the next line, and nothing at all
                // shows "—". email, phone and reference must be non-null because isEmpty is called
                // on them.
                String subtitle = "";
                if (!garant.email.isEmpty()) subtitle += garant.email;
                if (!garant.phone.isEmpty()) subtitle += (subtitle.isEmpty() ? "" : "  •  ") + garant.phone;
                if (!garant.reference.isEmpty()) subtitle += (subtitle.isEmpty() ? "" : "\n") + "Réf : " + garant.reference;
                // A maximum of 0 or less counts as no stated limit and is not shown.
                if (garant.maxAmount > 0) subtitle += (subtitle.isEmpty() ? "" : "\n") + "Engagement max : " + FormatUtils.formatAmount(garant.maxAmount);
                ((TextView) convertView.findViewById(R.id.tvSousTitre)).setText(subtitle.isEmpty() ? "—" : subtitle);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickListener(2, this));
        findViewById(R.id.fab).setOnClickListener(new ActionClickListener5(8, this));
        reloadGarants();
    }

    // Recharge la liste des garants / cautions de ce bail et rafraîchit l'affichage + la pastille de résumé.
    public final void reloadGarants() {
        // The list reference is replaced and the adapter reads garants on every call, so notifying
        // it is enough to show the new rows.
        garants = db.listGarants(bailId);
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.tvResume)).setText(garants.size() + " garant(s) / caution(s)");
    }

    // Ouvre le formulaire de saisie / modification d'un garant, enregistré par le bouton « Enregistrer ».
    public final void showGarantDialog(final Garant garant) {
        // A null argument means creation and a fresh Garant receives the form data; otherwise the
        // passed object itself is edited.
        final boolean isEdit = garant != null;
        final Garant editingGarant = (garant == null) ? new Garant() : garant;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_garant, null);
        final EditText nomInput = (EditText) dialogView.findViewById(R.id.etNom);
        final EditText adresseInput = (EditText) dialogView.findViewById(R.id.etAdresse);
        final EditText emailInput = (EditText) dialogView.findViewById(R.id.etEmail);
        final EditText telInput = (EditText) dialogView.findViewById(R.id.etTel);
        final Spinner spType = (Spinner) dialogView.findViewById(R.id.spType);
        final Spinner spEngagement = (Spinner) dialogView.findViewById(R.id.spEngagement);
        final Spinner spDuree = (Spinner) dialogView.findViewById(R.id.spDuree);
        final EditText montantInput = (EditText) dialogView.findViewById(R.id.etMontant);
        final EditText refInput = (EditText) dialogView.findViewById(R.id.etRef);
        final EditText notesInput = (EditText) dialogView.findViewById(R.id.etNotes);
        spType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, PERSON_TYPES));
        spEngagement.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ENGAGEMENT_TYPES));
        spDuree.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, DURATION_TYPES));
        if (isEdit) {
            nomInput.setText(editingGarant.name);
            adresseInput.setText(editingGarant.address);
            emailInput.setText(editingGarant.email);
            telInput.setText(editingGarant.phone);
            // Spinners are matched by exact label text, so a stored value not in the array leaves
            // the spinner on its first entry. Renaming the labels in the arrays above would stop
            // older stored values from matching.
            for (int i = 0; i < PERSON_TYPES.length; i++) if (PERSON_TYPES[i].equals(editingGarant.personType)) spType.setSelection(i);
            for (int i = 0; i < ENGAGEMENT_TYPES.length; i++) if (ENGAGEMENT_TYPES[i].equals(editingGarant.engagementType)) spEngagement.setSelection(i);
            for (int i = 0; i < DURATION_TYPES.length; i++) if (DURATION_TYPES[i].equals(editingGarant.durationType)) spDuree.setSelection(i);
            // The amount field stays blank for 0 or less, matching the list display.
            if (editingGarant.maxAmount > 0) montantInput.setText(FormatUtils.formatAmount(editingGarant.maxAmount));
            refInput.setText(editingGarant.reference);
            notesInput.setText(editingGarant.notes);
        }
        // The save listener receives the Garant, every input and isEdit; "Annuler" has no
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(isEdit ? "Modifier le garant" : "Nouveau garant")
                .setView(dialogView)
                .setPositiveButton("Enregistrer", new GarantSaveListener(this, editingGarant, nomInput, adresseInput, emailInput, telInput, spType, spEngagement, spDuree, montantInput, refInput, notesInput, isEdit))
                .setNegativeButton("Annuler", null)
                .show();
    }

}
