/*
 * Serves several unrelated buttons from one class, with kind selecting the action. Host, data and
 * extra are untyped and cast inside each case, so whoever builds the listener must pass the types
 * that case expects, or the click throws a ClassCastException.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.Property;
import app.text.TextHelper;
import app.util2.FormatUtils;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.RappelsActivity;

import java.io.File;
import java.util.ArrayList;

public final class MultiActionClickListener2 implements View.OnClickListener {
	public final int kind;
	public final Object host;
    public final Object data;
    public final Object extra;
	
    public MultiActionClickListener2(Object host, Object data, Object extra, int kind){
    	this.kind = kind;
        this.host=host;
        this.data=data;
        this.extra=extra;
	}
	@Override
	@SuppressWarnings("unchecked")
    public void onClick(View v) {
		// kind 0 shares property photos, 1 opens the property documents screen, 2 emails a lease
		// signing link, and any other value opens a date picker for a reminder.
		switch(kind){
			case 0:{
				BiensActivity a = (BiensActivity) host;
				ArrayList<String> photos = (ArrayList<String>) data;
				EditText t = (EditText) extra;
				final String[] PROPERTY_TYPES = BiensActivity.TYPES;
				// An empty photo list only shows a hint pointing to the property documents, where
				// photos are added.
				if (photos.isEmpty()) {
					Toast.makeText(a, "Aucune photo (ajoutez-en via Documents du bien (cat. Photo))", Toast.LENGTH_LONG).show();
					return;
				}
				String message = TextHelper.textOf(t);
				try {
					ArrayList<Uri> uris = new ArrayList<>();
					for (String pth : photos) {
						// Paths are turned into content URIs through the app's FileProvider. A
						// path outside its configured roots throws and reaches the catch below.
						uris.add(FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", new File(pth)));
					}
					Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
					share.setType("image/*");
					// The text field's content goes only into the subject; no EXTRA_TEXT is added
					// here.
					share.putExtra(Intent.EXTRA_SUBJECT, message);
					share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					a.startActivity(Intent.createChooser(share, "Partager les photos"));
				} catch (Exception e) {
					Toast.makeText(a, "Partage impossible", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 1:{
				Bitmap bm = (Bitmap) data;
				Property bien = (Property) extra;
				Context c = (Context) host;
				// A missing bitmap only adds a hint toast. The documents screen below opens in
				// both cases.
				if (bm == null) {
					Toast.makeText(c, "Ajoutez une photo (cat. \uD83D\uDCF7 Photo du bien)", Toast.LENGTH_LONG).show();
				}
				Intent i = new Intent(c, DocumentsBienActivity.class);
				// The property id travels under the "bien_id" extra.
				i.putExtra("bien_id", bien.propertyId);
				c.startActivity(i);
				return;
			}
			case 2:{
				ContratBailActivity host2 = (ContratBailActivity) host;
				String email = (String) data;
				String url = (String) extra;
				final int FIRST_STEP = ContratBailActivity.FIRST_STEP;
				Intent mail = new Intent(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to e-mail apps.
				mail.setData(Uri.parse("mailto:"));
				// With an empty address no recipient is prefilled, and the user types it in the
				// mail app.
				if (!email.isEmpty()) {
					mail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				}
				mail.putExtra(Intent.EXTRA_SUBJECT, "Signature de votre bail");
				mail.putExtra(Intent.EXTRA_TEXT, "Bonjour,\n\nVoici le lien pour lire et signer votre bail : " + url + "\n\nMerci de lire le contrat avant de signer.");
				try {
					host2.startActivity(Intent.createChooser(mail, "Envoyer par e-mail"));
				} catch (Exception e) {
					Toast.makeText(host2, "Aucune appli e-mail", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			default:{
				 RappelsActivity host2 = (RappelsActivity) host;
				 final String[] holder = (String[]) data;
				 EditText dateField = (EditText) extra;
				 // holder[0] seeds the picker with the current value. RappelDateListener receives
				 // the same holder and field so it can write the chosen date back.
				 FormatUtils.showDatePicker(host2, holder[0], new RappelDateListener(holder, dateField));
				 return;
			}
		}
    }
}
