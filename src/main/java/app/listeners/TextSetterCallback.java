/*
 * Date-picker callback that writes the picked date, converted by FormatUtils.toFrenchDate, into
 * one field. The kind is kept per instance, but every branch (0, 1 and any other value) sets the
 * same text, so the visible result never depends on the kind.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.TextView;

import app.util2.FormatUtils;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.RegularisationsActivity;

public final class TextSetterCallback implements FormatUtils.DateSelectedListener {
    public final EditText target;
    public final int kind;

    public TextSetterCallback(EditText target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDateSelected(String date) {
        int kind = this.kind;
        TextView target = this.target;
        switch (kind) {
            case 0: {
                target.setText(FormatUtils.toFrenchDate(date));
                return;
            }
            case 1: {
                String[] categories = DocumentsProspectActivity.CATEGORIES;
                target.setText(FormatUtils.toFrenchDate(date));
                return;
            }
            default: {
                target.setText(FormatUtils.toFrenchDate(date));
                return;
            }
        }
    }
}
