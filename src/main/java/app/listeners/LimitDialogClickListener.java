package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util2.FormatUtils;

import com.elrara.bailliko.DiagnosticsActivity;

/** Écouteur de clic sur les options de la date limite d'un diagnostic : soit ouvre un sélecteur de date (sur la valeur saisie, ou la date par défaut si vide), soit efface la date limite. */
public final class LimitDialogClickListener implements DialogInterface.OnClickListener {

    public final DiagnosticsActivity activity;
    public final String[] values;
    public final String[] defaults;
    public final boolean[] enabled;
    public final EditText limitField;

    public LimitDialogClickListener(DiagnosticsActivity diagnosticsActivity, String[] inputDates, String[] dates, boolean[] enabledFlags, EditText field) {
        activity = diagnosticsActivity;
        values = inputDates;
        defaults = dates;
        enabled = enabledFlags;
        limitField = field;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        // Index 0 opens the picker; any other index clears the limit.
        if (index == 0) {
            // An empty stored value falls back to defaults[0] as the picker's starting date.
            String date = values[0].isEmpty() ? defaults[0] : values[0];
            FormatUtils.showDatePicker(activity, date, new ContratBailAutoCompleteCallbacks(values, enabled, limitField));
            return;
        }
        // Clearing resets the shared holders and shows a placeholder text rather than an empty
        // field.
        values[0] = "";
        enabled[0] = false;
        limitField.setText("(sans limite)");
    }
}
