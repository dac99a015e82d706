/*
 * Turns OCR lines from an expense photo into prefilled form values: an amount, a date and a
 * supplier name are each extracted from the lines, written into the expense activity's fields when
 * found, and the photo is attached as the receipt. A toast then reports how many of the three
 * fields were filled, and OCR errors are shown as a toast.
 */
package app.listeners;

import android.widget.TextView;
import android.widget.Toast;

import app.util2.DocumentTextParser;
import app.util2.FormatUtils;
import app.util2.ImageDecoder;

import com.elrara.bailliko.DepensesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OcrResultCallback implements ImageDecoder.TextCallback {

    public final DepensesActivity activity;
    public final File photoFile;

    public OcrResultCallback(DepensesActivity activity, File photoFile) {
        this.activity = activity;
        this.photoFile = photoFile;
    }

    @Override
    public void onResult(ArrayList lines) {
        Pattern pattern = DocumentTextParser.AMOUNT_PATTERN;
        double best = 0;
        double maxVal = 0;
        for (Object obj0 : lines) {
            String line = (String) obj0;
            String lower = line.toLowerCase();
            ArrayList lineAmounts = new ArrayList();
            Matcher mat = DocumentTextParser.AMOUNT_PATTERN.matcher(line);
            while (mat.find()) {
                double val = 0;
                try {
                    // Spaces and non-breaking spaces are stripped; when a comma is present, dots
                    // count as thousands separators, so 1.234,56 becomes 1234.56, while 12.50
                    // without a comma stays as is.
                    String s = mat.group(1).replace(" ", "").replace("\u00a0", "");
                    if (s.contains(",")) { s = s.replace(".", "").replace(',', '.'); }
                    val = Double.parseDouble(s);
                }
                catch (Exception ex) { val = 0; }
                // Unparseable matches become 0 and, like amounts of ten million or more, are
                // dropped.
                if (val > 0 && val < 10000000) { lineAmounts.add(Double.valueOf(val)); }
            }
            if (lineAmounts.isEmpty()) { continue; }
            double lineLast = ((Double) lineAmounts.get(lineAmounts.size() - 1)).doubleValue();
            for (Object ao : lineAmounts) {
                double av = ((Double) ao).doubleValue();
                if (av > maxVal) { maxVal = av; }
            }
            // On a total line the last amount counts, and sous-total lines are excluded; with
            // Sous-total 40,00 and Total TTC 48,00 the result is 48.00. With no total line, the
            // largest amount seen anywhere is used.
            boolean isTotalLine = lower.contains("total") || lower.contains("net à payer")
                || lower.contains("net a payer") || lower.contains("à payer") || lower.contains("a payer")
                || lower.contains("montant dû") || lower.contains("montant du");
            if (isTotalLine && !lower.contains("sous-total") && !lower.contains("sous total")) {
                if (lineLast > best) { best = lineLast; }
            }
        }
        double amount = best > 0 ? best : maxVal;

        String isoDate = "";
        for (Object obj1 : lines) {
            String d = DocumentTextParser.parseDateFromText((String) obj1);
            // The first line with a recognizable date supplies the date.
            if (d != null) { isoDate = d; break; }
        }

        String supplier = "";
        for (Object obj2 : lines) {
            String line = ((String) obj2).trim();
            if (line.length() < 3) { continue; }
            if (!line.matches(".*[A-Za-zÀ-ÿ].*")) { continue; }
            String lc = line.toLowerCase();
            // The supplier is the first line of at least three characters that has a letter and
            // does not start with a document word such as facture or reçu, cut to 60 characters.
            if (lc.matches("^(facture|ticket( de caisse)?|reçu|recu|duplicata|avoir|note|addition)\\b.*")) { continue; }
            supplier = line.length() > 60 ? line.substring(0, 60) : line;
            break;
        }

        DepensesActivity self = activity;
        int filled = 0;
        if (amount > 0 && self.montantField != null) {
            self.montantField.setText(FormatUtils.formatAmount(amount));
            filled = filled + 1;
        }
        if (!isoDate.isEmpty() && self.dateField != null) {
            self.dateField.setText(FormatUtils.toFrenchDate(isoDate));
            filled = filled + 1;
        }
        if (!supplier.isEmpty() && self.prestataireSpinner != null && self.prestataires != null) {
            int idx = -1;
            // The first and last entries are never matched. When there is no match, the last entry
            // is selected, and the supplier text goes into prestataireNewField.
            for (int p = 1; p < self.prestataires.size() - 1; p++) {
                // Matching is an exact, case-insensitive comparison with the whole supplier text.
                if (((String) self.prestataires.get(p)).equalsIgnoreCase(supplier)) { idx = p; break; }
            }
            if (idx >= 0) {
                self.prestataireSpinner.setSelection(idx);
            } else {
                if (self.prestataireNewField != null) { self.prestataireNewField.setText(supplier); }
                self.prestataireSpinner.setSelection(self.prestataires.size() - 1);
            }
            filled = filled + 1;
        }
        // The photo is attached even when nothing was recognized.
        self.justificatifPath = photoFile.getAbsolutePath();
        if (self.justifText != null) { DepensesActivity.showJustificatif(self.justifText, self.justificatifPath); }

        String msg = filled == 0
            ? "Aucune info reconnue — vérifiez la photo"
            : app.text.TextFormats.withCount("Scan terminé : ", filled, " champ(s) pré-rempli(s) — vérifiez avant d’enregistrer");
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
