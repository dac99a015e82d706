/*
 * Routes a dialog click to one of ten actions chosen by kind: cases 0 to 8 each cast target to a
 * callback or screen and argument to the item the dialog was opened for, and any other kind
 * handles the settings hue bar. For item-menu dialogs the which index picks the sub-action, and
 * the last index opens a second confirmation dialog whose own listener does the deletion. Direct
 * deletions go through the screen's database helper first, and only then call that screen's
 * refresh method. A wrong pairing of kind, target and argument fails with ClassCastException only
 * at click time.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import app.listeners.DeleteConfirmListener;
import app.listeners.DialogActionListener;
import app.listeners.EtatLieuxTextCallback;
import app.listeners.ItemActionDialogListener;
import app.model.DocumentProspect;
import app.model.EtatLieux;
import app.model.InsurancePolicy;
import app.model.Invoice;
import app.model.Lease;
import app.model.Prospect;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.Tenant;
import app.text.TextHelper;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.PhotosInventaireActivity;
import com.elrara.bailliko.PrestatairesActivity;
import com.elrara.bailliko.ProspectsActivity;
import com.elrara.bailliko.RelancesActivity;
import com.elrara.bailliko.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Écouteur de clic de dialogue partagé par plusieurs écrans ; {@code kind} choisit
 * l'écran et l'action, {@code target} est l'objet visé et {@code argument} la donnée associée.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; values 0 to 8 have fixed meanings and every other value falls
     * into the settings case.
     */
    public final int kind;
    /**
     * Receiver of the action, cast per branch to a callback or an activity, so its type must match
     * kind.
     */
    public final Object target;
    /**
     * Item the click acts on; its expected type also depends on kind, from an EditText to a
     * SeekBar.
     */
    public final Object argument;

    /**
     * Parameter order is target, kind, argument; nothing is checked here, so type mismatches
     * surface only when onClick casts.
     */
    public DialogClickListener(Object target, int kind, Object argument) {
        this.target = target;
        this.kind   = kind;
        this.argument = argument;
    }

    /**
     * For item-menu dialogs which is the index of the tapped entry, for plain buttons it is a
     * button code; only cases 1, 4 and 8 read it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // EtatLieuxActivity : target=callback, argument=EditText
                EtatLieuxTextCallback cb = (EtatLieuxTextCallback) target;
                // Copies the dialog input's text into the EditText held by the callback, replacing
                // whatever it held before.
                String result = TextHelper.textOf((EditText) argument);
                ((EditText) cb.target).setText(result);
                break;
            }

            case 1: {
                // BailDetailActivity : target=activité, argument=EtatLieux
                BailDetailActivity activity = (BailDetailActivity) target;
                EtatLieux it = (EtatLieux) argument;
                // which 0 opens the record with its id and type, 1 builds and opens a PDF, any
                // other index asks to confirm deletion.
                if (which == 0)
                    activity.openEtatLieux(it.id, it.type);
                else if (which == 1) {
                    // Any exception from building or opening the PDF is caught and shown as a
                    // toast with its message, so the click does not propagate it.
                    try {
                        File pdf = PdfGenerator.generateEtatLieuxPdf(activity, activity.database, it);
                        Toast.makeText(activity, "PDF généré : " + pdf.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(activity, pdf);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Deletion waits for a second confirmation; the positive button gets
                    // DeleteConfirmListener with the activity, the record and code 0, and Annuler
                    // only dismisses.
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?")
                            .setPositiveButton("Supprimer", new DeleteConfirmListener(activity, it, 0))
                            .setNegativeButton("Annuler", null).show();
                }
                break;
            }

            case 2: {
                // DocumentsProspectActivity : supprime le fichier puis la ligne en base
                DocumentsProspectActivity activity = (DocumentsProspectActivity) target;
                DocumentProspect doc = (DocumentProspect) argument;
                // The file is removed before the row, and the boolean returned by delete is not
                // checked, so the row is deleted even if the file was already gone.
                new File(doc.filePath).delete();
                // The row is matched by its numeric id turned into text for the selection
                // argument.
                activity.db.getWritableDatabase().delete("documents_prospect", "id=?", new String[]{String.valueOf(doc.id)});
                // Called after both deletions, so whatever it reads already lacks this document.
                activity.updateResume();
                break;
            }

            case 3: {
                // EmpruntsActivity : target=activité, argument=Invoice
                EmpruntsActivity activity = (EmpruntsActivity) target;
                Invoice pl = (Invoice) argument;
                // Only the Invoice id is used, as the key into the emprunts table.
                activity.db.getWritableDatabase().delete("emprunts", "id=?", new String[]{String.valueOf(pl.id)});
                // Runs after the delete so the list is rebuilt from the updated table.
                activity.reloadLoans();
                break;
            }

            case 4: {
                // InventaireActivity : target=activité, argument=InsurancePolicy
                InventaireActivity activity = (InventaireActivity) target;
                InsurancePolicy ar = (InsurancePolicy) argument;
                // which 0 edits the item, 1 opens its photo screen, any other index asks to
                // confirm deletion through DialogActionListener with code 8.
                if (which == 0)
                    activity.showArticleDialog(ar);
                else if (which == 1) {
                    // The photo screen receives the item id and designation as the extras item_id
                    // and titre.
                    Intent intent = new Intent(activity, PhotosInventaireActivity.class);
                    intent.putExtra("item_id", ar.id);
                    intent.putExtra("titre", ar.designation);
                    activity.startActivity(intent);
                } else
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?")
                            .setPositiveButton("Supprimer", new DialogActionListener(activity, ar, 8))
                            .setNegativeButton("Annuler", null).show();
                break;
            }

            case 5: {
                // LoyersActivity : target=activité, argument=RentCall
                LoyersActivity activity = (LoyersActivity) target;
                RentCall q = (RentCall) argument;
                // Reminders that reference the receipt are deleted first, then the receipt itself.
                activity.db.getWritableDatabase().delete("relances", "quittance_id=?", new String[]{String.valueOf(q.id)});
                activity.db.getWritableDatabase().delete("quittances", "id=?", new String[]{String.valueOf(q.id)});
                // Runs only after both deletes have returned.
                activity.refreshList();
                break;
            }

            case 6: {
                // PrestatairesActivity : target=activité, argument=String
                PrestatairesActivity activity = (PrestatairesActivity) target;
                String nom = (String) argument;
                // Rows are matched by name, so every provider row with exactly that name is
                // removed in one call.
                activity.db.getWritableDatabase().delete("prestataires", "nom=?", new String[]{nom});
                // The adapter is cleared and refilled from a fresh listing rather than removing a
                // single entry, so it mirrors the table as it now is.
                ArrayList list = activity.db.listPrestataires();
                activity.adapter.clear();
                activity.adapter.addAll(list);
                break;
            }

            case 7: {
                // ProspectsActivity : supprime les documents du prospect puis le prospect
                ProspectsActivity activity = (ProspectsActivity) target;
                Prospect prospect = (Prospect) argument;
                // The prospect's documents go first, while its id is still at hand, then the
                // prospect row itself.
                DocumentsProspectActivity.deleteDocumentsForProspect(activity.db, prospect.id);
                activity.db.getWritableDatabase().delete("prospects", "id=?", new String[]{String.valueOf(prospect.id)});
                activity.reload();
                Toast.makeText(activity, "Prospect supprimé", Toast.LENGTH_SHORT).show();
                break;
            }

            case 8: {
                // RelancesActivity : target=activité, argument=ReminderLetter
                RelancesActivity activity = (RelancesActivity) target;
                ReminderLetter letter = (ReminderLetter) argument;
                // which 0 shows the text, 1 builds and opens a PDF, 2 builds it and shares it by
                // e-mail, any other index asks to confirm deletion.
                if (which == 0) {
                    // The receipt may be null; the generated message then gets an empty period
                    // label and a zero balance.
                    RentCall rentCall = activity.db.findQuittance(letter.rentCallId);
                    // A stored message is used when it has non-blank text; otherwise one is built
                    // from the reminder level, the period label and the balance.
                    String text = letter.message != null && !letter.message.trim().isEmpty() ? letter.message
                            : PdfGenerator.buildRelanceMessage(letter.level,
                                    rentCall != null ? rentCall.getPeriodLabel() : "",
                                    rentCall != null ? rentCall.getBalance() : 0.0);
                    // The title falls back to defaultSubject when the stored subject is empty.
                    new AlertDialog.Builder(activity)
                            .setTitle(letter.subject.isEmpty() ? letter.defaultSubject() : letter.subject)
                            .setMessage(text)
                            .setPositiveButton("Fermer", null).show();
                } else if (which == 1) {
                    try {
                        File pdf = PdfGenerator.buildRelancePdf(activity, activity.db, letter);
                        Toast.makeText(activity, "PDF généré : " + pdf.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(activity, pdf);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (which == 2) {
                    // The tenant is reached through receipt, then lease, then tenant; a null at
                    // any step leaves tenant null and the address empty.
                    RentCall rentCall = activity.db.findQuittance(letter.rentCallId);
                    Lease lease = rentCall == null ? null : activity.db.findBail(rentCall.leaseId);
                    Tenant tenant = null;
                    if (lease != null) {
                        tenant = activity.db.findLocataire(lease.tenantId);
                    }
                    try {
                        // The PDF is built first inside the try, so if building fails no sharing
                        // is attempted and a single error toast is shown.
                        File pdf = PdfGenerator.buildRelancePdf(activity, activity.db, letter);
                        String email = tenant == null ? "" : tenant.email;
                        String body = letter.message != null && !letter.message.trim().isEmpty() ? letter.message
                                : PdfGenerator.buildRelanceMessage(letter.level,
                                        rentCall == null ? "" : rentCall.getPeriodLabel(),
                                        rentCall != null ? rentCall.getBalance() : 0.0);
                        // With an empty subject the mail uses defaultSubject plus " - " and the
                        // period label when a receipt exists, for example defaultSubject followed
                        // by " - " and the label; a custom subject is used as is.
                        ShareHelper.sharePdfByEmail(activity, email,
                                letter.subject.isEmpty()
                                        ? letter.defaultSubject() + (rentCall != null ? " - " + rentCall.getPeriodLabel() : "")
                                        : letter.subject,
                                body, pdf);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The confirmed deletion is handed to ItemActionDialogListener with the
                    // activity, the letter and code 5.
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?")
                            .setPositiveButton("Supprimer", new ItemActionDialogListener(activity, letter, 5))
                            .setNegativeButton("Annuler", null).show();
                }
                break;
            }

            default: {
                // SettingsActivity : target=activité, argument=SeekBar de teinte
                SettingsActivity activity = (SettingsActivity) target;
                SeekBar sbCouleur2 = (SeekBar) argument;
                // Arrondit la teinte (0 à 360°) au plus proche des 128 pas
                int progress256b = sbCouleur2.getProgress();
                // Worked example: progress 100 gives round(35.56) = 36, 36 % 128 = 36,
                // round(101.25) = 101, so 101 is saved; progress 360 gives 128, which the modulo
                // wraps to 0.
                int savedProgress2 = Math.round(progress256b * 128.0f / 360.0f);
                int progress256v3 = savedProgress2 % 128;
                int couleurTeinte2 = Math.round(progress256v3 * 360.0f / 128.0f);
                // Two separate edits are committed synchronously, saving teinte and then resetting
                // accent to 0, both before the activity is recreated.
                activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                        .putInt("teinte", couleurTeinte2).commit();
                activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                        .putInt("accent", 0).commit();
                // The toast colour is computed from the raw bar progress, not the rounded value
                // saved above; only its low 24 bits are printed, as six hex digits.
                int hex2 = SettingsActivity.hueToColor(sbCouleur2.getProgress());
                Toast.makeText(activity, String.format(Locale.FRANCE, "Couleur #%06X appliquée",
                        hex2 & 0xFFFFFF), Toast.LENGTH_SHORT).show();
                // Restarts the activity after both commits have returned.
                activity.recreate();
                break;
            }
        }
    }
}
