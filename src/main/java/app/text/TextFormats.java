package app.text;

import android.widget.EditText;

/** Petites aides de texte partagées par les écrans (dates saisies, messages avec un nombre). */
public final class TextFormats {

    /** Date saisie "jj/mm/aaaa" d'un champ, rendue en "aaaa-mm-jj" ; "" si vide ou invalide. */
    public static String isoDate(EditText field) {
        String s = field.getText().toString().trim();
        String[] p = s.split("/");
        if (p.length != 3) return "";
        try {
            int y = Integer.parseInt(p[2].trim()), m = Integer.parseInt(p[1].trim()), j = Integer.parseInt(p[0].trim());
            java.util.Calendar cal = new java.util.GregorianCalendar(java.util.Locale.FRANCE);
            cal.setLenient(false);
            cal.clear();
            cal.set(y, m - 1, j);
            cal.getTime();
            return String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d", y, m, j);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String withCount(int n, String tail) {
        return n + tail;
    }

    public static String withCount(String head, int n, String tail) {
        return head + n + tail;
    }
}
