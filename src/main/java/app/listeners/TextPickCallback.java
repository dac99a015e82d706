package app.listeners;

import android.widget.EditText;

import app.util2.FormatUtils;

/**
 * Rappel du sélecteur de date : conserve la date choisie dans le registre des valeurs,
 * la recopie au format français dans le champ dédié, puis lance la mise à jour.
 */
public final class TextPickCallback implements FormatUtils.DateSelectedListener {

    public final String[] values;
    public final EditText field;
    public final RegularisationUpdater refresh;

    public TextPickCallback(String[] values, EditText field, RegularisationUpdater refresh) {
        this.values = values;
        this.field = field;
        this.refresh = refresh;
    }

    @Override
    public final void onDateSelected(String date) {
        // The raw picker value is kept in the holder, and only the field shows the French format.
        // refresh runs last, after both are updated.
        values[0] = date;
        String formatted = FormatUtils.toFrenchDate(date);
        field.setText(formatted);
        refresh.run();
    }
}
