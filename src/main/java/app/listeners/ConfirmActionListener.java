/*
 * Runs the action tied to a dialog choice, picked by the action code fixed at construction and
 * applied to the host cast to the activity that action needs. Code 0 deletes the whole
 * transactions table and refreshes the bank list. Code 1 refreshes the property list and reports
 * archiving. Code 2 lets a tenant document be captured by camera or picked from storage, depending
 * on the clicked item. Any other code deletes the landlord signature file and refreshes its
 * display.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.SettingsActivity;

import app.util2.SignatureStorage;

import java.io.File;

/**
 * Actions déclenchées par un choix dans une boîte de dialogue.
 */
public final class ConfirmActionListener
		implements DialogInterface.OnClickListener {

	/**
	 * Only 0, 1 and 2 have their own branches; any other value takes the signature branch, so host
	 * must be the activity that branch casts to.
	 */
	public final int action;
	public final app.ui.BaseActivity host;

	public ConfirmActionListener(int i, app.ui.BaseActivity activity) {
		this.action = i;
		this.host = activity;
	}

	// Implémentation de DialogInterface.OnClickListener.onClick
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		int action = this.action;
		if (action == 0) {
			BanqueActivity banqueActivity = (BanqueActivity) this.host;
			// Null where clause and arguments remove every row, not a filtered subset.
			banqueActivity.database.getWritableDatabase().delete("transactions", null, null);
			banqueActivity.refreshList();
		} else if (action != 1) {
			if (action != 2) {
				SettingsActivity settingsActivity = (SettingsActivity) this.host;
				SignatureStorage.getLandlordSignatureFile(settingsActivity).delete();
				settingsActivity.refreshSignature();
			} else {
				DocumentsLocataireActivity activity = (DocumentsLocataireActivity) this.host;
				// 0 : photo avec l'appareil, sinon choix d'une image existante
				if (i == 0) {
					try {
						// The target file is kept on the activity before the camera starts, since
						// the capture result comes back in a separate callback; the timestamp in
						// the name keeps successive scans from overwriting each other.
						activity.photoFile = new File(DocumentsLocataireActivity.getDocumentsFolder(activity), "SCAN_" + System.currentTimeMillis() + ".jpg");
						Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.photoFile);
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra("output", uri);
						intent.addFlags(3);
						// Each app able to handle the capture intent is granted access to the URI
						// explicitly, because the camera app writes into a file private to this
						// app.
						for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 0x10000)) {
							ActivityInfo activityInfo = resolveInfo.activityInfo;
							if (activityInfo != null) {
								activity.grantUriPermission(activityInfo.packageName, uri, 3);
							}
						}
						activity.startActivityForResult(intent, 0xCA);
					} catch (Exception unused) {
						Toast.makeText(activity, "Aucune application cam\u00e9ra disponible", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
					intent2.addCategory("android.intent.category.OPENABLE");
					intent2.setType("image/*");
					activity.startActivityForResult(intent2, 0xCB);
				}
			}
		} else {
			BiensActivity biensActivity = (BiensActivity) this.host;
			biensActivity.refresh();
			Toast.makeText(biensActivity, "Bien archiv\u00e9", Toast.LENGTH_SHORT).show();
		}
	}
}
