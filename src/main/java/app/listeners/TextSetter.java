package app.listeners;

import android.widget.EditText;
import android.widget.TextView;

import app.util2.FormatUtils;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.LoyersActivity;

/**
 * Callback de sélection de date : affiche la date choisie au format
 * français dans le champ donné.
 *
 * - mode=0 : BailDetailActivity
 * - mode=1 : DepensesActivity
 * - mode=2 : EmpruntsActivity
 * - mode=3 : LoyersActivity
 */
public final class TextSetter implements FormatUtils.DateSelectedListener {
    public final int mode;
    public final EditText view;

    public TextSetter(EditText view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onDateSelected(String val) {
        TextView target = view;
        switch (mode) {
            case 0: // BailDetailActivity
                target.setText(FormatUtils.toFrenchDate(val));
                break;
            case 1: // DepensesActivity
                target.setText(FormatUtils.toFrenchDate(val));
                break;
            case 2: // EmpruntsActivity
                target.setText(FormatUtils.toFrenchDate(val));
                break;
            default: // LoyersActivity
                target.setText(FormatUtils.toFrenchDate(val));
                break;
        }
    }
}
