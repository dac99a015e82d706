/*
 * Rewrites the total label as the sum of the two amount fields, formatted in euros.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.TextView;

import app.util2.FormatUtils;
import com.elrara.bailliko.LoyersActivity;
import app.text.TextJoiner;

/**
 * Recalcule le libellé "Total" à partir des deux montants saisis.
 */
public final class TotalUpdateRunnable implements Runnable {
    public final TextView totalView;
    public final EditText baseField;
    public final EditText extraField;

    public TotalUpdateRunnable(TextView totalView, EditText baseField, EditText extraField) {
        this.totalView = totalView;
        this.baseField = baseField;
        this.extraField = extraField;
    }

    @Override
    public final void run() {
        double p1 = TextJoiner.numberOf(baseField);
        // The two fields are parsed by different helpers, TextJoiner.numberOf and
        // FormatUtils.parseAmount. With 500 and 50 entered, the label reads Total : followed by
        // formatEuro(550.0).
        String str = "Total : ".concat(FormatUtils.formatEuro(FormatUtils.parseAmount(extraField.getText().toString()) + p1));
        totalView.setText(str);
    }
}
