package app.text;

import android.widget.EditText;

import app.util2.FormatUtils;

/**
 * Aides de texte : contenu d'un champ, date ISO ajoutée en français à un début de phrase.
 */
public final class TextHelper {

    /** Texte du champ, sans espaces autour. */
    public static String textOf(EditText field) {
        return field.getText().toString().trim();
    }

    /** Ajoute la date ISO, en "jj/mm/aaaa", au début de phrase et rend le tout. */
    public static String appendDate(String iso, StringBuilder sb) {
        return sb.append(FormatUtils.toFrenchDate(iso)).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String build(StringBuilder sb, int n, String tail) {
        return sb.append(n).append(tail).toString();
    }
}
