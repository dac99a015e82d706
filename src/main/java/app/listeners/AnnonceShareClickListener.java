/*
 * Handles the share button of a property listing. The title and description are joined into one
 * text and always copied to the clipboard. When the property has photos, the texts are also saved
 * through the activity and offered with those photos to any app that takes several images. The
 * constructor captures the fields once, and onClick reads the text fields as they stand at tap
 * time.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.Property;
import com.elrara.bailliko.BiensActivity;

import java.io.File;
import java.util.ArrayList;

public final class AnnonceShareClickListener implements View.OnClickListener {
    public final BiensActivity activity;
    public final EditText titleField;
    public final EditText descriptionField;
    public final ArrayList photos;
    public final Property bien;
    public AnnonceShareClickListener(BiensActivity activity, EditText titleField, EditText descriptionField, ArrayList photos, Property bien){
        this.activity=activity;
        this.titleField=titleField;
        this.descriptionField=descriptionField;
        this.photos=photos;
        this.bien=bien;
    }
    @Override
    public void onClick(View v) {
        final String[] PROPERTY_TYPES = BiensActivity.TYPES;
        // Title and description are trimmed separately and joined by one blank line, so a title
        // "T" and a description " D " give "T\n\nD".
        String full = titleField.getText().toString().trim() + "\n\n" + descriptionField.getText().toString().trim();
        BiensActivity a = activity;
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("annonce", full));
        // With an empty photo list the method stops after the clipboard copy, so saveTexts is not
        // called and no share sheet opens.
        if (photos.isEmpty()) {
            Toast.makeText(a, "Texte copié (aucune photo au dossier du bien)", Toast.LENGTH_LONG).show();
            return;
        }
        a.saveTexts(bien, titleField, descriptionField);
        String subject = titleField.getText().toString().trim();
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Object o : photos) {
                String pth = (String) o;
                // Each path becomes a content URI under the authority package name +
                // ".fileprovider". A path the provider does not cover, or a list element that is
                // not a String, throws and ends in the catch below.
                uris.add(FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", new File(pth)));
            }
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, full);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants the receiving app read access to the content URIs listed in EXTRA_STREAM.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            a.startActivity(Intent.createChooser(share, "Envoyer vers"));
            // Shown right after the chooser is launched, to remind that the text also sits on the
            // clipboard.
            Toast.makeText(a, "Choisissez l'appli (texte aussi copié)", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(a, "Partage impossible", Toast.LENGTH_SHORT).show();
        }
    }
}
