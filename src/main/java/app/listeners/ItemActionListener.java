/*
 * Opens a bottom-sheet action menu for the tapped row of one of five list screens, picked by the
 * mode: lease inventories, bank transactions, meter readings, prospect documents and loans. Each
 * branch takes the item at the tapped position from the host's own list and builds a title from
 * its fields. It then hands the option labels and the item to a dialog listener that carries out
 * the chosen action.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.CompteursActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EmpruntsActivity;

import java.util.ArrayList;

import app.model.BankTransaction;
import app.model.DocumentProspect;
import app.model.EtatLieux;
import app.model.Invoice;
import app.model.UtilityBill;
import app.text.TextHelper;
import app.ui.BaseActivity;
import app.util2.BottomSheetBuilder;
import app.util2.DialogClickListener;
import app.util2.FormatUtils;

/** Menu d'actions affiché au clic sur un élément de liste, selon l'écran (mode 0..4). */
public final class ItemActionListener implements AdapterView.OnItemClickListener {

    public final BaseActivity host;
    public final int mode;

    public ItemActionListener(int mode, BaseActivity host) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int i, long id) {
        // The position i indexes the host's list directly, so the list must be in the same order
        // as the adapter's rows. Any mode above 3 takes the loan branch.
        switch (this.mode) {
            case 0: {
                    final BailDetailActivity bd = (BailDetailActivity) this.host;
                    final EtatLieux edl = (EtatLieux) bd.edls.get(i);
                    // The title reads "État des lieux <type in lower case> du ", followed by the
                    // date appended by TextHelper.appendDate.
                    StringBuilder title = new StringBuilder("État des lieux ")
                            .append(edl.getTypeLabel().toLowerCase()).append(" du ");
                    BottomSheetBuilder.createBottomSheet(
                            bd,
                            TextHelper.appendDate(edl.date, title),
                            new String[]{"Modifier", "Générer le PDF", "Supprimer"},
                            new DialogClickListener(bd, 1, edl)
                    ).show();
                    break;
                }
            case 1: {
                    final BanqueActivity bq = (BanqueActivity) this.host;
                    final BankTransaction t = bq.transactions.get(i);

                    ArrayList<String> options = new ArrayList<String>();
                    // Options depend on the reconciliation status. "non_rapprochee" gets link and
                    // ignore, "rapprochee" gets cancel, and any other value, null included, gets
                    // "Marquer à rapprocher". For "rapprochee" the menu is Annuler le
                    // rapprochement, Détails, Supprimer.
                    if ("non_rapprochee".equals(t.reconciliationStatus)) {
                        options.add("Lier à une quittance");
                        options.add("Marquer comme ignorée");
                    } else if ("rapprochee".equals(t.reconciliationStatus)) {
                        options.add("Annuler le rapprochement");
                    } else {
                        options.add("Marquer à rapprocher");
                    }
                    options.add("Détails");
                    options.add("Supprimer");

                    StringBuilder title = new StringBuilder();
                    // The amount goes first with the " - " separator, then the category is
                    // appended.
                    FormatUtils.appendEuro(t.amount, title, " - ");
                    // The listener receives the same list as the sheet, so index k in both names
                    // the same action; the count is 3 or 4.
                    final String[] opts = options.toArray(new String[0]);
                    BottomSheetBuilder.createBottomSheet(
                            bq,
                            title.append(t.category).toString(),
                            opts,
                            new TransactionDialogListener(bq, options, t, 0)
                    ).show();
                    break;
                }
            case 2: {
                    final CompteursActivity cp = (CompteursActivity) this.host;
                    final UtilityBill r = (UtilityBill) cp.releves.get(i);
                    // The title is the reading type, " — ", then the reading date.
                    StringBuilder title = new StringBuilder().append(r.type).append(" — ");
                    BottomSheetBuilder.createBottomSheet(
                            cp,
                            TextHelper.appendDate(r.readingDate, title),
                            new String[]{"Modifier", "Supprimer"},
                            new DialogActionListener(cp, r, 1)
                    ).show();
                    break;
                }
            case 3: {
                    final DocumentsProspectActivity da = (DocumentsProspectActivity) this.host;
                    final DocumentProspect d = da.documents.get(i);

                    // The menu is fixed, but the list is still passed to the listener, as in the
                    // transaction branch.
                    ArrayList<String> options2 = new ArrayList<String>();
                    options2.add("Voir");
                    options2.add("Modifier");
                    options2.add("Envoyer par email");
                    options2.add("Supprimer");

                    BottomSheetBuilder.createBottomSheet(
                            da,
                            d.label,
                            options2.toArray(new String[0]),
                            new ActionDialogListener2(da, options2, d, 1)
                    ).show();
                    break;
                }
            default: {
                    final EmpruntsActivity em = (EmpruntsActivity) this.host;
                    final Invoice loan = em.loans.get(i);
                    BottomSheetBuilder.createBottomSheet(
                                em,
                                loan.name,
                                new String[]{"Voir l'échéancier", "Modifier", "Supprimer"},
                                new DeleteConfirmListener(em, loan, 3)
                    ).show();
                }
        }
    }
}
