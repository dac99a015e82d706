package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.text.TextHelper;
import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Dialog OK handler: stores the typed covering on the room/item detail, then passes the raw typed text
 * on to the callback.
 */
public final class EtatLieuxNameListener implements DialogInterface.OnClickListener {
    public final EtatLieuxActivity activity;
    public final EditText input;
    public final String roomName;
    public final String itemName;
    public final app.util2.RecognizedTextCallback callback;
    public EtatLieuxNameListener(EtatLieuxActivity activity, EditText input, String roomName, String itemName, app.util2.RecognizedTextCallback callback){
        this.activity=activity;
        this.input=input;
        this.roomName=roomName;
        this.itemName=itemName;
        this.callback=callback;
    }
    @Override
    public void onClick(DialogInterface dlg, int w) {
        String n = TextHelper.textOf(input);
        String note = n.trim(); // un revêtement vide ne crée pas de détail, mais remplace celui d'un détail existant
        if (!note.isEmpty() || activity.details.containsKey(EtatLieuxActivity.keyOf(roomName, itemName))) {
            activity.getOrCreateDetail(roomName, itemName).material = note;
        }
        // The callback gets the untrimmed text, so it can see spaces that the stored note drops.
        callback.onSelected(n);
    }
}
