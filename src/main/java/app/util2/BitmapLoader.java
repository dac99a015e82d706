/*
 * Image file helpers. copyStream writes a stream to a local file. decodeSampledBitmap decodes an
 * image in two passes so that neither side exceeds a size limit. Two factories name new photo
 * files in a per-app pictures folder. The two delete methods remove a record's photo files and
 * then its database rows.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.db.BailDatabase;
import app.model.Contact;
import app.model.Memo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapLoader {
    /** Copie un flux en fichier local. */
    public static boolean copyStream(File dest, InputStream in) {
        // Only the output stream is closed here; the caller still owns `in`. Any exception returns
        // false and may leave dest partly written.
        try (OutputStream os = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return true;
        } catch (Exception e) { return false; }
    }

    /** Décode une image locale en bitmap sous-échantillonné. */
    public static Bitmap decodeSampledBitmap(int maxSize, String path) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // This pass allocates no pixels and only fills outWidth/outHeight; a non-positive
            // width means the file could not be read as an image.
            BitmapFactory.decodeFile(path, o);
            if (o.outWidth <= 0) return null;
            // Plus petite puissance de 2 ramenant les deux dimensions sous maxSize
            int sample = 1;
            while (o.outWidth / sample > maxSize || o.outHeight / sample > maxSize) sample *= 2;
            // Example: a 4000x3000 file with maxSize 1024 tries sample 1 (4000), 2 (2000), then 4
            // (1000x750), so it decodes at roughly 1000x750.
            o.inJustDecodeBounds = false;
            o.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, o);
        } catch (Exception e) { return null; }
    }

    // ── Photos EDL — stockage dossier dédié Bailliko ──────────────────
    public static File createEdlPhotoFile(Context ctx, long edlId) {
        File base = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir  = new File(base, "Bailliko");
        if (!dir.exists()) dir.mkdirs();
        // The record id plus the millisecond keeps successive captures for the same record from
        // sharing a name.
        return new File(dir, "EDL_" + edlId + "_" + System.currentTimeMillis() + ".jpg");
    }

    // ── Photos Inventaire — stockage dossier dédié Bailliko ───────────
    public static File createInventoryPhotoFile(Context ctx, long invId) {
        File base = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir  = new File(base, "Bailliko");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, "INV_" + invId + "_" + System.currentTimeMillis() + ".jpg");
    }

    /** Supprime les fichiers image physiques d'un EDL */
    public static void deleteEdlPhotos(BailDatabase db, long edlId) {
        // Each listed entry is cast to Contact and only its path is used; a failed file delete is
        // ignored, so the rows below are removed anyway.
        for (Object o : db.listPhotosEdl(edlId)) {
            Contact c = (Contact) o;
            try { new File(c.path).delete(); } catch (Exception ignored) {}
        }
        db.getWritableDatabase().delete("photos_edl", "edl_id=?", new String[]{String.valueOf(edlId)});
    }

    /** Supprime les fichiers image physiques d'un inventaire */
    public static void deleteInventoryPhotos(BailDatabase db, long invId) {
        // Same pattern for inventories: files first, then every photos_inventaire row with that
        // id.
        for (Object o : db.listPhotosInventaire(invId)) {
            Memo m = (Memo) o;
            try { new File(m.path).delete(); } catch (Exception ignored) {}
        }
        db.getWritableDatabase().delete("photos_inventaire", "inventaire_id=?", new String[]{String.valueOf(invId)});
    }
}
