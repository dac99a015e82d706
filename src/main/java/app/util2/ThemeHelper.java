package app.util2;

import android.app.Activity;
import android.content.SharedPreferences;

import app.listeners.ThemeUtils;

import com.elrara.bailliko.SettingsActivity;

/**
 * Couleur choisie dans les réglages, appliquée à la fenêtre avant que l'écran ne s'affiche :
 * teinte libre "teinte" (0 à 360°, -1 = aucune), sinon l'un des six accents "accent".
 * Le mode sombre ("theme_sombre") est appliqué à toute l'application au démarrage.
 */
public final class ThemeHelper {
    /** Couleurs principales des six accents, dans l'ordre des réglages. */
    private static final int[] ACCENTS = {0xFF2E7D32, 0xFF1565C0, 0xFFC2410C, 0xFF0288D1, 0xFF00897B, 0xFFC2185B};

    public static void applyTheme(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("bailliko_prefs", Activity.MODE_PRIVATE);
        int teinte = prefs.getInt("teinte", -1);
        int accent = prefs.getInt("accent", 0);
        int primary = teinte >= 0 ? SettingsActivity.hueToColor(teinte)
                : ACCENTS[accent >= 0 && accent < ACCENTS.length ? accent : 0];
        activity.getWindow().setStatusBarColor(ThemeUtils.scaleColor(primary, 0.8f));
    }
}
