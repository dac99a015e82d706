package app.text;

import android.widget.EditText;

import app.util2.FormatUtils;

/**
 * Montant lu dans un champ (virgule française acceptée, 0 si invalide) et petites concaténations.
 * Les écrans appellent ces aides sous plusieurs noms ; chaque nom renvoie au même corps.
 */
public final class TextJoiner {

    public static double numberOf(EditText field) {
        return FormatUtils.parseAmount(field.getText().toString());
    }

    public static double joinText(EditText field) { return numberOf(field); }

    public static double parseDouble(EditText field) { return numberOf(field); }

    public static double readDouble(EditText field) { return numberOf(field); }

    public static double readAmount(EditText field) { return numberOf(field); }

    public static double doubleOf(EditText field) { return numberOf(field); }

    public static double parseAmount(EditText field) { return numberOf(field); }

    public static double readText(EditText field) { return numberOf(field); }

    public static double textOf(EditText field) { return numberOf(field); }

    /** Ajoute a puis b au début donné et rend le tout. */
    public static String join(String a, String b, StringBuilder sb) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String a, String b, StringBuilder sb) { return join(a, b, sb); }

    public static String appendAll(String a, String b, StringBuilder sb) { return join(a, b, sb); }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
