/*
 * Runs one of five click actions, chosen by kind, on an untyped host and payload given at
 * construction. The actions are: copy a link to the clipboard, pick a room photo, open a lease,
 * open a screen by class, or open the prospect dialog for a property group. onClick casts host and
 * data to the types its branch expects, so the creator must pair each kind with the matching
 * objects or a ClassCastException is thrown on click.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.ProspectsActivity;

import app.model.Lease;
import app.model.Property;

public final class ActionClickListener7
		implements View.OnClickListener {

	/**
	 * Values 0 to 3 select fixed branches; every other value falls to the prospect adapter branch.
	 */
	public final int kind;
	public final Object host;
	public final Object data;

	public ActionClickListener7(Object obj, int i, Object obj2) {
		this.kind = i;
		this.host = obj;
		this.data = obj2;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		int kind = this.kind;
		Object obj = this.data;
		Object obj2 = this.host;
		if (kind == 0) {
			ContratBailActivity contratBailActivity = (ContratBailActivity) obj2;
			String str = (String) obj;
			try {
				// Any clipboard failure is swallowed, so the toast below still appears even when
				// nothing was copied.
				ClipboardManager clipboardManager = (ClipboardManager) contratBailActivity.getSystemService("clipboard");
				if (clipboardManager != null) {
					clipboardManager.setPrimaryClip(ClipData.newPlainText("lien", str));
				}
			} catch (Exception unused) {
			}
			Toast.makeText(contratBailActivity, "Lien copi\u00e9", Toast.LENGTH_SHORT).show();
		} else if (kind == 1) {
			EtatLieuxActivity etatLieuxActivity = (EtatLieuxActivity) obj2;
			// The room value is stored on the activity before the picker starts, because the
			// picked image arrives later in a separate callback under request code 0xBBA.
			etatLieuxActivity.photoPiece = (String) obj;
			Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
			intent.addCategory("android.intent.category.OPENABLE");
			intent.setType("image/*");
			etatLieuxActivity.startActivityForResult(intent, 0xBBA);
		} else if (kind == 2) {
			MainActivity mainActivity = (MainActivity) obj2;
			Lease lease = (Lease) obj;
			mainActivity.openLeaseDetail(lease.id);
		} else if (kind == 3) {
			MainActivity mainActivity2 = (MainActivity) obj2;
			Class cls = (Class) obj;
			mainActivity2.startActivity(new Intent(mainActivity2, cls));
		} else {
			ProspectsActivity.ProspectAdapter adapter = (ProspectsActivity.ProspectAdapter) obj2;
			ProspectsActivity.ProspectGroup group = (ProspectsActivity.ProspectGroup) obj;
			ProspectsActivity prospectsActivity = adapter.activity;
			Property property = group.bien;
			// A group with no property passes 0 as the property id to the dialog.
			long propertyId = property == null ? 0 : property.propertyId;
			prospectsActivity.showProspectDialog(null, propertyId);
		}
	}
}
