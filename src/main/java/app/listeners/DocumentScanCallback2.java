/*
 * Fills the expiry date field of the prospect documents screen from the OCR text lines of a
 * scanned document and reports how many fields it filled. On failure it only shows the error, with
 * the document still attached.
 */
package app.listeners;

import android.widget.Toast;

import app.text.TextFormats;

import com.elrara.bailliko.DocumentsProspectActivity;

import java.util.ArrayList;

import app.util2.DocumentTextParser;
import app.util2.FormatUtils;
import app.util2.ImageDecoder;

/** Callback de numérisation OCR d'un document prospect : tente de reconnaître l'échéance d'assurance. */
public final class DocumentScanCallback2 implements ImageDecoder.TextCallback {

    public final DocumentsProspectActivity activity;

    /** Mémorise l'écran à pré-remplir depuis le scan. */
    public DocumentScanCallback2(DocumentsProspectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList lines) {
        DocumentTextParser.InsuranceInfo info = DocumentTextParser.findInsuranceEndDate(lines);
        int fields = 0;
        // Skipped when no date was found or the screen has no expiry field, which leaves the count
        // at 0 and shows the no-date message.
        if (!info.expiryDate.isEmpty() && activity.editExp != null) {
            activity.editExp.setText(FormatUtils.toFrenchDate(info.expiryDate));
            fields++;
        }
        Toast.makeText(activity, fields == 0
                ? "Document joint — aucune date reconnue"
                : TextFormats.withCount("Scan terminé : ", fields, " champ(s) pré-rempli(s) — vérifiez avant d’enregistrer"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(activity, "Document joint. " + message, Toast.LENGTH_LONG).show();
    }
}
