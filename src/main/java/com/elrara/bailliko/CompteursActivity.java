/*
 * Lists the meter readings stored for one property and builds the dialog for entering a new
 * reading or editing one. onCreate finds the property from the "bien_id" intent extra and closes
 * the screen when none is found. It then builds an adapter over the shared releves list and calls
 * loadReleves, which refills that list from the compteurs table and refreshes the adapter. For
 * each row, the adapter works out consumption against the closest earlier reading of the same
 * type. showReleveDialog passes the reading, its form fields and the date slot to
 * DialogConfirmClickListener.
 */
package com.elrara.bailliko;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;
import app.listeners.DialogConfirmClickListener;
import app.listeners.ItemActionListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.ValueDialogClickListener;
import app.model.Property;
import app.model.UtilityBill;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Relevés de compteurs d'un bien.
 * La consommation se calcule en faisant la différence entre deux relevés
 * successifs du même type : on mémorise donc l'index relevé à une date donnée.
 */
public class CompteursActivity extends BaseActivity {

    public static final int NO_ID = 0;

    public Property property;
    public BailDatabase dbHelper;
    /**
     * Holds UtilityBill objects. It is null until the first load, which getCount treats as empty,
     * and loadReleves replaces it as a whole.
     */
    public ArrayList releves;
    /**
     * Must exist before loadReleves runs, because loadReleves calls notifyDataSetChanged on it.
     */
    public BaseAdapter adapter;

    public final void loadReleves() {
        ArrayList list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every column and relies on the order id, property id, type, date, index, notes for
        // the getters below. Sorting dates as text is chronological only when every date has the
        // same fixed-width year-month-day form.
        Cursor cursor = db.query("compteurs", null, "bien_id=?",
                new String[] {String.valueOf(property.propertyId)}, null, null, "date_releve DESC");
        while (cursor.moveToNext()) {
            UtilityBill releve = new UtilityBill();
            releve.id = cursor.getLong(0);
            releve.propertyId = cursor.getLong(1);
            releve.type = BailDatabase.readStringAt(cursor, 2);
            releve.readingDate = BailDatabase.readStringAt(cursor, 3);
            releve.indexValue = cursor.getDouble(4);
            releve.notes = BailDatabase.readStringAt(cursor, 5);
            list.add(releve);
        }
        cursor.close();
        // Swaps in the new list before notifying, so the adapter never sees a half-filled list.
        releves = list;
        adapter.notifyDataSetChanged();
    }

    public final void showReleveDialog(final UtilityBill existing) {
        // An existing reading is edited in place rather than copied, so the object shown in the
        // list is the one passed to the confirm listener.
        final UtilityBill releve = existing == null ? new UtilityBill() : existing;
        if (existing == null) { // défauts sur un nouveau relevé
            releve.propertyId = property.propertyId;
            releve.readingDate = FormatUtils.todayIso();
        }
        // A one-element array gives the listeners a shared, mutable slot for the date. An empty
        // stored date falls back to today.
        final String[] date = new String[] {
                releve.readingDate.isEmpty() ? FormatUtils.todayIso() : releve.readingDate };

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 24, 48, 0);

        Spinner spEnergie = new Spinner(this);
        spEnergie.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, UtilityBill.UTILITY_TYPES));
        // If no entry matches, for example when a new reading has no type, the spinner stays on
        // its first entry.
        for (int i = 0; i < UtilityBill.UTILITY_TYPES.length; i++) {
            if (UtilityBill.UTILITY_TYPES[i].equals(releve.type))
                spEnergie.setSelection(i);
        }

        EditText etDate = new EditText(this);
        // Not focusable, so no keyboard opens and a tap goes straight to the date listener.
        etDate.setFocusable(false);
        etDate.setClickable(true);
        etDate.setText(FormatUtils.toFrenchDate(date[0]));
        etDate.setOnClickListener(new ValueDialogClickListener(this, date, etDate));

        EditText etIndex = new EditText(this);
        etIndex.setHint("Index relevé");
        etIndex.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A new reading leaves the field empty so the hint shows instead of a zero index.
        if (existing != null) etIndex.setText(FormatUtils.formatAmount(releve.indexValue));

        EditText etNotes = new EditText(this);
        etNotes.setHint("Notes (optionnel)");
        etNotes.setText(releve.notes);

        form.addView(spEnergie);
        form.addView(etDate);
        form.addView(etIndex);
        form.addView(etNotes);

        new AlertDialog.Builder(this)
                .setTitle(existing == null ? "Nouveau relevé" : "Modifier le relevé")
                .setView(form)
                .setPositiveButton("Enregistrer",
                        new DialogConfirmClickListener(this, releve, spEnergie, date, etIndex, etNotes))
                .setNegativeButton("Annuler", null)
                .show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_compteurs);

        dbHelper = new BailDatabase(this);
        // A missing extra gives -1. When no property is found, the return stops setup before
        // property is read.
        property = dbHelper.findBien(getIntent().getLongExtra("bien_id", -1L));
        if (property == null) {
            finish();
            return;
        }
        setTitle("Compteurs : " + property.getSummary());
        ((TextView) findViewById(R.id.tvTitre)).setText(property.getSummary() + "\n"
                + property.getFullAddress());

        ListView list = (ListView) findViewById(R.id.listCpt);
        adapter = new BaseAdapter() {
            @Override public int getCount() {
                return releves == null ? 0 : releves.size();
            }
            @Override public Object getItem(int position) {
                return releves.get(position);
            }
            @Override public long getItemId(int position) {
                return ((UtilityBill) releves.get(position)).id;
            }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(CompteursActivity.this)
                            .inflate(R.layout.item_document, parent, false);
                UtilityBill releve = (UtilityBill) releves.get(position);
                ((TextView) convertView.findViewById(R.id.tvTitre))
                        .setText("🔢 " + releve.type + " — " + FormatUtils.formatAmount(releve.indexValue));

                // Consommation = différence avec le relevé précédent
                // (même type d'énergie, date antérieure la plus proche).
                String ligne = FormatUtils.toFrenchDate(releve.readingDate);
                // Picks the same-type reading with the latest date that is strictly earlier. For
                // successive readings with indexes 100, 130 and 160, the last shows a consumption
                // of 30 (160 minus 130), not 60. Two readings on the same date never count as each
                // other's predecessor. Each row scans the whole list.
                UtilityBill precedent = null;
                for (Object o : releves) {
                    UtilityBill cand = (UtilityBill) o;
                    if (cand.id != releve.id
                            && cand.type.equals(releve.type)
                            && cand.readingDate.compareTo(releve.readingDate) < 0
                            && (precedent == null
                                    || cand.readingDate.compareTo(precedent.readingDate) > 0))
                        precedent = cand;
                }
                // The earliest reading of each type has no predecessor, so it shows only its date.
                if (precedent != null) {
                    ligne += "  •  conso : "
                            + FormatUtils.formatAmount(releve.indexValue - precedent.indexValue);
                }
                String sousTitre = ligne;
                // Notes go on a second line only when present.
                if (releve.notes != null && !releve.notes.isEmpty())
                    sousTitre += "\n" + releve.notes;
                ((TextView) convertView.findViewById(R.id.tvSousTitre)).setText(sousTitre);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemActionListener(2, this));

        findViewById(R.id.btnAjouter).setOnClickListener(new ScreenActionClickListener(1, this));
        // First load runs last, once the adapter it notifies is attached to the list.
        loadReleves();
    }
}
