/*
 * Handles two bank-screen dialog choices selected by kind: kind 0 shows the text last read by OCR
 * in a scrollable, selectable dialog with a share button, and any other kind opens the system
 * document picker to import a statement, filtered by the chosen list item.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util2.StatementParser;

import com.elrara.bailliko.BanqueActivity;

public final class BanqueDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final BanqueActivity activity;

    public BanqueDialogClickListener(BanqueActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
        case 0: {
            // ── afficher le texte OCR lu ──────────────
            BanqueActivity self = activity;
            String txt = StatementParser.lastText;
            // A null or empty text shows a placeholder; text over 8000 characters is cut, so 10
            // 000 characters become the first 8000 plus a truncation note.
            if (txt == null || txt.isEmpty()) { txt = "(aucun texte lu)"; }
            if (txt.length() > 8000) { txt = txt.substring(0, 8000) + "\n(tronqué)"; }
            ScrollView scroll = new ScrollView(self);
            TextView tv = new TextView(self);
            tv.setText(txt);
            tv.setTextSize(12f);
            tv.setPadding(32, 16, 32, 16);
            tv.setTextIsSelectable(true);
            scroll.addView(tv);
            AlertDialog.Builder b = new AlertDialog.Builder(self)
                .setTitle("Texte lu par l'OCR")
                .setView(scroll)
                .setPositiveButton("Fermer", null)
                .setNeutralButton("Partager", new ShareOrRefreshClickListener(0, self));
            b.show();
            break;
        }
        default: {
            // ── lancer l'import d'un fichier ──────────
            BanqueActivity self = activity;
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // Item 0 asks for CSV, Excel or plain text; setType allows only one type, so the
            // wildcard plus EXTRA_MIME_TYPES lists them all. Any other item asks for PDF.
            if (which == 0) {
                pick.setType("*/*");
                pick.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"text/csv", "text/comma-separated-values",
                                 "application/vnd.ms-excel", "text/plain"});
            } else {
                pick.setType("application/pdf");
            }
            // Request code 1001 identifies this pick when the result returns to the activity.
            self.startActivityForResult(pick, 1001);
            break;
        }
    }
    }
}
