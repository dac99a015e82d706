/*
 * Runs one of two jobs chosen by kind, with context, input and output cast to types that depend on
 * kind. Kind 0 renders the first pages of a PDF, given by URI, into JPEG files in the cache
 * directory and passes them to StatementParser.processPages. Problems in that job are reported
 * through StatementParser.showStatus. Any other kind sums the shares of a property's RentRevision
 * entries and writes the total into a TextView.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.BanqueActivity.ImportProgress;
import com.elrara.bailliko.BiensActivity;

import app.model.Property;
import app.model.RentRevision;

import app.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Tâche de fond : rendu d'un relevé PDF en images (kind 0) ou total de répartition d'un bien. */
public final class ImportTask implements Runnable {
    public final BaseActivity context;
    public final Object input;
    public final Object output;
    public final int kind;

    public ImportTask(BaseActivity context, Object input, Object output, int kind) {
        this.kind = kind;
        this.context = context;
        this.input = input;
        this.output = output;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // These casts sit outside the try, so a wrong context, input or output type leaves
                // run as a ClassCastException.
                BanqueActivity activity = (BanqueActivity) context;
                Uri uri = (Uri) input;
                ImportProgress progress = (ImportProgress) output;
                ParcelFileDescriptor fd = null;
                PdfRenderer renderer = null;
                try {
                    fd = activity.getContentResolver().openFileDescriptor(uri, "r");
                    if (fd == null) { StatementParser.showStatus(activity, progress, "Fichier illisible"); break; }
                    renderer = new PdfRenderer(fd);
                    int pageCount = Math.min(renderer.getPageCount(), 25);
                    if (pageCount <= 0) {
                        renderer.close();
                        fd.close();
                        StatementParser.showStatus(activity, progress, "PDF vide");
                        break;
                    }
                    File tmpDir = new File(activity.getCacheDir(), "releve_pdf");
                    tmpDir.mkdirs();
                    ArrayList<File> pageFiles = new ArrayList<File>();
                    for (int i = 0; i < pageCount; i++) {
                        PdfRenderer.Page page = renderer.openPage(i);
                        // Pages are drawn at twice their reported size. The bitmap is filled with
                        // opaque white first, so areas the page leaves undrawn come out white in
                        // the JPEG, which stores no alpha.
                        Bitmap bmp = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                        bmp.eraseColor(0xFFFFFFFF);
                        page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // Each page is closed before the next is opened because PdfRenderer allows
                        // only one open page at a time.
                        page.close();
                        // Names p0.jpg, p1.jpg and so on are reused, so each run overwrites the
                        // same-numbered files of an earlier one.
                        File out = new File(tmpDir, "p" + i + ".jpg");
                        FileOutputStream fos = new FileOutputStream(out);
                        try {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                        bmp.recycle();
                        pageFiles.add(out);
                    }
                    // Renderer and descriptor are released before processing, since only the JPEG
                    // files are used from here on.
                    renderer.close();
                    fd.close();
                    StatementParser.processPages(0, progress, activity, pageFiles, new ArrayList<String>());
                } catch (Exception ex) {
                    // On failure both resources are closed quietly. The exception message, or a
                    // fallback text when it has none, is shown instead.
                    try { if (renderer != null) renderer.close(); } catch (Exception ignored) { }
                    try { if (fd != null) fd.close(); } catch (Exception ignored) { }
                    StatementParser.showStatus(activity, progress, ex.getMessage() != null ? ex.getMessage() : "PDF illisible");
                }
                break;
            }

            default: {
                BiensActivity activity = (BiensActivity) context;
                Property b = (Property) input;
                TextView label = (TextView) output;
                ArrayList<RentRevision> revisions = activity.repo.listIndivisionByBien(b.propertyId);
                double total = 0;
                // The total is the plain sum of shares shown as a percentage, so it can come out
                // above or below 100.
                for (RentRevision r : revisions) total += r.share;
                label.setText("Total : " + FormatUtils.formatAmount(total) + " % (100 % = bien entièrement réparti)");
                break;
            }
        }
    }
}
