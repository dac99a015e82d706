package i0;

import android.widget.EditText;

import app.text.TextHelper;
import app.util2.InsetsListener;

/**
 * Marge haute du bandeau à la hauteur de la barre d'état (voir {@link InsetsListener}), et aides
 * de texte partagées par les écrans (voir {@link TextHelper}).
 */
public final class d_2 extends InsetsListener {

    /** Texte du champ, sans espaces autour. */
    public static String a(EditText field) {
        return TextHelper.textOf(field);
    }

    public static String c(String a, String b) {
        return TextHelper.concat(a, b);
    }

    public static String e(StringBuilder sb, int n, String tail) {
        return TextHelper.build(sb, n, tail);
    }
}
