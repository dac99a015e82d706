package app.widgets;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.elrara.bailliko.SettingsActivity;

/**
 * Interrupteur à deux usages, selon {@code kind} :
 * 1 : case "zone tendue" du congé, qui relance le calcul du préavis (target : Runnable) ;
 * 2 : rapprochement bancaire automatique des réglages (target : SettingsActivity).
 */
public final class RapproSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public RapproSwitchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 1) {
            ((Runnable) target).run();
            return;
        }
        SettingsActivity activity = (SettingsActivity) target;
        activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("rappro_auto", checked).commit();
        Toast.makeText(activity, checked ? "Rapprochement auto activé" : "Rapprochement auto désactivé",
                Toast.LENGTH_SHORT).show();
    }
}
