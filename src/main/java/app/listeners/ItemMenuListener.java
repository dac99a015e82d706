/*
 * Handles taps on two lists. In mode 0, a provider name opens a delete confirmation; in any other
 * mode, a reminder letter opens a bottom sheet of view, PDF, email and delete actions. Both hand
 * the tapped item to DialogClickListener with a different numeric code.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.elrara.bailliko.PrestatairesActivity;
import com.elrara.bailliko.RelancesActivity;

import app.model.ReminderLetter;
import app.text.TextHelper;
import app.ui.BaseActivity;
import app.util2.BottomSheetBuilder;
import app.util2.DialogClickListener;

/** Listeners de menu au clic sur un élément des listes (modes 0..1). */
public final class ItemMenuListener implements AdapterView.OnItemClickListener {

    public final BaseActivity host;
    public final int mode;

    public ItemMenuListener(int mode, BaseActivity host) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int i, long id) {
        switch (mode) {
            case 0: {
                    final PrestatairesActivity pa = (PrestatairesActivity) host;
                    final String n = pa.adapter.getItem(i);
                    // A null name at this position shows no dialog.
                    if (n == null) return;
                    // The message warns that existing expenses keep the name; the Annuler button
                    // has no listener and only closes the dialog.
                    new AlertDialog.Builder(pa).setTitle("Supprimer ce prestataire ?").setMessage(n
                                    + "\n\nLes dépenses existantes gardent ce nom.").setPositiveButton("Supprimer", new DialogClickListener(pa, 6, n))
                            .setNegativeButton("Annuler", null).show();
                    break;
                }
            default: {
                final RelancesActivity ra = (RelancesActivity) host;
                final ReminderLetter r = ra.relances.get(i);
                // The title is the level label, " du ", then the sent date.
                StringBuilder title = new StringBuilder().append(r.getLevelLabel()).append(" du ");
                BottomSheetBuilder.createBottomSheet(
                        ra,
                        TextHelper.appendDate(r.sentDate, title),
                        new String[]{"Voir le texte", "Générer le PDF", "Envoyer par email", "Supprimer"},
                        new DialogClickListener(ra, 8, r)
                ).show();
                }
        }
    }
}
