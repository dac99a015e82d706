/*
 * Lists hand-entered deadline reminders and opens a dialog to create or edit one. onCreate builds
 * the row adapter and then calls loadRappels, which replaces the shared rappels list from
 * BailDatabase.listRappels and refreshes the adapter. Each row works out, at display time, how
 * many days separate today from the reminder date, and picks its status text and color from that.
 * Row clicks and the add button go to listener objects built with this activity. showRappelDialog
 * gathers the title, date, notes and done flag, and hands them to RappelSaveListener.
 */
package com.elrara.bailliko;

import app.model.Occupant;
import app.db.BailDatabase;
import app.listeners.ListItemClickHandler;
import app.listeners.MultiActionClickListener2;
import app.listeners.RappelSaveListener;
import app.listeners.ViewActionClickListener;
import app.util2.FormatUtils;
import app.util2.InsetsListener;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;
import app.text.TextHelper;

/**
 * Liste des rappels d'échéances saisis à la main (ex : taxe foncière), avec leur
 * date et leur état.
 *
 * Représentation : un Occupant par rappel, name = titre, address = date d'échéance
 * (ISO), phone = notes, kind != 0 quand le rappel est fait.
 */
public class RappelsActivity extends BaseActivity {

    /**
     * Opened once in onCreate; loadRappels and the dialog flow read from it.
     */
    public BailDatabase db;
    /**
     * Null until the first loadRappels; getCount treats null as an empty list, while getItem,
     * getItemId and getView assume it is set.
     */
    public ArrayList<Occupant> rappels;
    public BaseAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_rappels);
        setTitle("⏰ Rappels d'échéances");

        db = new BailDatabase(this);
        ListView list = (ListView) findViewById(R.id.listRappel);
        adapter = new BaseAdapter() {
            @Override public int getCount() { return rappels == null ? 0 : rappels.size(); }
            @Override public Object getItem(int pos) { return rappels.get(pos); }
            @Override public long getItemId(int pos) { return rappels.get(pos).id; }
            @Override public View getView(int pos, View v, ViewGroup parent) {
                if (v == null) {
                    v = LayoutInflater.from(RappelsActivity.this)
                            .inflate(R.layout.item_document, parent, false);
                }
                Occupant r = rappels.get(pos);
                ((TextView) v.findViewById(R.id.tvTitre)).setText(
                        (r.done != 0 ? "✅ " : "⏰ ") + r.title);

                TextView sub = (TextView) v.findViewById(R.id.tvSousTitre);
                String texte = FormatUtils.toFrenchDate(r.reminderDate);
                // Negative means the date has passed: delta -3 shows "EN RETARD de 3 j", 0 shows
                // "AUJOURD'HUI" and 5 shows "dans 5 j". It is also computed for done reminders,
                // but there it changes neither text nor color.
                int delta = FormatUtils.daysBetween(FormatUtils.todayIso(), r.reminderDate);
                if (r.done == 0) { // rappel en attente : on dit où on en est
                    if (delta < 0) texte = TextHelper.build(InsetsListener.concatStrings(texte, " — EN RETARD de "), -delta, " j");
                    else if (delta == 0) texte = TextHelper.concat(texte, " — AUJOURD'HUI");
                    else texte = texte + " — dans " + delta + " j";
                }
                // The notes line is added only when notes are non-null and non-empty, so a
                // reminder without notes keeps a single-line subtitle.
                if (r.notes != null && !r.notes.isEmpty()) {
                    texte = InsetsListener.concatStrings(texte, "\n").append(r.notes).toString();
                }
                sub.setText(texte);
                // Done reminders always take the first color. Pending ones are split into overdue
                // (delta below 0), due within a week (0 to 7, so today counts) and later.
                sub.setTextColor(r.done != 0 ? 0xFF9E9E9E
                        : delta < 0 ? 0xFFC62828 : delta <= 7 ? 0xFFEF6C00 : 0xFF2E7D32);
                return v;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListItemClickHandler(4, this));

        findViewById(R.id.btnAjouter).setOnClickListener(new ViewActionClickListener(13, this));
        // Must run after adapter is assigned, because loadRappels calls notifyDataSetChanged on
        // it.
        loadRappels();
    }

    public final void loadRappels() {
        rappels = db.listRappels();
        adapter.notifyDataSetChanged();
    }

    /** Création (r==null) ou modification d'un rappel. */
    public final void showRappelDialog(final Occupant r) {
        // A null argument means creation, so a fresh Occupant is edited. Otherwise the existing
        // object itself is filled and passed on to the save listener.
        final Occupant rappel = r != null ? r : new Occupant();
        // A one-element array, so one holder is shared by the date field's click listener and the
        // save listener. It starts at today when the reminder date is null or empty.
        final String[] date = {rappel.reminderDate != null && !rappel.reminderDate.isEmpty() ? rappel.reminderDate : FormatUtils.todayIso()};
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 24, 48, 0);
        final EditText nom = new EditText(this);
        nom.setHint("Titre (ex : Taxe foncière)");
        nom.setText(rappel.title);
        final EditText quand = new EditText(this);
        // Not focusable, so the date cannot be typed; it changes only through the click listener
        // set below.
        quand.setFocusable(false); quand.setClickable(true);
        quand.setText(FormatUtils.toFrenchDate(date[0]));
        quand.setOnClickListener(new MultiActionClickListener2(this, date, quand, 3));
        final EditText note = new EditText(this);
        note.setHint("Notes (optionnel)"); note.setText(rappel.notes);
        final CheckBox fait = new CheckBox(this);
        fait.setText("Marquer comme fait"); fait.setChecked(rappel.done != 0);
        form.addView(nom); form.addView(quand); form.addView(note); form.addView(fait);
        // Annuler has no listener, so it only closes the dialog. Saving is left to
        // RappelSaveListener, which gets the reminder object and the form widgets.
        new AlertDialog.Builder(this)
                .setTitle(r == null ? "Nouveau rappel" : "Modifier le rappel")
                .setView(form)
                .setPositiveButton("Enregistrer", new RappelSaveListener(this, rappel, nom, date, note, fait))
                .setNegativeButton("Annuler", null).show();
    }

}
