/*
 * Builds a ReminderLetter from the dialog's spinners and text fields when its button is pressed,
 * stores it, then reloads the activity's reminder list. The selection in itemSpinner picks the
 * RentCall the reminder refers to. The sent date is today's date in ISO form.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.RentCall;
import app.model.ReminderLetter;
import app.util2.FormatUtils;
import com.elrara.bailliko.RelancesActivity;

import java.util.ArrayList;
import app.text.TextHelper;

/**
 * Enregistre une relance pour l'échéance {@link RentCall} choisie dans le spinner,
 * datée du jour.
 */
public final class RelanceSaveListener implements DialogInterface.OnClickListener {
    public final RelancesActivity activity;
    public final ArrayList items;
    public final Spinner itemSpinner;
    public final Spinner monthSpinner;
    public final Spinner typeSpinner;
    public final EditText amountEdit;
    public final EditText noteEdit;

    public RelanceSaveListener(RelancesActivity activity, ArrayList items, Spinner itemSpinner, Spinner monthSpinner,
                               Spinner typeSpinner, EditText amountEdit, EditText noteEdit) {
        this.activity = activity;
        this.items = items;
        this.itemSpinner = itemSpinner;
        this.monthSpinner = monthSpinner;
        this.typeSpinner = typeSpinner;
        this.amountEdit = amountEdit;
        this.noteEdit = noteEdit;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The spinner must have a selection, and its entries must be in the same order as items,
        // because its position indexes items directly.
        int selectedIdx = itemSpinner.getSelectedItemPosition();
        RentCall quittanceImpayee = (RentCall) items.get(selectedIdx);
        ReminderLetter relance = new ReminderLetter();
        relance.rentCallId = quittanceImpayee.id;
        // Positions are zero-based, so the first entry gives level 1 and position 2 gives level 3.
        relance.level = monthSpinner.getSelectedItemPosition() + 1;
        relance.sentDate = FormatUtils.todayIso();
        relance.channel = typeSpinner.getSelectedItem().toString();
        // The subject takes amountEdit's text and the message takes noteEdit's text.
        relance.subject = TextHelper.textOf(amountEdit);
        relance.message = TextHelper.textOf(noteEdit);
        activity.db.insertRelance(relance);
        activity.loadRelances();
        Toast.makeText(activity, "Relance enregistrée", Toast.LENGTH_SHORT).show();
    }
}
