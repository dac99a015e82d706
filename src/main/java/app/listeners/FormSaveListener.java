/*
 * Saves one of two create/edit dialogs, chosen by which constructor built the listener: an
 * inventory article (mode 0) or a tenant (mode 1). Both constructors fill the same general fields,
 * and onClick casts them back and maps each field to a record attribute by position, not by name.
 * Each branch copies the form into the record and stops with a toast when the required text is
 * blank. Otherwise it writes the record to the database, then refreshes the host's list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LocatairesActivity;

import app.db.BailDatabase;
import app.model.InsurancePolicy;
import app.model.Property;
import app.model.Tenant;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.ui.BaseActivity;
import app.util2.FormatUtils;

/** Listeners de sauvegarde des dialogues de création/édition factorisés (mode 0..1). */
public final class FormSaveListener implements DialogInterface.OnClickListener {

    public final BaseActivity host;
    public final Object record;
    public final EditText firstField;
    public final Spinner spinner;
    /**
     * Holds the category Spinner in mode 0 and the civility String[] in mode 1; onClick casts it
     * according to the mode.
     */
    public final Object data;
    public final EditText secondField;
    public final EditText thirdField;
    public final EditText fourthField;
    public final EditText fifthField;
    public final boolean isEdit;
    /**
     * Set only by the constructors, so it is always 0 or 1.
     */
    public final int mode;

    // Mode 0 : article d'inventaire
    public FormSaveListener(InventaireActivity host, InsurancePolicy record, Spinner spinner, EditText firstField,
                               EditText secondField, EditText thirdField, EditText fourthField,
                               Spinner data, EditText fifthField, boolean isEdit) {
        this.mode = 0;
        this.host = host;
        this.record = record;
        this.spinner = spinner;
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.data = data;
        this.fifthField = fifthField;
        this.isEdit = isEdit;
    }

    // Mode 1 : locataire (ordre de paramètres différent)
    public FormSaveListener(LocatairesActivity host, Tenant record, EditText firstField, Spinner spinner,
                               String[] data, EditText secondField, EditText thirdField,
                               EditText fourthField, EditText fifthField, boolean isEdit) {
        this.mode = 1;
        this.host = host;
        this.record = record;
        this.firstField = firstField;
        this.spinner = spinner;
        this.data = data;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.fifthField = fifthField;
        this.isEdit = isEdit;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // Any mode other than 0 would take the tenant branch.
        switch (this.mode) {
            case 0: {
                    final InventaireActivity v = (InventaireActivity) this.host;
                    final InsurancePolicy item = ((InsurancePolicy) this.record);
                    final Spinner bienSpinner = this.spinner;
                    final EditText nameField = this.firstField;
                    final EditText qtyField = this.secondField;
                    final EditText locationField = this.thirdField;
                    final EditText notesField = this.fourthField;
                    final Spinner categorySpinner = ((Spinner) this.data);
                    final EditText dateField = this.fifthField;


                    // The selected position indexes v.biens, so the spinner's entries must be in
                    // the same order as that list.
                    Property bien = v.biens.get(bienSpinner.getSelectedItemPosition());
                    item.propertyId = bien.propertyId;
                    // The field names do not match their use: firstField gives the room,
                    // secondField the designation, thirdField the quantity, fourthField the value
                    // and fifthField the notes.
                    item.room = TextHelper.textOf(nameField);
                    item.designation = TextHelper.textOf(qtyField);
                    // Quantity is at least 1: a parsed 0 or -2 is stored as 1.
                    item.quantity = Math.max(1, FormatUtils.parseIntSafe(locationField.getText().toString()));
                    item.value = TextJoiner.numberOf(notesField);
                    item.condition = categorySpinner.getSelectedItem().toString();
                    item.notes = TextHelper.textOf(dateField);
                    // Checked after every attribute is assigned, so a rejected entry still leaves
                    // the item modified.
                    if (item.designation.isEmpty()) {
                        Toast.makeText(v, "La désignation est obligatoire", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isEdit) {
                        // The update matches the row by its id.
                        v.repository.getWritableDatabase()
                                .update("inventaire", BailDatabase.inventaireValues(item), "id=?",
                                        new String[]{String.valueOf(item.id)});
                    } else {
                        v.repository.getWritableDatabase()
                                .insert("inventaire", null, BailDatabase.inventaireValues(item));
                    }
                    // The list is refreshed only after a write, not after the rejection above.
                    v.refreshList();
                    Toast.makeText(v, "Article enregistré", Toast.LENGTH_SHORT).show();
                    break;
                }
            default: {
                    final LocatairesActivity lz = (LocatairesActivity) this.host;
                    final Tenant t = ((Tenant) this.record);
                    final EditText nameField2 = this.firstField;
                    final Spinner civilitySpinner = this.spinner;
                    final String[] civilities = ((String[]) this.data);
                    final EditText firstNameField = this.secondField;
                    final EditText emailField = this.thirdField;
                    final EditText phoneField = this.fourthField;
                    final EditText addressField = this.fifthField;


                    // Here secondField is the first name, thirdField the email, fourthField the
                    // phone and fifthField the address.
                    t.lastName = TextHelper.textOf(nameField2);
                    // Position 0 stores an empty civility, so entry 0 of the array is never saved;
                    // position 2 stores civilities[2]. The array must have an entry for every
                    // spinner position.
                    t.civility = civilitySpinner.getSelectedItemPosition() == 0
                            ? "" : civilities[civilitySpinner.getSelectedItemPosition()];
                    t.firstName = TextHelper.textOf(firstNameField);
                    t.phone = TextHelper.textOf(phoneField);
                    t.email = TextHelper.textOf(emailField);
                    t.address = TextHelper.textOf(addressField);
                    // As in mode 0, the record has already changed when a blank last name stops
                    // the save.
                    if (t.lastName.isEmpty()) {
                        Toast.makeText(lz, "Le nom est obligatoire", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An insert happens only when isEdit is false and the id is not positive. Every
                    // other combination updates.
                    if (!isEdit && t.id <= 0) {
                        lz.db.insertLocataire(t);
                    } else {
                        lz.db.updateLocataire(t);
                    }
                    // Refreshes the host's filtered list after the write.
                    lz.applyFilter();
                    Toast.makeText(lz, "Locataire enregistré", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
