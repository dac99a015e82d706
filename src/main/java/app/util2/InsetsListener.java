package app.util2;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.text.TextJoiner;

/** Place le haut d'un panneau sous la barre d'état : la marge haute suit la hauteur de la barre. */
public class InsetsListener implements OnApplyWindowInsetsListener {

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getSystemWindowInsetTop();
        // Une hauteur nulle (barre absente ou inconnue) laisse la marge en place.
        if (top > 0) v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }

    /** Début de texte a suivi de b, à compléter. */
    public static StringBuilder concatStrings(String a, String b) {
        return TextJoiner.builderOf(a, b);
    }
}
