/*
 * Turns a tap on a list row into a menu, reading the tapped object from the activity's own list at
 * the clicked position. Each branch builds the option labels and hands them, with the item, to a
 * separate listener that acts on the chosen index. The label order built here is therefore what
 * that listener sees. The mode is fixed at construction, and any value other than 0 or 1 takes the
 * rent-receipt branch.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.ui.BaseActivity;
import app.model.Document;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.BottomSheetBuilder;

import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DocumentsActivity;
import com.elrara.bailliko.LoyersActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Clic sur un élément de liste, selon l'activité :
 *
 * <ul>
 *   <li>{@code mode=0} : {@code BiensActivity} — ouvre le menu du bien.</li>
 *   <li>{@code mode=1} : {@code DocumentsActivity} — menu Ouvrir / Partager /
 *       Supprimer, avec l'envoi par La Poste en plus pour une révision.</li>
 *   <li>autre : {@code LoyersActivity} — menu d'actions sur la quittance.</li>
 * </ul>
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final BaseActivity owner;

    public ItemClickHandler(int mode, BaseActivity owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                BiensActivity act = (BiensActivity) owner;
                // position indexes the activity's list directly, so that list must be the one
                // backing the adapter for the right property to be shown.
                Property bien = act.biens.get(position);
                act.showBienMenu(bien);
                return;
            }
            case 1: {
                DocumentsActivity act = (DocumentsActivity) owner;
                Document doc = (Document) act.documents.get(position);
                File file = new File(doc.path);
                // Only documents whose type equals "revision" get the postal option, which moves
                // Supprimer from index 2 to index 3; isRev is passed to DocumentDialogListener
                // along with the file and the document.
                boolean isRev = "revision".equals(doc.type);
                String[] opts = isRev
                    ? new String[]{ "Ouvrir", "Partager", "📮 Expédier via La Poste", "Supprimer" }
                    : new String[]{ "Ouvrir", "Partager", "Supprimer" };
                Dialog dlg = BottomSheetBuilder.createBottomSheet(act, doc.title, opts, new DocumentDialogListener(act, isRev, file, doc));
                dlg.show();
                return;
            }
            default: {
                LoyersActivity act = (LoyersActivity) owner;
                RentCall q = act.quittances.get(position);
                Lease currentBail = act.db.findBail(q.leaseId);
                Tenant locataire = currentBail == null ? null : act.db.findLocataire(currentBail.tenantId);
                // With no lease or tenant, the title starts with " - " followed by the period
                // label.
                String tagName = (locataire == null ? "" : locataire.getDisplayName()) + " - " + q.getPeriodLabel();
                ArrayList<String> items = new ArrayList<>();
                // The menu depends on payment state. An unpaid receipt gets the payment entry and
                // the reminder entry; a paid one gets cancellation and a sent toggle. Since the
                // indexes shift, MultiActionClickListener receives the item list itself along with
                // the receipt.
                if (!q.isPaid()) items.add("Enregistrer un paiement");
                else items.add("Annuler le paiement");
                items.add("Modifier les montants");
                items.add("Quittance PDF");
                items.add("Envoyer la quittance par email");
                // A null or empty sentDate counts as not sent, so the option offered is to mark
                // the receipt as sent.
                if (q.isPaid()) items.add((q.sentDate != null && !q.sentDate.isEmpty()) ? "Marquer comme non envoyée" : "Marquer comme envoyée");
                if (!q.isPaid()) items.add("Créer une relance");
                items.add("Supprimer");
                Dialog dlg = BottomSheetBuilder.createBottomSheet(act, tagName, items.toArray(new String[0]), new MultiActionClickListener(act, items, q, 3));
                dlg.show();
            }
        }
    }

}
