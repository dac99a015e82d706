package app.util2;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilitaires de formatage et de parsing : dates, montants en euros
 * et chaînes de recherche normalisées, avec Locale.FRANCE.
 */
public final class FormatUtils {

    // ── Dates ──────────────────────────────────────────────────────────────────

    /** Mois en français, indice 1 à 12 (indice 0 = chaîne vide). */
    public static final String[] MONTH_NAMES = {
            "", "Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
            "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"
    };

    /** Convertit une date "yyyy-MM-dd" en "dd/MM/yyyy". Retourne "" si invalide. */
    public static String toFrenchDate(String s) {
        // Only the length is checked, and the parts are cut by position, e.g. "2026-04-15" →
        // "15/04/2026". Anything after the tenth character is ignored, so "2026-04-15T10:00" gives
        // the same result.
        if (s == null || s.length() < 10) return "";
        try {
            return s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4);
        } catch (Exception e) { return s; }
    }

    /** Date du jour au format "yyyy-MM-dd". */
    public static String todayIso() {
        // Uses the device's default time zone, so near midnight this can differ from the UTC day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date());
    }

    /** Date du jour au format "dd/MM/yyyy". */
    public static String todayFrench() {
        return toFrenchDate(todayIso());
    }

    /** Indice du mois courant, de 1 (janvier) à 12 (décembre). */
    public static int currentMonth() {
        // Calendar.MONTH is zero-based (0 = January), so +1 lines it up with MONTH_NAMES.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Année courante. */
    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Nom du mois en français pour un indice de 1 à 12. Sinon "". */
    public static String monthName(int month) {
        // Keeps out the empty entry at index 0 and any index past the array.
        if (month < 1 || month > 12) return "";
        return MONTH_NAMES[month];
    }

    /** Ajoute un nombre de mois à une date "yyyy-MM-dd". Retourne la date résultante en "yyyy-MM-dd". */
    public static String addMonthsToDate(int months, String dueDate) {
        try {
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence the -1. Calendar is lenient by default, so
            // "2026-02-30" rolls over to 2 March.
            cal.set(Integer.parseInt(dueDate.substring(0, 4)),
                    Integer.parseInt(dueDate.substring(5, 7)) - 1,
                    Integer.parseInt(dueDate.substring(8, 10)));
            // Calendar.add clamps to the end of the target month: "2026-01-31" plus 1 month gives
            // "2026-02-28".
            cal.add(Calendar.MONTH, months);
            return String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            // A malformed date comes back unchanged, and null becomes "".
            return dueDate != null ? dueDate : "";
        }
    }

    /**
     * Ouvre un DatePickerDialog initialisé sur la date donnée (ou aujourd'hui)
     * et transmet le choix de l'utilisateur au listener.
     */
    public static void showDatePicker(Context ctx, String currentIso, DateSelectedListener listener) {
        Calendar cal = Calendar.getInstance();
        // Pré-remplit le calendrier avec la date actuelle si elle est valide
        if (currentIso != null && currentIso.length() >= 10) {
            try {
                // All three values are parsed before set() runs, so a bad value leaves today's
                // date intact instead of a partial one.
                cal.set(Integer.parseInt(currentIso.substring(0, 4)),
                        Integer.parseInt(currentIso.substring(5, 7)) - 1,
                        Integer.parseInt(currentIso.substring(8, 10)));
            } catch (Exception ignored) {}
        }
        // DatePickerDialog takes a zero-based month, so Calendar.MONTH is passed as is.
        new DatePickerDialog(ctx,
                new DatePickerListener(listener),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    /** Interface appelée quand l'utilisateur choisit une nouvelle date dans le picker. */
    public interface DateSelectedListener {
        void onDateSelected(String iso);
    }

    /**
     * Retourne le 1er jour du mois suivant pour une date "yyyy-MM-dd".
     * Ex : "2026-04-15" → "2026-05-01", "2026-12-10" → "2027-01-01".
     * Retourne "" si la date est invalide.
     */
    public static String nextMonthFirstDay(String iso) {
        if (iso == null || iso.length() < 10) return "";
        try {
            int y = Integer.parseInt(iso.substring(0, 4));
            int m = Integer.parseInt(iso.substring(5, 7));
            int d = Integer.parseInt(iso.substring(8, 10));
            // The day is only range-checked, not checked against the month, because it does not
            // affect the result.
            if (y < 1 || m < 1 || m > 12 || d < 1 || d > 31) return "";
            int nextM, nextY;
            // December rolls over to January of the following year.
            if (m == 12) { nextM = 1; nextY = y + 1; }
            else         { nextM = m + 1; nextY = y; }
            return String.format(Locale.FRANCE, "%04d-%02d-01", nextY, nextM);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Nombre de jours entre deux dates ISO ("yyyy-MM-dd").
     * Retourne 0 si l'une des dates est invalide.
     */
    public static int daysBetween(String fromIso, String toIso) {
        try {
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            // En UTC, un changement d'heure ne fausse pas le nombre de jours
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // 24 × 60 × 60 × 1000 ms. Example: "2026-04-01" → "2026-04-15" gives 14. The result is
            // negative when toIso comes first.
            long msPerDay = 86_400_000L;
            long from = sdf.parse(fromIso).getTime();
            long to   = sdf.parse(toIso).getTime();
            return (int) ((to - from) / msPerDay);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reporte le mois et le jour d'une date "yyyy-MM-dd" sur l'année indiquée,
     * en ramenant le jour au dernier jour valide du mois.
     * Ex : clampDayToMonth(2027, "2024-02-29") → "2027-02-28"
     * Retourne "" si l'entrée est invalide.
     */
    public static String clampDayToMonth(int year, String dueIso) {
        if (dueIso == null || dueIso.length() < 10 || year < 1) return "";
        try {
            int m = Integer.parseInt(dueIso.substring(5, 7));
            int d = Integer.parseInt(dueIso.substring(8, 10));
            if (m < 1 || m > 12 || d < 1 || d > 31) return "";
            java.util.Calendar cal = java.util.Calendar.getInstance(Locale.FRANCE);
            // clear() plus day 1 means no field is left from the current time. Setting the month
            // never overflows, as 31 March moved to February would.
            cal.clear();
            cal.set(year, m - 1, 1);
            // Takes leap years into account: February 2028 → 29, February 2027 → 28.
            int max = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            int day = Math.min(d, max);
            return String.format(Locale.FRANCE, "%04d-%02d-%02d", year, m, day);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1er jour du mois suivant la date "yyyy-MM-dd" reportée sur l'année indiquée.
     * Retourne "" si l'entrée est invalide.
     */
    public static String nextMonthFirstDayInYear(int year, String iso) {
        // Example: (2027, "2024-02-29") → "2027-02-28" → "2027-03-01".
        String moved = clampDayToMonth(year, iso);
        if (moved.isEmpty()) return "";
        return nextMonthFirstDay(moved);
    }

    /**
     * Retourne la plus tardive des deux dates : le 1er du mois suivant la référence
     * et le 1er du mois suivant l'annonce active.
     *
     * @param referenceIso     date de référence (ISO)
     * @param activeNoticeIso  annonce active (ISO)
     * @return date ISO résultante, ou "" si les données sont incorrectes
     */
    public static String nextExceptionalNoticeDate(String referenceIso, String activeNoticeIso) {
        // Both dates need at least 10 characters, otherwise the result is "".
        if (referenceIso.length() >= 10 && activeNoticeIso != null && activeNoticeIso.length() >= 10) {
            try {
                String tentative = nextMonthFirstDayInYear(
                        Integer.parseInt(referenceIso.substring(0, 4)), referenceIso);
                String premierSuivant = nextMonthFirstDay(activeNoticeIso);
                if (!tentative.isEmpty()) {
                    // Zero-padded "yyyy-MM-dd" strings sort in the same order as the dates, so
                    // compareTo compares dates.
                    if (!premierSuivant.isEmpty() && tentative.compareTo(premierSuivant) < 0) {
                        return premierSuivant;
                    }
                    return tentative;
                }
                // If the reference is unusable, the result falls back to the notice's date, which
                // may also be "".
                return premierSuivant;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /** Prise d'effet : le 1er du mois suivant la plus tardive de deux dates ISO ; "" si la première est invalide. */
    public static String laterDateOf(String iso, String otherIso) {
        if (iso == null || iso.length() < 10) return "";
        return nextExceptionalNoticeDate(iso, otherIso);
    }

    // ── Montants en euros ──────────────────────────────────────────────────────

    /** "1234,50 €" – montant avec le symbole euro. */
    public static String formatEuro(double n) {
        // Locale.FRANCE gives a decimal comma, and there is no thousands grouping. Rounding is
        // half-up: 1234.505 → "1234,51 €" in principle, 1234.5 → "1234,50 €".
        return String.format(Locale.FRANCE, "%.2f €", n);
    }

    /** Ajoute le montant en euros puis {@code tail}. */
    public static void appendEuro(double amount, StringBuilder sb, String tail) {
        sb.append(formatEuro(amount)).append(tail);
    }

    /** "1234,50" – format sans symbole. */
    public static String formatAmount(double n) {
        return String.format(Locale.FRANCE, "%.2f", n);
    }

    /**
     * Parse un montant saisi par l'utilisateur ("1 234,50", "1234,5 €", etc.).
     * Retourne 0 si la chaîne est vide ou non parseable.
     */
    public static double parseAmount(String s) {
        if (s == null) return 0;
        try {
            // Spaces are stripped before the comma becomes a dot: "1 234,50 €" → 1234.5. Beside a
            // comma, dots are thousands separators: "1.234,50" → 1234.5.
            return Double.parseDouble(
                    (s.contains(",") ? s.replace(".", "") : s).trim()
                            .replace(" ", "")
                            .replace("\u00A0", "")   // espace insécable
                            .replace("\u202F", "")   // espace fine insécable
                            .replace("€", "")
                            .replace(",", "."));
        } catch (Exception e) { return 0; }
    }

    // ── Recherche normalisée ───────────────────────────────────────────────────

    /** Parse un entier saisi, retourne 0 si invalide. */
    public static int parseIntSafe(String s) {
        // Null also ends up in the catch and returns 0. Surrounding spaces are allowed.
        try { return Integer.parseInt(s.trim()); }
        catch (Exception e) { return 0; }
    }

    /**
     * Normalise une chaîne pour la recherche sans accent ni casse.
     * "René" → "rene".
     */
    public static String normalizeForSearch(String text) {
        if (text == null) return "";
        String lower = text.toLowerCase(Locale.FRANCE);
        // NFD splits "é" into "e" plus a combining accent, and \p{M} then removes the accent.
        // Letters without a decomposition, such as "œ", are kept.
        String normalized = Normalizer.normalize(lower, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{M}", "");
    }
}
