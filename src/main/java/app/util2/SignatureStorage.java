package app.util2;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Fichiers PNG des signatures et paraphes, dans le dossier privé "signatures" :
 * bail (signature et paraphe du bailleur), état des lieux (signature du bailleur),
 * locataire (signature et paraphe), bailleur (signature des réglages).
 */
public final class SignatureStorage {

    private static File getSignatureDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "signatures");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getLeaseSignatureFile(Context ctx, long leaseId) {
        return new File(getSignatureDir(ctx), "bail_" + leaseId + "_signature.png");
    }

    public static File getLeaseInitialFile(Context ctx, long leaseId) {
        return new File(getSignatureDir(ctx), "bail_" + leaseId + "_paraphe.png");
    }

    public static File getInventorySignatureFile(Context ctx, long edlId) {
        return new File(getSignatureDir(ctx), "edl_" + edlId + "_signature.png");
    }

    public static File getTenantSignatureFile(Context ctx, long tenantId) {
        return new File(getSignatureDir(ctx), "locataire_" + tenantId + "_signature.png");
    }

    /** Paraphe du locataire, repris par le contrat et par l'état des lieux. */
    public static File getInventoryInitialFile(Context ctx, long tenantId) {
        return new File(getSignatureDir(ctx), "locataire_" + tenantId + "_paraphe.png");
    }

    public static File getLandlordSignatureFile(Context ctx) {
        return new File(getSignatureDir(ctx), "bailleur_signature.png");
    }

    /** Image réduite pour tenir dans maxSize pixels de côté ; null si le fichier manque ou est illisible. */
    public static Bitmap decodeScaledBitmap(File file, int maxSize) {
        return BitmapLoader.decodeSampledBitmap(maxSize, file.getAbsolutePath());
    }
}
