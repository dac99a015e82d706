/*
 * Spells whole numbers in French words up to 999 999 by recursing on hundreds and thousands. It
 * also spells euro amounts rounded to the nearest unit. Values of a million or more fall back to
 * digits.
 */
package app.util2;

public final class FrenchNumberWords {
    public static final String[] units = {"zéro","un","deux","trois","quatre","cinq","six","sept","huit","neuf","dix",
        "onze","douze","treize","quatorze","quinze","seize","dix-sept","dix-huit","dix-neuf"};
    /**
     * Indexes 7 and 9 repeat the 60 and 80 words, because 70–79 and 90–99 are built from those
     * bases plus 10–19.
     */
    public static final String[] tens = {"","dix","vingt","trente","quarante","cinquante","soixante",
        "soixante","quatre-vingt","quatre-vingt"};

    /** Convertit un entier (négatif -> "moins ...") en mots français (avec "et" quand nécessaire). */
    public static String toWords(long n) {
        if (n < 0) return "moins " + toWords(-n);
        if (n < 20) return units[(int) n];
        if (n < 100) {
            long t = n / 10, r = n % 10;
            // Trace: 75 gives "soixante-" + units[15] = "soixante-quinze", and 91 gives
            // "quatre-vingt-onze". Only 71 takes "et".
            if (t == 7 || t == 9) {
                return n == 71 ? "soixante et onze" : (t == 7 ? "soixante" : "quatre-vingt") + "-" + units[(int) (n - (t == 7 ? 60 : 80))];
            }
            if (r == 0) return t == 8 ? "quatre-vingts" : tens[(int) t];
            // 21 gives "vingt et un", while 81 skips this branch and becomes "quatre-vingt-un".
            if (r == 1 && t != 8) return tens[(int) t] + " et un";
            return tens[(int) t] + "-" + units[(int) r];
        }
        if (n < 1000) {
            long c = n / 100, r = n % 100;
            // cent takes an s only when nothing follows: 200 is "deux cents", 250 is "deux cent
            // cinquante".
            String head = c == 1 ? "cent" : units[(int) c] + " cent" + (r == 0 ? "s" : "");
            return r == 0 ? head : head + " " + toWords(r);
        }
        if (n < 1_000_000) {
            long m = n / 1000, r = n % 1000;
            // Before "mille", vingt and cent stay invariable: 80 000 gives "quatre-vingt mille".
            String thousands = toWords(m).replaceAll("(vingt|cent)s$", "$1");
            String head = m == 1 ? "mille" : thousands + " mille";
            return r == 0 ? head : head + " " + toWords(r);
        }
        return String.valueOf(n);
    }

    /** Montant arrondi à l'euro en lettres : « cinq cents euros ». */
    public static String toEuroWords(double amount) {
        long euros = Math.round(amount);
        // Plural only above one: amounts rounding to 0 or 1 give "zéro euro" and "un euro".
        return toWords(euros) + " euro" + (euros > 1 ? "s" : "");
    }
}
