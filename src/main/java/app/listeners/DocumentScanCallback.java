/*
 * Receives recognised text blocks from an image scan and pre-fills the open document dialog. An
 * insurance match selects the first category entry, and a found expiry date is written in French
 * format. Nothing is saved, and a toast reports how many fields were filled.
 */
package app.listeners;

import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.bailliko.DocumentsLocataireActivity;

import java.util.ArrayList;

import app.util2.DocumentTextParser;
import app.util2.FormatUtils;
import app.util2.ImageDecoder;

// Rappel ImageDecoder — pré-remplit catégorie et date d'expiration, sans enregistrer
public final class DocumentScanCallback implements ImageDecoder.TextCallback {
        public final DocumentsLocataireActivity activity;
        public DocumentScanCallback(DocumentsLocataireActivity activity) { this.activity = activity; }

        @Override
        public void onResult(ArrayList blocks) {
            DocumentTextParser.InsuranceInfo info = DocumentTextParser.findInsuranceEndDate(blocks);
            // n counts only fields actually filled. A missing spinner or field leaves it
            // unchanged, so the toast never overstates.
            int n = 0;
            if (info.isInsurance) { AdapterView spinner = activity.dialogCategorySpinner; if (spinner != null) { spinner.setSelection(0); n++; } }
            if (!info.expiryDate.isEmpty()) { TextView field = activity.dialogExpirationField; if (field != null) { field.setText(FormatUtils.toFrenchDate(info.expiryDate)); n++; } }
            Toast.makeText(activity, n == 0 ? "Document joint \u2014 aucune date reconnue"
                : "Scan termin\u00e9 : " + n + " champ(s) pr\u00e9-rempli(s) \u2014 v\u00e9rifiez avant d\u2019enregistrer", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(String m) { Toast.makeText(activity, "Document joint. " + m, Toast.LENGTH_LONG).show(); }
    }
