/*
 * Routes a list item click in one of four screens, chosen by tab. Audit issues open the screen
 * named by the issue's target, tenant documents drill down from category to document, and
 * guarantors or photos open an action sheet. The host is cast according to tab, so each tab value
 * must be paired with its matching activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elrara.bailliko.AuditActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.GarantsActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.PhotosInventaireActivity;

import app.model.DocumentRecord;
import app.model.Garant;
import app.model.Memo;
import app.util2.BottomSheetBuilder;

import java.util.ArrayList;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int tab;

    public final app.ui.BaseActivity host;

    public ListItemClickListener(int tab, app.ui.BaseActivity host) {
        this.tab = tab;
        this.host = host;
    }

    @Override
public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        switch (tab) {
            case 0: {
                    AuditActivity mm = (AuditActivity) host;
                    // Each issue is a String array whose index 3 holds the target key. Any key
                    // other than the three tested opens the rent screen.
                    String tgt = mm.issues.get(pos)[3];
                    if ("baux".equals(tgt)) {
                        mm.startActivity(new Intent(mm, BauxActivity.class));
                    } else if ("biens".equals(tgt)) {
                        mm.startActivity(new Intent(mm, BiensActivity.class));
                    } else if ("locataires".equals(tgt)) {
                        mm.startActivity(new Intent(mm, LocatairesActivity.class));
                    } else {
                        mm.startActivity(new Intent(mm, LoyersActivity.class));
                    }
                    break;
                }
            case 1: {
                    DocumentsLocataireActivity a = (DocumentsLocataireActivity) host;
                    // A null selectedCategory means the list is showing categories: the click
                    // picks one and reloads. Otherwise pos indexes filteredDocuments.
                    if (a.selectedCategory == null) {
                        a.selectedCategory = a.categories.get(pos);
                        a.refreshDocuments();
                    } else {
                        final DocumentRecord d = a.filteredDocuments.get(pos);
                        final boolean assu = "Assurance habitation".equals(d.category);
                        // The option list is built per document and passed to
                        // TransactionDialogListener along with the sheet, since the insurance
                        // entry moves "Supprimer" from index 3 to 4.
                        ArrayList<String> ol = new ArrayList<>();
                        ol.add("Voir");
                        ol.add("Modifier");
                        ol.add("Envoyer par email");
                        if (assu) ol.add("\u2709\uFE0F Rappel assurance au locataire");
                        ol.add("Supprimer");
                        BottomSheetBuilder.createBottomSheet(a, d.title, ol.toArray(new String[0]), new TransactionDialogListener(a, ol, d, 1)).show();
                    }
                    break;
                }
            case 2: {
                    GarantsActivity a = (GarantsActivity) host;
                    final Garant g = a.garants.get(pos);
                    // Guarantors and photos both go to ItemActionDialogListener, told apart by
                    // kind 2 and kind 3.
                    BottomSheetBuilder.createBottomSheet(a, g.name, new String[]{"Modifier", "\uD83D\uDCC4 Acte de cautionnement (PDF)", "Supprimer"}, new ItemActionDialogListener(a, g, 2)).show();
                    break;
                }
            default: {
                    PhotosInventaireActivity a = (PhotosInventaireActivity) host;
                    final Memo m = a.photos.get(pos);
                    BottomSheetBuilder.createBottomSheet(a, "Photo", new String[]{"Voir en grand", "Supprimer"}, new ItemActionDialogListener(a, m, 3)).show();
                    break;
                }
        }
    }
}
