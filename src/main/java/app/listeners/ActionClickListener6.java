/*
 * Dispatches one click to an action chosen by kind, casting target and payload to what that action
 * needs: delete a room photo, take a room photo with the camera, open a lease, pick a date for a
 * field, or otherwise build and open the treasury PDF. A kind paired with the wrong activity or
 * payload type fails with ClassCastException at click time.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.db.BailDatabase;
import app.model.Lease;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.BitmapLoader;
import app.util2.ShareHelper;

import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.RegularisationsActivity;
import com.elrara.bailliko.TresorerieActivity;

import java.io.File;

public final class ActionClickListener6 implements View.OnClickListener {

    public final int kind;
    public final app.ui.BaseActivity target;
    /**
     * Its runtime type depends on kind: File, String, Lease, EditText or BailDatabase.
     */
    public final Object payload;

    public ActionClickListener6(app.ui.BaseActivity target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
    switch (kind) {
        case 0: {
            // ── suppression photo pièce ───────────────
            EtatLieuxActivity self = (EtatLieuxActivity) target;
            File file = (File) payload;
            // The boolean result of delete is ignored, and the current step is redrawn so the
            // screen shows whatever files remain.
            file.delete();
            self.showStep(self.currentStep);
            break;
        }
        case 1: {
            // ── prendre photo pièce ────
            EtatLieuxActivity self = (EtatLieuxActivity) target;
            String label = (String) payload;
            try {
                // The label and target file are stored on the activity before launching, since
                // this listener keeps nothing that could receive the result of request 3001.
                self.photoPiece = label;
                self.cameraFile = BitmapLoader.createEdlPhotoFile(self, self.currentEdl.id);
                // The authority must match the package name plus ".fileprovider"; if it does not,
                // the thrown exception lands in the catch below and shows the no-camera message.
                Uri uri = FileProvider.getUriForFile(self,
                    self.getPackageName() + ".fileprovider", self.cameraFile);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                cameraIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The output URI travels only as an extra, so each package able to handle the
                // capture intent gets an explicit read and write grant on it.
                java.util.List<ResolveInfo> cameras =
                    self.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo camera : cameras) {
                    if (camera.activityInfo != null) {
                        self.grantUriPermission(camera.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                self.startActivityForResult(cameraIntent, 3001);
            } catch (Exception ex) {
                // Any failure, from creating the file to a missing camera activity, produces this
                // same message.
                Toast.makeText(self, "Aucune application caméra disponible", Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 2: {
            // ── ouvrir bail ────────────────────────────
            MainActivity self = (MainActivity) target;
            Lease lease = (Lease) payload;
            self.openLeaseDetail(lease.id);
            break;
        }
        case 3: {
            // ── sélecteur de date ──────────────────────
            RegularisationsActivity self = (RegularisationsActivity) target;
            EditText field = (EditText) payload;
            // The picker opens on the date currently in the field, and TextSetterCallback writes
            // the chosen value back into it.
            FormatUtils.showDatePicker(self, app.text.TextFormats.isoDate(field), new TextSetterCallback(field, 2));
            break;
        }
        default: {
            // ── générer PDF ─────────────────────────────
            TresorerieActivity self = (TresorerieActivity) target;
            BailDatabase db = (BailDatabase) payload;
            try {
                File pdf = PdfGenerator.generateTreasuryReport(self, db);
                Toast.makeText(self, "PDF généré : " + pdf.getName(), Toast.LENGTH_LONG).show();
                ShareHelper.openPdf(self, pdf);
            } catch (Exception ex) {
                Toast.makeText(self, "Erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
    }
}
