package app.text;

import android.widget.EditText;

import app.util2.FormatUtils;

/**
 * Montant lu dans un champ (virgule française acceptée, 0 si invalide) et petites concaténations.
 */
public final class TextJoiner {

    public static double numberOf(EditText field) {
        return FormatUtils.parseAmount(field.getText().toString());
    }

    /** Ajoute a puis b au début donné et rend le tout. */
    public static String join(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
