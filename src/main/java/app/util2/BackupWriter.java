/*
 * Builds one JSON snapshot of the database, with the settings under "prefs" and the landlord
 * signature image as Base64, then writes it as a dated file in the export folder. The snapshot can
 * be written three ways: indented plain text, AES-encrypted with a password, or as a daily
 * automatic copy that prunes older automatic copies. buildBackup supplies the content for all
 * three, and write encodes the text as UTF-8.
 */
package app.util2;

import android.content.Context;
import android.util.Base64;

import app.db.BailDatabase;
import app.util.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/** Sauvegarde JSON complète (tables, réglages « prefs », signature du bailleur), en clair ou chiffrée. */
public final class BackupWriter {
    /** Nombre de sauvegardes automatiques conservées. */
    public static final int AUTO_BACKUPS_KEPT = 7;

    /**
     * The file name carries today's ISO date, so a second backup on the same day replaces the
     * first one.
     */
    public static File writeBackupJson(Context ctx, BailDatabase db) throws Exception {
        return write(new File(PdfGenerator.getExportDir(ctx), "Bailliko_sauvegarde_" + FormatUtils.todayIso() + ".json"),
                buildBackup(ctx, db).toString(2));
    }

    /** Même contenu chiffré en AES/CBC, clé PBKDF2 du mot de passe : {chiffre, sel, iv, data}, lu par AppUtils.decryptJsonField. */
    public static File writeEncryptedBackup(Context ctx, BailDatabase db, String password) throws Exception {
        // A fresh random salt and IV are drawn for each file and stored next to the data, so the
        // reader can derive the same key again from the password.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, AppUtils.deriveAesKey(password, salt), new IvParameterSpec(iv));
        // The compact JSON text is encrypted as UTF-8 bytes, and PKCS5 padding rounds it up to
        // whole 16-byte blocks.
        byte[] data = cipher.doFinal(buildBackup(ctx, db).toString().getBytes(StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        out.put("chiffre", true);
        out.put("sel", Base64.encodeToString(salt, Base64.NO_WRAP));
        out.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        out.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        return write(new File(PdfGenerator.getExportDir(ctx), "Bailliko_sauvegarde_chiffree_" + FormatUtils.todayIso() + ".json"),
                out.toString());
    }

    /** Sauvegarde automatique du jour ; seules les plus récentes sont gardées. */
    public static File writeAutoBackup(Context ctx, BailDatabase db) throws Exception {
        File dir = PdfGenerator.getExportDir(ctx);
        File file = write(new File(dir, "Bailliko_auto_" + FormatUtils.todayIso() + ".json"), buildBackup(ctx, db).toString());
        // listFiles returns null when the folder cannot be read, and in that case nothing is
        // pruned.
        File[] autos = dir.listFiles(new BaillikoBackupFilter());
        if (autos != null && autos.length > AUTO_BACKUPS_KEPT) {
            // The date in the name sorts them oldest first.
            Arrays.sort(autos);
            // For example, with 9 matching files and 7 kept, indices 0 and 1 (the two oldest) are
            // deleted; a delete that fails is ignored.
            for (int i = 0; i < autos.length - AUTO_BACKUPS_KEPT; i++) autos[i].delete();
        }
        return file;
    }

    public static JSONObject buildBackup(Context ctx, BailDatabase db) throws Exception {
        JSONObject root = db.exportJson();
        root.put("prefs", AppSettings.toSettingsJson(ctx));
        File signature = SignatureStorage.getLandlordSignatureFile(ctx);
        // Without a saved signature file, the "signature_bailleur" key is left out of the JSON.
        if (signature.exists()) {
            // The buffer size comes from the file length. The loop keeps reading because one read
            // may return fewer bytes, and it stops early at end of stream.
            byte[] bytes = new byte[(int) signature.length()];
            try (FileInputStream in = new FileInputStream(signature)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
            }
            root.put("signature_bailleur", Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return root;
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        return file;
    }
}
