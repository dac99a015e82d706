/*
 * Runs the action a dialog button stands for, on the activity that showed the dialog. The action
 * is fixed at construction by actionId. onClick casts the stored activity to the one concrete
 * activity type that action needs, then either changes data, launches an intent or finishes that
 * activity. For ids 1 and 2, the button index `which` chooses between the camera (0) and the
 * document picker (anything else). The chosen activity receives the picture under request codes
 * 202/203 or 501/502.
 */
package app.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;

import java.io.File;
import java.util.List;

public final class ActionClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick: ids 0 to 4 have their own case, and any other value goes to the
     * signature-deletion default.
     */
    public final int actionId;
    public final Activity activity;

    public ActionClickListener2(Activity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Each case casts this to a different activity class, so a listener built with an activity
        // of the wrong type throws ClassCastException on click.
        Activity activity2 = activity;
        switch (actionId) {
            case 4: // effacement des données
                SettingsActivity s = (SettingsActivity) activity2;
                s.database.deleteAllData();
                Toast.makeText(s, "Données effacées", Toast.LENGTH_SHORT).show();
                break;
            case 0: // suggestion par e-mail
                ShareHelper.composeEmail(activity2, "contact@mail.example", "Suggestion Bailliko", "");
                break;
            case 3: // archivage d'un locataire
                LocatairesActivity loc = (LocatairesActivity) activity2;
                loc.applyFilter();
                Toast.makeText(loc, "Locataire archivé", Toast.LENGTH_SHORT).show();
                break;
            case 2: // pièce jointe d'un document de bien : 0 = caméra, sinon sélecteur
                DocumentsBienActivity db = (DocumentsBienActivity) activity2;
                if (which == 0) {
                    try {
                        // The path is named from the current millisecond and kept on the activity,
                        // the only place it is held once this method returns, so the 202 result
                        // can find the captured image.
                        db.photoFile = new File(DocumentsLocataireActivity.getDocumentsFolder(db), "SCAN_" + System.currentTimeMillis() + ".jpg");
                        // The authority must equal the package name plus ".fileprovider" as
                        // declared for the provider; getUriForFile throws if the folder is not
                        // covered, and the catch below then shows the no-camera toast.
                        Uri photoUri = FileProvider.getUriForFile(db, db.getPackageName() + ".fileprovider", db.photoFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the
                        // full-size image to photoUri rather than returning a thumbnail.
                        intent.putExtra("output", photoUri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Besides the intent flags, every activity able to handle the capture is
                        // granted read/write on the URI explicitly, so whichever camera the user
                        // picks can write the file.
                        List<ResolveInfo> cameras = db.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo res : cameras) {
                            if (res.activityInfo != null) db.grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // With no camera installed this throws ActivityNotFoundException, which
                        // lands in the catch and shows the toast instead of crashing.
                        db.startActivityForResult(intent, 202);
                    } catch (Exception e) {
                        Toast.makeText(db, "Aucune application caméra disponible", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // OPEN_DOCUMENT with CATEGORY_OPENABLE only offers streams the activity can
                    // open through a ContentResolver, limited here to images.
                    Intent chooser2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooser2.addCategory(Intent.CATEGORY_OPENABLE);
                    chooser2.setType("image/*");
                    db.startActivityForResult(chooser2, 203);
                }
                break;
            case 1: // justificatif de dépense : 0 = caméra, sinon sélecteur
                DepensesActivity dep = (DepensesActivity) activity2;
                if (which == 0) {
                    try {
                        // Same sequence as the document case, but the path goes to
                        // justificatifFile and the results come back as 501 (camera) or 502
                        // (picker).
                        dep.justificatifFile = new File(DocumentsLocataireActivity.getDocumentsFolder(dep), "SCAN_" + System.currentTimeMillis() + ".jpg");
                        Uri photoUri2 = FileProvider.getUriForFile(dep, dep.getPackageName() + ".fileprovider", dep.justificatifFile);
                        Intent camI = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        camI.putExtra("output", photoUri2);
                        camI.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        List<ResolveInfo> apps = dep.getPackageManager().queryIntentActivities(camI, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo res : apps) {
                            if (res.activityInfo != null) dep.grantUriPermission(res.activityInfo.packageName, photoUri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        dep.startActivityForResult(camI, 501);
                    } catch (Exception e) {
                        Toast.makeText(dep, "Aucune application caméra disponible", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent chooser2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooser2.addCategory(Intent.CATEGORY_OPENABLE);
                    chooser2.setType("image/*");
                    dep.startActivityForResult(chooser2, 502);
                }
                break;
            // Reached by any actionId not listed above, not only the signature one.
            default: // suppression d'une signature
                SignatureActivity sig = (SignatureActivity) activity2;
                // The file is deleted before RESULT_OK is set and the activity finishes, so the
                // caller is told of the removal only after it has happened.
                sig.file.delete();
                Toast.makeText(sig, "Supprimé", Toast.LENGTH_SHORT).show();
                sig.setResult(Activity.RESULT_OK);
                sig.finish();
                break;
        }
    }
}
