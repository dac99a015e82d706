package app.listeners;

import android.widget.EditText;

import app.util2.FormatUtils;

/** Garde la date choisie dans holder[0] et l'affiche au format français dans le champ. */
public final class RappelDateListener implements FormatUtils.DateSelectedListener {
    public final String[] holder;
    public final EditText field;

    public RappelDateListener(String[] holder, EditText field) {
        this.holder = holder;
        this.field = field;
    }

    @Override
    public final void onDateSelected(String date) {
        holder[0] = date;
        field.setText(FormatUtils.toFrenchDate(date));
    }
}
