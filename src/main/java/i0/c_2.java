package i0;

import android.widget.EditText;

import app.text.TextJoiner;

/** Aides partagées par les écrans : montant d'un champ et concaténations (voir {@link TextJoiner}). */
public final class c_2 {

    public static double a(EditText field) {
        return TextJoiner.numberOf(field);
    }

    public static String c(String a, String b, StringBuilder sb) {
        return TextJoiner.join(a, b, sb);
    }

    public static StringBuilder d(String s) {
        return TextJoiner.builderOf(s);
    }
}
