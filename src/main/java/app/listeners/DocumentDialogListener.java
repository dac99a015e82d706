package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import app.model.Document;
import app.util2.ShareHelper;

import com.elrara.bailliko.DocumentsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DocumentDialogListener implements DialogInterface.OnClickListener {
    public final DocumentsActivity activity;
    /**
     * When true, the dialog has an extra Downloads item at index 2, and delete moves to index 3.
     */
    public final boolean toDownloads;
    public final File file;
    /**
     * Handed unchanged to both delete handlers; this class never reads it itself.
     */
    public final Document store;

    public DocumentDialogListener(DocumentsActivity activity, boolean toDownloads, File file, Document store) {
        this.activity = activity;
        this.toDownloads = toDownloads;
        this.file = file;
        this.store = store;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        DocumentsActivity a1 = activity;
        boolean td = toDownloads;
        File f1 = file;
        if (td && which == 2) {
            if (!f1.exists()) {
                Toast.makeText(a1, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // MediaStore.Downloads exists only from API 29, so older releases share the PDF
                // instead of copying it.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentValues cv = new ContentValues();
                    cv.put("_display_name",
                            f1.getName());
                    cv.put("mime_type",
                            "application/pdf");
                    cv.put("relative_path",
                            Environment.DIRECTORY_DOWNLOADS);
                    // A null Uri means no row was created, and the thrown exception becomes the
                    // error toast in the catch below.
                    Uri dest = a1.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                    if (dest == null)
                        throw new Exception("Téléchargements inaccessible");
                    // Both streams close through try-with-resources, and the loop copies 8 KB
                    // chunks until read returns -1.
                    try (OutputStream out = a1.getContentResolver().openOutputStream(dest);
                         InputStream in = new FileInputStream(f1)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    Toast.makeText(a1, "Copié dans Téléchargements — importez-le sur laposte.fr", Toast.LENGTH_LONG).show();
                } else {
                    // Avant Android 10 : on partage le PDF
                    ShareHelper.sharePdf(a1, f1);
                    Toast.makeText(a1, "Enregistrez le PDF puis importez-le sur laposte.fr", Toast.LENGTH_LONG).show();
                }
                // The web page opens after either branch, but a throw in the copy or share jumps
                // to the catch and skips it.
                a1.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.laposte.fr/lettre-recommandee-en-ligne")));
            } catch (Exception e) {
                Toast.makeText(a1, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            int w = (td && which == 3) ? 2 : which;
            if (w == 0) {
                if (f1.exists()) ShareHelper.openPdf(a1, f1);
                else Toast.makeText(a1, "Fichier introuvable", Toast.LENGTH_SHORT).show();
            } else if (w == 1) {
                if (f1.exists()) ShareHelper.sharePdf(a1, f1);
                else Toast.makeText(a1, "Fichier introuvable", Toast.LENGTH_SHORT).show();
            } else {
                // The positive button's handler gets the file and mode 0, and the neutral one gets
                // only the document and mode 4. Cancel has no listener, so it only closes the
                // dialog.
                new AlertDialog.Builder(a1).setTitle("Supprimer ?").setMessage("Supprimer aussi le fichier PDF ?").setPositiveButton("Tout supprimer", new ActionDialogHandler(a1, f1, this.store, 0)).setNeutralButton("Liste seulement", new DialogActionListener(a1, this.store, 4)).setNegativeButton("Annuler", null).show();
            }
        }
    }
}
