/*
 * Dispatches a dialog click by kind: 0 and 1 run a prepared ActionRunnable or SaveExpenseTask and
 * ignore which, while any other kind treats target as the prospect documents screen, with which 0
 * meaning camera and anything else meaning gallery. Both launches use startActivityForResult on
 * that activity, with request code 202 for the camera and 203 for the gallery.
 */
package app.util2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.listeners.SaveExpenseTask;

import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.DocumentsProspectActivity;

import java.io.File;
import java.util.List;

public final class ImagePickerClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public ImagePickerClickListener(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (kind) {
            case 0:
                ((ActionRunnable) target).run();
                break;
            case 1:
                ((SaveExpenseTask) target).run();
                break;
            default:
                // DocumentsProspectActivity : target=activity, which=choix
                DocumentsProspectActivity activity = (DocumentsProspectActivity) target;
                if (which == 0) {
                    // Caméra
                    try {
                        // The target file is kept in activity.photoFile so it outlives this
                        // listener; its name embeds the current time in milliseconds.
                        activity.photoFile = new File(
                                DocumentsLocataireActivity.getDocumentsFolder(activity),
                                "SCAN_" + System.currentTimeMillis() + ".jpg");
                        // The authority is the package name plus .fileprovider and must match the
                        // app's declared FileProvider, otherwise getUriForFile throws and the
                        // toast below is shown.
                        Uri uri = FileProvider.getUriForFile(
                                activity, activity.getPackageName() + ".fileprovider", activity.photoFile);
                        Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cam.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        cam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Each app able to handle the capture intent is granted read and write
                        // access to the URI explicitly, in addition to the flags on the intent.
                        List<ResolveInfo> resInfoList = activity.getPackageManager()
                                .queryIntentActivities(cam, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo r : resInfoList) {
                            ActivityInfo ai = r.activityInfo;
                            if (ai != null)
                                activity.grantUriPermission(ai.packageName, uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        activity.startActivityForResult(cam, 202);
                    } catch (Exception ex) {
                        // Any exception in this block, not only a missing camera app, ends here
                        // with the same message.
                        Toast.makeText(activity, "Aucune application caméra disponible",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Galerie
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    activity.startActivityForResult(i, 203);
                }
        }
    }
}
