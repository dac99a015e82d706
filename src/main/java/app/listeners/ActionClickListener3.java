/*
 * Handles one button click by running one of three actions picked by the mode given at
 * construction: copying a string to the clipboard, sharing a lease-signing link through a chooser,
 * or opening a lease's detail screen. Host and payload are stored as general types and cast inside
 * onClick, so each mode needs the matching activity and payload type or the cast throws
 * ClassCastException.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.MainActivity;

import app.model.Lease;
import app.ui.BaseActivity;

/** Listener factorisé : onClick des boutons d'action de quelques écrans (mode 0..2). */
public final class ActionClickListener3 implements View.OnClickListener {

    public final BaseActivity host;
    public final Object payload;
    /**
     * 0 copies and 1 shares; any other value, not just 2, falls to the lease-detail branch.
     */
    public final int mode;

    public ActionClickListener3(BaseActivity host, Object payload, int mode) {
        this.mode = mode;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                    final AbonnementActivity ab = (AbonnementActivity) this.host;
                    final String s = ((String) this.payload);
                    ((ClipboardManager)ab.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("id", s));
                    Toast.makeText(ab, "Identifiant copié", Toast.LENGTH_SHORT).show();
                    break;
                }
            case 1: {
                    final ContratBailActivity ct = (ContratBailActivity) this.host;
                    final String link = (String) this.payload;
                    Intent sh = new Intent(Intent.ACTION_SEND);
                    sh.setType("text/plain");
                    sh.putExtra(Intent.EXTRA_TEXT, "Bonjour, voici le lien pour lire et signer votre bail : " + link);
                    ct.startActivity(Intent.createChooser(sh, "Envoyer le lien"));
                    break;
                }
            default: {
                    final MainActivity ma = (MainActivity) this.host;
                    final Lease lease = ((Lease) this.payload);
                    // Only the lease's id is handed to the host.
                    ma.openLeaseDetail(lease.id);
                }
        }
    }
}
