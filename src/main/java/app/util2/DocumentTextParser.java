package app.util2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extraction minimale à base de motifs sur le texte extrait d'un document.
 *
 * Cherche surtout la date d'échéance d'une assurance ("valable jusqu'au", "expire", etc.).
 */
public final class DocumentTextParser {

    /**
     * Digits with space or dot grouping, exactly two decimals after a comma or dot, and an
     * optional euro marker.
     */
    public static final Pattern AMOUNT_PATTERN = Pattern.compile("(\\d[\\d .]*[,.]\\d{2})\\s*(\u20ac|EUR|euros?)?", Pattern.CASE_INSENSITIVE);
    /**
     * Day first, then month, then a 2- to 4-digit year, separated by '/', '-' or '.'.
     */
    public static final Pattern DATE_PATTERN = Pattern.compile("\\b(\\d{1,2})[/\\-.](\\d{1,2})[/\\-.](\\d{2,4})\\b");
    public static final Pattern TEXT_DATE_PATTERN = Pattern.compile("\\b(\\d{1,2})\\s+([a-z\u00e9\u00fb]+)\\.?\\s+(\\d{4})\\b", Pattern.CASE_INSENSITIVE);

    private DocumentTextParser() {}

    /** Normalise le texte extrait (minuscules, accents supprimés) avant la recherche de mots-clés. */
    public static String normalizeText(String text) {
        // Each replacement swaps one character for one, so indexes found in the result line up
        // with the original line. findInsuranceEndDate relies on that.
        return text.toLowerCase()
                .replace("é","e").replace("è","e").replace("ê","e").replace("à","a")
                .replace("ç","c").replace("î","i").replace("ô","o").replace("û","u");
    }

    /** Transforme jour/mois/année en date ISO AAAA-MM-JJ, ou null si invalide. */
    public static String buildIsoDate(String d, String m, String y) {
        try {
            int day = Integer.parseInt(d);
            int mon = Integer.parseInt(m);
            int year = Integer.parseInt(y);
            // Only checks day 1–31 and month 1–12, not the length of the month.
            if (day < 1 || day > 31 || mon < 1 || mon > 12) return null;
            // Two-digit years are read as 20xx ("24" gives 2024); anything outside 2000–2100 is
            // rejected.
            if (year < 100) year += 2000;
            if (year < 2000 || year > 2100) return null;
            return String.format("%04d-%02d-%02d", year, mon, day);
        } catch (Exception e) {
            return null;
        }
    }

    /** Extrait toutes les dates (au format JJ/MM/AAAA ou similaire) présentes dans la ligne. */
    public static ArrayList<String> extractDates(String line) {
        ArrayList<String> result = new ArrayList<>();
        Matcher m = DATE_PATTERN.matcher(line);
        while (m.find()) {
            String iso = buildIsoDate(m.group(1), m.group(2), m.group(3));
            if (iso != null) result.add(iso);
        }
        return result;
    }

    /** Cherche une date dans une portion de texte (avec ou sans nom de mois en toutes lettres). */
    public static String parseDateFromText(String source) {
        Matcher m = DATE_PATTERN.matcher(source);
        // Only the first numeric match is tried. If it is invalid, null is returned without trying
        // the month-name form.
        if (m.find()) return buildIsoDate(m.group(1), m.group(2), m.group(3));
        // "15 janvier 2025" ou "31 dec. 2024" etc.
        Matcher tm = TEXT_DATE_PATTERN.matcher(source);
        if (tm.find()) {
            String monthName = normalizeText(tm.group(2));
            String[] monthNames = {"janvier","fevrier","mars","avril","mai","juin","juillet","aout","septembre","octobre","novembre","decembre"};
            int month = 0;
            for (int i = 0; i < monthNames.length; i++) {
                // Takes the first month whose name starts with the word's first four letters (or the
                // whole word if shorter), e.g. "dec" gives 12. Words under three letters never match.
                if (monthNames[i].startsWith(monthName.substring(0, Math.min(4, monthName.length()))) && monthName.length() >= 3) {
                    month = i + 1;
                    break;
                }
            }
            if (month > 0) return buildIsoDate(tm.group(1), String.valueOf(month), tm.group(3));
        }
        return null;
    }

    /**
     * Cherche la date d'échéance d'une attestation d'assurance (lignes de texte extraites d'un
     * document) : mots-clés explicites ("valable", "expire", "jusqu'au"...), puis motif
     * "du ... au ...", puis repli sur la dernière date trouvée dans le document.
     */
    public static InsuranceInfo findInsuranceEndDate(ArrayList<String> lines) {
        InsuranceInfo info = new InsuranceInfo();
        info.expiryDate = "";

        // Repère si le document ressemble à une attestation d'assurance.
        for (String l : lines) {
            // The document is flagged whether or not a date is found. The words are matched on the
            // lowercased line.
            String low = l.toLowerCase();
            if (low.contains("assurance") || low.contains("attestation") || low.contains("responsabilit")
                    || low.contains("habitation") || low.contains("contrat")) {
                info.isInsurance = true;
            }
        }

        // 1re passe: mots-clés explicites d'expiration / validité.
        for (String line : lines) {
            String norm = normalizeText(line);
            String[] keywords = {"valable jusqu", "jusqu'au", "jusquau", "expire", "expiration",
                    "echeance", "validite", "fin de validite", "au "};
            int kwPos = -1;
            for (String kw : keywords) {
                int a = norm.indexOf(kw);
                // Keeps the earliest keyword in the line. "au " matches many lines, so this pass
                // also catches plain date ranges.
                if (a >= 0 && (kwPos < 0 || a < kwPos)) kwPos = a;
            }
            if (kwPos >= 0) {
                // The index comes from the normalized text but is applied to the original line.
                // This works because normalizeText keeps the length.
                String afterKw = line.substring(Math.min(kwPos, line.length())); // on garde la ligne d'origine, proche du mot-clé
                String dt = parseDateFromText(afterKw);
                if (dt != null) {
                    info.expiryDate = dt;
                    return info;
                }
            }
        }

        // 2de passe: motif "période du ... au ..." ou "du ... au ..." : on prend la date de fin.
        for (String line : lines) {
            String norm = normalizeText(line);
            if (norm.contains("au ") && (norm.contains("periode") || norm.contains("du "))) {
                ArrayList<String> dates = extractDates(line);
                // At least two dates are needed on the line, and the last one is taken as the end
                // date.
                if (dates.size() >= 2) {
                    info.expiryDate = dates.get(dates.size() - 1);
                    return info;
                }
            }
        }

        // 3e passe (repli): la dernière date du document.
        ArrayList<String> allDates = new ArrayList<>();
        for (String line : lines) allDates.addAll(extractDates(line));
        // With no date anywhere, expiryDate stays "" and is never null.
        if (!allDates.isEmpty()) info.expiryDate = allDates.get(allDates.size() - 1);
        return info;
    }

    /** Résultat de l'analyse d'un document: est-ce une assurance ? + date d'échéance trouvée. */
    public static final class InsuranceInfo {
        public String expiryDate;
        public boolean isInsurance;
    }
}
