/*
 * Runs one of two dialog-button actions by the code given at construction. Code 0, on the bank
 * screen, writes the last OCR text to a cache file and offers it through the system share chooser.
 * Any other code asks the IRL screen to show its automatic revision dialog again, passing true.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.BaseActivity;
import app.util2.StatementParser;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.IrlActivity;

import java.io.File;
import java.io.FileWriter;

/** Écouteur de clic sur un bouton de boîte de dialogue, selon {@code action} : soit partage le texte lu par OCR en l'enregistrant dans un fichier puis en ouvrant la fenêtre de partage (Banque) ; soit relance la révision automatique de l'écran IRL. */
public final class ShareOrRefreshClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final BaseActivity target;

    public ShareOrRefreshClickListener(int actionCode, BaseActivity context) {
        action = actionCode;
        target = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                BanqueActivity activity = (BanqueActivity) target;
                try {
                    // The name is fixed and FileWriter truncates by default, so each share
                    // overwrites the previous file.
                    File textFile = new File(activity.getCacheDir(), "ocr_releve.txt");
                    FileWriter writer = new FileWriter(textFile);
                    try {
                        // lastText is a static field of StatementParser, read at click time rather
                        // than passed in. A failed write still closes the writer, then reaches the
                        // outer catch.
                        writer.write(StatementParser.lastText);
                    } finally {
                        writer.close();
                    }
                    // The cache directory must be among the provider's configured paths; otherwise
                    // getUriForFile throws and the toast reports the failure.
                    Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", textFile);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", "Texte OCR relevé");
                    intent.putExtra("android.intent.extra.STREAM", fileUri);
                    // Without this grant the receiving app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Partager le texte lu"));
                } catch (Exception ex) {
                    Toast.makeText(activity, "Partage impossible", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                IrlActivity activity = (IrlActivity) target;
                activity.showAutoRevisionDialog(true);
                break;
            }
        }
    }
}
