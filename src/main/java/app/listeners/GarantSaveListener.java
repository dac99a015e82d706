/*
 * Copies the guarantor dialog's fields into the given Garant, ties it to the screen's lease, and
 * inserts or updates it in the garants table, then reloads the screen's list. A blank name stops
 * the save with a toast before any database write.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.GarantsActivity;

import app.db.BailDatabase;
import app.model.Garant;
import app.text.TextHelper;
import app.text.TextJoiner;

/**
 * Listener du dialogue de création/édition d'un garant : lit les champs du formulaire,
 * les affecte au garant cible et l'enregistre en base.
 */
public final class GarantSaveListener implements DialogInterface.OnClickListener {

    public final GarantsActivity activity;
    public final Garant garant;
    public final EditText nameField;
    public final EditText phoneField;
    public final EditText emailField;
    public final EditText addressField;
    public final Spinner statusSpinner;
    public final Spinner kindSpinner;
    public final Spinner bankSpinner;
    public final EditText incomeField;
    public final EditText noteField;
    public final EditText extraField;
    /**
     * True updates the row matching the garant's id and false inserts a new row; the id itself
     * plays no part in the choice.
     */
    public final boolean isEdit;

    /**
     * @param activity    écran appelant
     * @param garant      garant à compléter et enregistrer
     * @param isEdit       {@code true} pour mettre à jour le garant existant, {@code false} pour l'insérer
     */
    public GarantSaveListener(GarantsActivity activity, Garant garant, EditText nameField,
                                EditText addressField, EditText emailField, EditText phoneField,
                                Spinner statusSpinner, Spinner kindSpinner, Spinner bankSpinner, EditText incomeField,
                                EditText noteField, EditText extraField, boolean isEdit) {
        // Parameters arrive in the order name, address, email, phone but are assigned by name, so
        // callers must pass the fields in that parameter order.
        this.activity = activity;
        this.garant = garant;
        this.nameField = nameField;
        this.phoneField = phoneField;
        this.emailField = emailField;
        this.addressField = addressField;
        this.statusSpinner = statusSpinner;
        this.kindSpinner = kindSpinner;
        this.bankSpinner = bankSpinner;
        this.incomeField = incomeField;
        this.noteField = noteField;
        this.extraField = extraField;
        this.isEdit = isEdit;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // The lease id is taken from the activity on every save, overriding any value already on
        // the garant.
        garant.bailId = activity.bailId;
        garant.name = TextHelper.textOf(nameField);
        garant.phone = TextHelper.textOf(phoneField);
        garant.email = TextHelper.textOf(emailField);
        garant.address = TextHelper.textOf(addressField);
        // The spinner names do not match their targets: statusSpinner gives the person type,
        // kindSpinner the engagement type and bankSpinner the duration type. noteField fills the
        // reference and extraField the notes.
        garant.personType = statusSpinner.getSelectedItem().toString();
        garant.engagementType = kindSpinner.getSelectedItem().toString();
        garant.durationType = bankSpinner.getSelectedItem().toString();
        garant.maxAmount = TextJoiner.numberOf(incomeField);
        garant.reference = TextHelper.textOf(noteField);
        garant.notes = TextHelper.textOf(extraField);
        // All fields are assigned before this check, so a rejected save leaves the garant object
        // changed.
        if (garant.name.isEmpty()) {
            Toast.makeText(activity, "Le nom est obligatoire", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isEdit) {
            activity.db.getWritableDatabase()
                    .update("garants", BailDatabase.garantValues(garant), "id=?",
                            new String[]{String.valueOf(garant.id)});
        } else {
            activity.db.getWritableDatabase()
                    .insert("garants", null, BailDatabase.garantValues(garant));
        }
        activity.reloadGarants();
        Toast.makeText(activity, "Garant enregistré", Toast.LENGTH_SHORT).show();
    }
}
