/*
 * Reads bank statement pages with ML Kit text recognition and turns the recognised lines into
 * dated, signed transactions. processPages handles one page per call: it decodes the page image,
 * starts OCR, and passes the recognizer and a FileDeletionChain holding the index, files and
 * collected texts to the success and failure callbacks. Once the index passes the last file, it
 * parses all texts and posts the result to the UI thread. Dates without a year get one from
 * toIsoDate, and an amount is stored negative unless the line holds a credit keyword or, in the
 * generic path, the amount token carries its own sign.
 */
package app.util2;

import android.graphics.Bitmap;

import app.model.BankTransaction;
import com.elrara.bailliko.BanqueActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.util.ArrayList;

public final class StatementParser {

    /**
     * Static, so each completed run overwrites it; holds every OCR line joined by newlines, with
     * null entries written as empty lines.
     */
    public static String lastText = "";

    /**
     * Overwritten at the end of each run, for example "3 page(s), 57 ligne(s) lue(s)".
     */
    public static String lastSummary = "";

    /**
     * Groups are day, month prefix and year; the trailing \w* lets full names such as "janvier"
     * match through their prefix.
     */
    public static final java.util.regex.Pattern textDatePattern = java.util.regex.Pattern.compile(
            "(\\d{1,2})\\s+(janv|jan|févr|fevr|fév|mars|mar|avr|mai|juin|jun|juil|jul|août|aout|aou|sept|sep|oct|nov|déc|dec)\\w*\\s+(\\d{2,4})",
            java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE);

    /**
     * Matches day and month only. The lookahead rejects a third part, so "12/03" matches while
     * "12/03/2024" is left to BankStatementParser.normalizeDate.
     */
    public static final java.util.regex.Pattern numericDatePattern = java.util.regex.Pattern.compile("(\\d{1,2})[/.-](\\d{1,2})(?![/.-]?\\d)");

    // operation date, value date, amount, label
    public static final java.util.regex.Pattern transactionPattern = java.util.regex.Pattern.compile(
            "(\\d{1,2})[./-](\\d{1,2})\\s+(\\d{1,2})[./-](\\d{1,2})\\s+([\\d\\s\u00A0]*\\d,\\d{2})\\s*(.*)"
    );

    /**
     * Searched anywhere in the line without word boundaries, so a keyword inside a longer word
     * also counts; a hit turns an unsigned amount positive.
     */
    public static final java.util.regex.Pattern creditKeywordPattern = java.util.regex.Pattern.compile(
            "recu|remise|versement|rembours|salaire|pension|alloc|rejet",
            java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE
    );

    /**
     * A call with pageIndex inside the list handles that page only; the parsing branch runs once
     * pageIndex reaches files.size(), which with an empty list happens on the first call.
     */
    public static void processPages(int pageIndex, BanqueActivity.ImportProgress progress, BanqueActivity activity, ArrayList<File> files, ArrayList<String> texts) {
        if (pageIndex >= files.size()) {
            lastSummary = files.size() + " page(s), " + texts.size() + " ligne(s) lue(s)";

            StringBuilder sb = new StringBuilder();
            for (String line : texts) {
                sb.append(line != null ? line : "").append("\n");
            }
            lastText = sb.toString();

            BankStatementParser.ParseResult result = new BankStatementParser.ParseResult();
            BankTransaction prev = null;
            // Once set, all remaining lines are dropped without being counted as skipped.
            boolean stop = false;

            for (String raw : texts) {
                // Joins thousands groups split by a space or no-break space, so "1 234,56" becomes
                // "1234,56"; the lookbehind leaves "05/01 234,00" alone because the 1 ends a
                // day/month date.
                String line = raw == null ? "" : raw.trim().replaceAll("\\s+", " ").replaceAll("(?<!\\d[./-]\\d)(\\d) (\\d{3},)", "$1$2").replaceAll("(?<!\\d[./-]\\d)(\\d)\u00A0(\\d{3},)", "$1$2");
                // Lines under 4 characters are ignored and not counted as skipped.
                if (line.length() < 4) { continue; }
                if (stop) { continue; }

                String low = line.toLowerCase(java.util.Locale.FRANCE);
                if (low.contains("solde") || low.startsWith("total") || low.contains("relevé") || low.contains("releve")
                        || low.contains("iban") || low.contains(" rib") || low.startsWith("page")
                        || low.contains("autorisation") || low.contains("autorisati") || low.contains("découvert") || low.contains("decouvert")
                        || low.contains("plafond") || low.contains("période") || low.contains("periode")
                        || low.contains("montant de votre") || line.matches("[\\d\\s.,/\\-]+")) {
                    // A "total" line only ends parsing after at least one row exists; before that
                    // it is treated like a header.
                    if (!result.rows.isEmpty() && low.startsWith("total")) {
                        stop = true;
                    }
                    // Clearing prev stops the next short line from being appended to a transaction
                    // on the other side of a header.
                    prev = null;
                    result.skipped++;
                    continue;
                }

                // Fast path for "opdate valuedate amount label": "12/03 13/03 1234,56 VIR SALAIRE"
                // gives a positive amount, category "VIR SALAIRE" and the value date in label.
                java.util.regex.Matcher tm = transactionPattern.matcher(line);
                if (tm.find()) {
                    Double amount = BankStatementParser.parseAmount(tm.group(5));
                    String date = "";
                    try { date = toIsoDate(Integer.parseInt(tm.group(1)), Integer.parseInt(tm.group(2))); } catch (Exception ignored) {}
                    // A zero or near-zero amount, or a bad operation date, falls through to the
                    // generic parsing below.
                    if (amount != null && !date.isEmpty() && Math.abs(amount) > 0.004) {
                        prev = new BankTransaction();
                        prev.date = date;
                        String vDate = "";
                        try { vDate = toIsoDate(Integer.parseInt(tm.group(3)), Integer.parseInt(tm.group(4))); } catch (Exception ignored) {}
                        // The label field receives the value date, or the operation date when the
                        // value date is out of range.
                        prev.label = vDate.isEmpty() ? date : vDate;
                        String opLabel = tm.group(6) == null ? "" : tm.group(6).trim().replaceAll("\\s+", " ");
                        boolean credit = creditKeywordPattern.matcher(line).find();
                        prev.amount = credit ? Math.abs(amount) : -Math.abs(amount);
                        prev.category = opLabel.isEmpty() ? "Opération" : opLabel.length() > 80 ? opLabel.substring(0, 80) : opLabel;
                        result.rows.add(prev);
                        continue;
                    }
                }

                String[] parts = line.split(" ");
                String rowDate = "";
                String dateMatchedToken = null;
                java.util.regex.Matcher textMatch = textDatePattern.matcher(line);
                // Date search order is spelled-out month first, then day/month, then any token
                // BankStatementParser.normalizeDate accepts.
                if (textMatch.find()) {
                    try {
                        int day = Integer.parseInt(textMatch.group(1));
                        String monStr = textMatch.group(2).toLowerCase(java.util.Locale.FRANCE);
                        // The month is chosen by prefix, so "mars" gives 3 and "aout" gives 8; an
                        // unknown prefix gives 0, which leaves rowDate empty.
                        int mon = monStr.startsWith("jan") ? 1 : monStr.startsWith("fev") || monStr.startsWith("fév") ? 2 : monStr.startsWith("mar") ? 3 : monStr.startsWith("avr") ? 4 : monStr.startsWith("mai") ? 5 : monStr.startsWith("juil") || monStr.startsWith("jul") ? 7 : monStr.startsWith("juin") || monStr.startsWith("jun") ? 6 : monStr.startsWith("aou") || monStr.startsWith("août") ? 8 : monStr.startsWith("sep") ? 9 : monStr.startsWith("oct") ? 10 : monStr.startsWith("nov") ? 11 : monStr.startsWith("dec") || monStr.startsWith("déc") ? 12 : 0;
                        int year = Integer.parseInt(textMatch.group(3));
                        // Two-digit years pivot at 50: "24" becomes 2024 and "87" becomes 1987.
                        if (year < 100) year += year < 50 ? 2000 : 1900;
                        if (mon != 0 && day >= 1 && day <= 31) {
                            rowDate = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d", year, mon, day);
                        }
                    } catch (Exception ignored) {}
                    // Recorded even when parsing failed, so the numeric branch below may replace
                    // it.
                    dateMatchedToken = textMatch.group(0);
                }
                if (rowDate.isEmpty()) {
                    java.util.regex.Matcher numericMatch = numericDatePattern.matcher(line);
                    if (numericMatch.find()) {
                        try { rowDate = toIsoDate(Integer.parseInt(numericMatch.group(1)), Integer.parseInt(numericMatch.group(2))); } catch (Exception ignored) {}
                        dateMatchedToken = numericMatch.group(0);
                    }
                }
                if (rowDate.isEmpty()) {
                    // Last resort: the first token that BankStatementParser.normalizeDate accepts,
                    // retried with dots turned into slashes, so "12.03.2024" is tried as
                    // "12/03/2024".
                    for (String token : parts) {
                        String parsed = BankStatementParser.normalizeDate(token);
                        if (parsed.isEmpty() && token.contains(".")) {
                            parsed = BankStatementParser.normalizeDate(token.replace('.', '/'));
                        }
                        if (!parsed.isEmpty()) {
                            rowDate = parsed;
                            dateMatchedToken = token;
                            break;
                        }
                    }
                }

                Double amount = null;
                String amountToken = null;
                // Scans from the right and keeps the rightmost token that is not a date and parses
                // as an amount.
                for (int idx = parts.length - 1; idx >= 0; idx--) {
                    String token = parts[idx];
                    if (token.equals(dateMatchedToken) || !BankStatementParser.normalizeDate(token).isEmpty() || isDayMonthDate(token)) continue;
                    if (isAmount(token)) {
                        amount = BankStatementParser.parseAmount(token);
                        if (amount != null) { amountToken = token; break; }
                    }
                }

                if (rowDate.isEmpty() || amount == null || Math.abs(amount) <= 0.004) {
                    // A short line without date or amount continues the previous label.
                    if (prev != null && rowDate.isEmpty() && amount == null && line.length() <= 45 && prev.category.length() < 80 && line.replaceAll("[^A-Za-zÀ-ÿ]", "").length() >= 3) {
                        prev.category = (prev.category + " " + line).trim();
                        if (prev.category.length() > 80) {
                            prev.category = prev.category.substring(0, 80);
                        }
                    } else {
                        result.skipped++;
                        // A long unparsed line ends the chain, so later short lines are not
                        // attached to the old row.
                        if (line.length() > 45) {
                            prev = null;
                        }
                    }
                    continue;
                }

                // dateMatchedToken is non-null here, because every branch that fills rowDate also
                // sets it.
                prev = new BankTransaction();
                prev.date = rowDate;
                prev.label = rowDate;
                StringBuilder labelBuilder = new StringBuilder();
                for (String token : parts) {
                    if (token.equals(dateMatchedToken) || token.equals(amountToken) || !BankStatementParser.normalizeDate(token).isEmpty() || numericDatePattern.matcher(token).matches()) continue;
                    if (isAmount(token)) continue;
                    // Drops pieces of a spelled-out date: for "12 mars 2024", the tokens "12",
                    // "mars" and "2024" are all inside the matched text.
                    if (dateMatchedToken.contains(token) && token.length() > 1) continue;
                    if (labelBuilder.length() > 0) labelBuilder.append(' ');
                    labelBuilder.append(token);
                }
                String cleaned = labelBuilder.toString().replace("€", "").replace("EUR", "").trim().replaceAll("\\s+", " ");
                prev.category = cleaned.length() > 80 ? cleaned.substring(0, 80) : (cleaned.isEmpty() ? "Opération" : cleaned);
                String originalAmount = amountToken == null ? "" : amountToken;
                // An explicit sign, a trailing minus or parentheses keep the parsed value as it
                // is; otherwise only the credit keywords make the amount positive.
                if (originalAmount.startsWith("+") || originalAmount.startsWith("-") || originalAmount.endsWith("-") || (originalAmount.startsWith("(") && originalAmount.endsWith(")"))) {
                    prev.amount = amount;
                } else {
                    boolean creditHint = creditKeywordPattern.matcher(line).find();
                    prev.amount = creditHint ? Math.abs(amount) : -Math.abs(amount);
                }
                result.rows.add(prev);
            }

            // The parse result reaches the activity only through ActionRunnable code 0 on the UI
            // thread.
            activity.runOnUiThread(new ActionRunnable(progress, 0, result));
        } else {
            File file = files.get(pageIndex);
            FileDeletionChain continuation = new FileDeletionChain(pageIndex, progress, activity, texts, files);
            Bitmap bitmap = ImageDecoder.decodeRotatedBitmap(file);
            // An undecodable page goes straight to the continuation without OCR.
            if (bitmap == null) {
                continuation.deleteAndContinue();
                return;
            }

            try {
                TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                Task task = recognizer.process(InputImage.fromBitmap(bitmap, 0));
                // Both listeners run on the main thread.
                java.util.concurrent.Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, new OcrResultCallback(recognizer, continuation));
                BoundCallback callback = new BoundCallback(recognizer, continuation);
                task.addOnFailureListener(executor, callback);
            } catch (Exception ocrEx) {
                ocrEx.getMessage();
                continuation.deleteAndContinue();
            }
        }
    }

    public static boolean isAmount(String token) {
        if (token == null) return false;
        String cleaned = token.trim();
        if (cleaned.length() < 2) return false;
        // Counts separate hints (a decimal mark or euro sign, "EUR", a sign or parentheses);
        // "1234" has none and is rejected, while "12,50" has one.
        int signCount = (cleaned.contains(",") || cleaned.contains(".") || cleaned.contains("€") ? 1 : 0) + (cleaned.contains("EUR") ? 1 : 0) + (cleaned.startsWith("+") || cleaned.startsWith("-") || cleaned.endsWith("-") || (cleaned.startsWith("(") && cleaned.endsWith(")")) ? 1 : 0);
        boolean likely = signCount > 0;
        // When both marks appear, each dot group after the first must have 3 digits: "1.234,56"
        // passes and "12.3,45" fails.
        if (likely && cleaned.contains(",") && cleaned.contains(".")) {
            String left = cleaned.substring(0, cleaned.lastIndexOf(','));
            String[] groups = left.replaceAll("[^0-9.]", "").split("\\.");
            for (int i = 1; i < groups.length; i++) {
                if (groups[i].length() != 3) return false;
            }
        }
        return likely && BankStatementParser.parseAmount(cleaned) != null;
    }

    /**
     * True only when the whole token is a day/month pair in range, such as "31/12"; "45/12" fails
     * the day check.
     */
    private static boolean isDayMonthDate(String token) {
        java.util.regex.Matcher m = numericDatePattern.matcher(token);
        return m.matches() && !toIsoDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))).isEmpty();
    }

    /**
     * Safe to call off the UI thread, because the toast task is posted to it.
     */
    public static void showStatus(BanqueActivity activity, BanqueActivity.ImportProgress progress, String message) {
        activity.runOnUiThread(new ToastErrorTask(progress, message));
    }

    /**
     * Returns "" for a day outside 1 to 31 or a month outside 1 to 12; there is no per-month day
     * check.
     */
    public static String toIsoDate(int day, int month) {
        if (day < 1 || day > 31 || month < 1 || month > 12) return "";
        try {
            java.util.Calendar now = java.util.Calendar.getInstance();
            int year = now.get(java.util.Calendar.YEAR);
            java.util.Calendar candidate = java.util.Calendar.getInstance();
            // The candidate is set to midnight, so today's own date is never after now and keeps
            // the current year, while a day/month later in the year gets the previous year.
            candidate.set(year, month - 1, day, 0, 0, 0);
            candidate.set(java.util.Calendar.MILLISECOND, 0);
            // A date later than today belongs to the previous year.
            if (candidate.after(now)) year--;
            return String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d", year, month, day);
        } catch (Exception ex) {
            return "";
        }
    }
}
