/*
 * Turns a CSV bank statement into BankTransaction objects without needing a header row.
 * parseStatement splits every non-blank line with splitCsvLine, using one delimiter guessed from
 * the first line. It then classifies each cell with normalizeDate and parseAmount, picking the
 * date, amount, optional value-date and description columns by what they contain. Finally it
 * rebuilds each row from those columns and counts unusable rows in ParseResult.skipped.
 */
package app.util2;

import app.model.BankTransaction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class BankStatementParser {

    public static final class ParseResult {
        public final ArrayList<BankTransaction> rows = new ArrayList<BankTransaction>();
        public int skipped = 0;
    }

    /**
     * Lit un relevé CSV : le séparateur (; , ou tabulation) est déduit de la première ligne,
     * puis les colonnes date, montant, date de valeur et libellé sont repérées d'après leur contenu.
     */
    public static ParseResult parseStatement(InputStream in) {
        ParseResult result = new ParseResult();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            ArrayList<String[]> rows = new ArrayList<String[]>();
            boolean firstLine = true;
            char delim = ';';
            while ((line = br.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                if (firstLine) {
                    int sc = countChar(line, ';');
                    int cc = countChar(line, ',');
                    int tc = countChar(line, '\t');
                    // The delimiter is chosen once, from the first non-blank line, for the whole
                    // file. Tab wins only if present and at least as frequent as both others, and
                    // ';' wins ties with ','. A line with none of them keeps ';', and a;b,c;d
                    // gives ';'.
                    if (tc >= sc && tc >= cc && tc > 0) delim = '\t';
                    else if (sc >= cc) delim = ';';
                    else delim = ',';
                    firstLine = false;
                }
                rows.add(splitCsvLine(line, delim));
            }
            br.close();
            if (rows.isEmpty()) return result;

            int maxCols = 0;
            for (String[] r : rows) maxCols = Math.max(maxCols, r.length);
            int[] dateCnt = new int[maxCols];
            int[] amtCnt = new int[maxCols];
            int[] textLen = new int[maxCols];
            for (String[] r : rows) {
                for (int i = 0; i < r.length; i++) {
                    String c = r[i].trim();
                    // Each cell counts as exactly one kind, tested as date, then amount, then
                    // text. Only text cells add their length, which later decides the description
                    // column.
                    if (!normalizeDate(c).isEmpty()) dateCnt[i]++;
                    else if (parseAmount(c) != null) amtCnt[i]++;
                    else textLen[i] += c.length();
                }
            }
            int dateCol = -1, amtCol = -1, descCol = -1, valCol = -1;
            // The most frequent date and amount columns win, and the strict comparison keeps the
            // leftmost column on a tie.
            for (int i = 0; i < maxCols; i++) if (dateCnt[i] > 0 && (dateCol < 0 || dateCnt[i] > dateCnt[dateCol])) dateCol = i;
            for (int i = 0; i < maxCols; i++) if (amtCnt[i] > 0 && (amtCol < 0 || amtCnt[i] > amtCnt[amtCol])) amtCol = i;
            for (int i = 0; i < maxCols; i++) {
                if (i == dateCol) continue;
                if (dateCnt[i] > 0 && (valCol < 0 || dateCnt[i] > dateCnt[valCol])) valCol = i;
            }
            // A second date column becomes the value date only with at least half the main
            // column's count, by integer division: 9 dates need 4. Testing valCol < 0 first keeps
            // dateCnt from being indexed with -1.
            if (valCol < 0 || dateCnt[valCol] < dateCnt[dateCol] / 2) valCol = -1;
            for (int i = 0; i < maxCols; i++) {
                if (i == dateCol || i == amtCol || i == valCol) continue;
                if (descCol < 0 || textLen[i] > textLen[descCol]) descCol = i;
            }
            // Without a date, an amount and a description column, nothing is converted and skipped
            // stays 0.
            if (dateCol < 0 || amtCol < 0 || descCol < 0) return result;

            for (String[] r : rows) {
                try {
                    // Short rows, and rows with an unusable date, amount or description, are
                    // counted as skipped. A header line usually lands here because its date cell
                    // is not a date.
                    if (dateCol >= r.length || amtCol >= r.length || descCol >= r.length) { result.skipped++; continue; }
                    String date = normalizeDate(r[dateCol].trim());
                    Double amount = parseAmount(r[amtCol].trim());
                    String descriptif = r[descCol].trim();
                    if (date.isEmpty() || amount == null || descriptif.isEmpty()) { result.skipped++; continue; }
                    BankTransaction t = new BankTransaction();
                    t.date = date;
                    // A readable value date goes into label, otherwise label repeats the operation
                    // date. The description, cut to 200 characters, goes into category.
                    String val = (valCol >= 0 && valCol < r.length) ? normalizeDate(r[valCol].trim()) : date;
                    t.label = val.isEmpty() ? date : val;
                    if (descriptif.length() > 200) descriptif = descriptif.substring(0, 200);
                    t.category = descriptif;
                    t.amount = amount;
                    t.reconciliationStatus = "non_rapprochee";
                    result.rows.add(t);
                } catch (Exception e) { result.skipped++; }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return result;
    }

    public static int countChar(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == c) n++;
        return n;
    }

    public static final Pattern DATE_DMY_SLASH = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");
    public static final Pattern DATE_DMY_DASH = Pattern.compile("\\d{2}-\\d{2}-\\d{4}");
    public static final Pattern DATE_ISO = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    public static final Pattern DATE_DMY_SHORT_YEAR = Pattern.compile("\\d{2}/\\d{2}/\\d{2}");

    /**
     * Returns yyyy-MM-dd, or an empty string for null or any other layout, which parseStatement
     * uses as its not-a-date test. Each pattern must match the whole trimmed text. dd/MM/yy gets
     * 20 as century below 50 and 19 otherwise.
     */
    public static String normalizeDate(String d) {
        if (d == null) return "";
        d = d.trim();
        try {
            if (DATE_DMY_SLASH.matcher(d).matches())
                return d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
            if (DATE_DMY_DASH.matcher(d).matches())
                return d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
            if (DATE_ISO.matcher(d).matches()) return d.substring(0, 10);
            if (DATE_DMY_SHORT_YEAR.matcher(d).matches()) {
                int yy = Integer.parseInt(d.substring(6, 8));
                return (yy < 50 ? "20" : "19") + d.substring(6, 8) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
            }
        } catch (Exception e) { /* ignore */ }
        return "";
    }

    /**
     * Splits on delim outside double quotes, dropping the quote marks, and a doubled quote inside
     * quotes gives one literal quote. There is always at least one field, and a trailing delimiter
     * adds an empty one. With ';', a;"b;c";"d""e" gives a, b;c and d"e.
     */
    public static String[] splitCsvLine(String line, char delim) {
        ArrayList<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (inQuotes && i + 1 < line.length() && line.charAt(i + 1) == '"') { cur.append('"'); i++; }
                else inQuotes = !inQuotes;
            } else if (c == delim && !inQuotes) { out.add(cur.toString()); cur.setLength(0); }
            else cur.append(c);
        }
        out.add(cur.toString());
        return out.toArray(new String[0]);
    }

    /**
     * Returns null when the text is not an amount. Spaces, no-break spaces, the euro sign and EUR
     * are removed, and parentheses, a trailing minus or a leading minus make it negative: (45,00)
     * gives -45.0.
     */
    public static Double parseAmount(String s) {
        if (s == null) return null;
        s = s.trim();
        s = s.replace("\u00A0", "").replace(" ", "").replace("€", "").replace("EUR", "");
        if (s.isEmpty()) return null;
        try {
            boolean neg = false;
            if (s.startsWith("(") && s.endsWith(")")) { neg = true; s = s.substring(1, s.length() - 1); }
            if (s.endsWith("-")) { neg = true; s = s.substring(0, s.length() - 1); }
            if (s.startsWith("+")) s = s.substring(1);
            if (s.startsWith("-")) { neg = true; s = s.substring(1); }
            if (!s.matches("[0-9.,']+")) return null;
            // With both separators the later one is decimal, so 1.234,56 and 1,234.56 both give
            // 1234.56. A lone comma is decimal, so 1,234 gives 1.234. Apostrophes are dropped, and
            // forms like 1.2.3 fail in parseDouble and return null.
            if (s.contains(",") && s.contains(".")) {
                if (s.lastIndexOf(',') > s.lastIndexOf('.')) s = s.replace(".", "").replace(",", ".");
                else s = s.replace(",", "");
            } else if (s.contains(",")) s = s.replace(",", ".");
            double v = Double.parseDouble(s.replace("'", ""));
            return neg ? -v : v;
        } catch (Exception e) { return null; }
    }
}
