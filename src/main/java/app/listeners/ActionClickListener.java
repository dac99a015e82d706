/*
 * Handles clicks for many screens. The integer action set at construction decides which activity
 * the stored host is cast to and what happens next, so each action must be paired with the screen
 * that created the listener or the cast fails. The largest branch, action 6, handles the rent
 * revision. It reuses a letter saved in shared preferences when every input still matches, and
 * otherwise defers or confirms before applying. Action 7 generates receipt PDFs for the paid rent
 * entries, emails them together and then stamps each entry as sent.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EcheancierGlobalActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.FiscaliteActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.ProspectsActivity;
import com.elrara.bailliko.SignatureActivity;

import app.model.Lease;
import app.model.RentCall;
import app.util2.ActionClickListener2;
import app.util2.FormatUtils;
import app.util2.IrlIndexTable;
import app.util2.LicenseUtil;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import app.util2.SignatureStorage;
import app.util2.TaxFormExporter;

import app.text.TextJoiner;

import java.io.File;
import java.util.ArrayList;
import android.content.Context;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Activity that created the listener. It is cast to a different type per action, so it must be
     * the type the chosen action expects.
     */
    public final app.ui.BaseActivity host;

    public final int action;

    public ActionClickListener(int action, app.ui.BaseActivity host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // index is used only by the final stamping loop of action 7. entry holds a reusable letter
        // found in preferences for action 6 and otherwise stays null.
        int index = 0;
        IrlActivity.IrlEntry entry = null;
        app.ui.BaseActivity host = this.host;
        switch (action) {
            case 0:
                {
                    AbonnementActivity activity = (AbonnementActivity) host;
                    activity.copyIdAndConnect("SOLO");
                    return;
                }
            case 1:
                {
                    BanqueActivity activity = (BanqueActivity) host;
                    // autoReconcile returns the number of matched transactions. Zero gets its own
                    // message, while 3 gives "3 transaction(s) rapprochée(s)". The list is
                    // refreshed in both cases.
                    int matches = activity.autoReconcile();
                    Toast.makeText(activity, matches == 0 ? "Aucun rapprochement trouvé" : app.text.TextFormats.withCount(matches, " transaction(s) rapprochée(s)"), Toast.LENGTH_LONG).show();
                    activity.refreshList();
                    return;
                }
            case 2:
                {
                    ContratBailActivity activity = (ContratBailActivity) host;
                    // Opens the signature screen on the initials file belonging to this lease id,
                    // so each lease keeps its own initials.
                    activity.openSignatureScreen(SignatureStorage.getLeaseInitialFile(activity, activity.bail.id), "Paraphe du contrat (vos initiales)");
                    return;
                }
            case 3:
                {
                    DocumentsLocataireActivity activity = (DocumentsLocataireActivity) host;
                    String[] categories = DocumentsLocataireActivity.CATEGORIES;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    activity.startActivityForResult(intent, 201);
                    return;
                }
            case 4:
                {
                    EmpruntsActivity activity = (EmpruntsActivity) host;
                    activity.startActivity(new Intent(activity, EcheancierGlobalActivity.class));
                    return;
                }
            case 5:
                {
                    FiscaliteActivity activity = (FiscaliteActivity) host;
                    int defaultPosition = FiscaliteActivity.DEFAULT_POSITION;
                    // Export is allowed while trial days remain or on the PRO plan. After the
                    // trial, every other plan, including SOLO, is sent to the subscription screen
                    // instead.
                    if (LicenseUtil.trialDaysLeft(activity) <= 0 && !"PRO".equals(LicenseUtil.plan(activity))) {
                            Toast.makeText(activity, "Export réservé à la formule Pro", Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, AbonnementActivity.class));
                    } else {
                            try {
                                    // Writes the selected year's tax data to a JSON file and
                                    // shares it through the app's FileProvider authority (package
                                    // name plus ".fileprovider"). The read grant lets the
                                    // receiving app open the content URI. Any exception from the
                                    // export or the share becomes a toast with its message.
                                    File file = TaxFormExporter.exportJson(activity, activity.db, activity.getSelectedYear());
                                    Toast.makeText(activity, "Export : " + file.getName(), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent("android.intent.action.SEND");
                                    intent.setType("application/json");
                                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivity(Intent.createChooser(intent, "Envoyer vers PATRIMOINE PILOT"));
                            } catch (Exception e) {
                                    Toast.makeText(activity, "Erreur export : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                    }
                    return;
                }
            case 6:
                {
                    IrlActivity activity = (IrlActivity) host;
                    // A position below zero means the spinner has nothing selected, since Spinner
                    // reports -1 in that case.
                    if (activity.bails.isEmpty() || activity.bailSpinner.getSelectedItemPosition() < 0) {
                            Toast.makeText(activity, "Aucun bail actif", Toast.LENGTH_SHORT).show();
                    } else {
                            // After updateResult, the branch continues only if both index rows are
                            // non-null and newRent is not zero or negative. Otherwise the click
                            // does nothing.
                            activity.updateResult();
                            if (activity.baseIrl != null && activity.newIrl != null && !(activity.newRent <= 0.0)) {
                                    Lease lease = (Lease) activity.bails.get(activity.bailSpinner.getSelectedItemPosition());
                                    String today = FormatUtils.todayIso();
                                    // computedEffect is derived from the lease and today's ISO
                                    // date. It is used only when no reusable letter is found.
                                    String computedEffect = activity.computeEffectDate(lease, today);
                                    String emptySuffix = "";
                                    if (lease != null && activity.baseIrl != null && activity.newIrl != null) {
                                            SharedPreferences sharedPreferences = activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
                                            // prefKey builds per-lease keys that describe a
                                            // previously prepared letter: its effect date, the
                                            // inputs it was built from, its file and whether an
                                            // attestation was made. An empty effect date means
                                            // none is stored.
                                            String storedEffect = sharedPreferences.getString(IrlActivity.prefKey(lease.id, "effect"), "");
                                            if (!storedEffect.isEmpty()) {
                                                    double inputRent = TextJoiner.numberOf(activity.rentInput);
                                                    // The stored letter is reused only if every input it was built from is unchanged
                                                    if (IrlActivity.rentsMatch(sharedPreferences.getString(IrlActivity.prefKey(lease.id, "rent_in"), "0"), inputRent) && IrlActivity.rentsMatch(sharedPreferences.getString(IrlActivity.prefKey(lease.id, "rent_bail"), "0"), lease.rentAmount) && IrlActivity.rentsMatch(sharedPreferences.getString(IrlActivity.prefKey(lease.id, "rent_new"), "0"), activity.newRent) && IrlActivity.rentsMatch(sharedPreferences.getString(IrlActivity.prefKey(lease.id, "irl_base"), "0"), activity.baseIrl.value) && IrlActivity.rentsMatch(sharedPreferences.getString(IrlActivity.prefKey(lease.id, "irl_new"), "0"), activity.newIrl.value) && sharedPreferences.getString(IrlActivity.prefKey(lease.id, "label_base"), "").equals("T" + activity.baseIrl.quarter + " " + activity.baseIrl.year) && sharedPreferences.getString(IrlActivity.prefKey(lease.id, "label_new"), "").equals("T" + activity.newIrl.quarter + " " + activity.newIrl.year)) {
                                                            // The reusable letter is carried in an IrlEntry.
                                                            // label holds its effect date, detail its file and
                                                            // custom whether the attestation was already
                                                            // created.
                                                            entry = new IrlActivity.IrlEntry();
                                                            entry.label = storedEffect;
                                                            entry.detail = sharedPreferences.getString(IrlActivity.prefKey(lease.id, "file"), "");
                                                            entry.custom = sharedPreferences.getBoolean(IrlActivity.prefKey(lease.id, "attestation"), false);
                                                    }
                                            }
                                    }
                                    // Applies now when no letter is reusable or when its effect
                                    // date is today or earlier. ISO date strings compare in
                                    // calendar order, so compareTo works as a date comparison.
                                    if (entry == null || entry.label.compareTo(today) <= 0) {
                                            String effectDate;
                                            if (entry != null) {
                                                    effectDate = entry.label;
                                            } else {
                                                    // Without a stored letter, the effect date is the
                                                    // later of the computed date and today. An empty
                                                    // result means the lease's revision date could not
                                                    // be used, and the action stops.
                                                    effectDate = FormatUtils.laterDateOf(computedEffect, today);
                                                    if (effectDate.isEmpty()) {
                                                            Toast.makeText(activity, "Date de révision invalide dans le bail.", Toast.LENGTH_LONG).show();
                                                            return;
                                                    }
                                                    // A future effect date is not applied now. The user
                                                    // may only prepare the letter, through
                                                    // MultiActionClickListener action 2, and the lease
                                                    // rent stays as it is.
                                                    if (effectDate.compareTo(today) > 0) {
                                                            new AlertDialog.Builder(activity).setTitle("Révision à effet différé").setMessage("La prise d’effet est fixée au " + FormatUtils.toFrenchDate(effectDate) + " (au plus tôt le 1er du mois suivant l’anniversaire et, si la demande est tardive, le 1er du mois suivant le courrier).\n\nLe loyer enregistré au bail ne sera pas modifié avant cette date. Voulez-vous préparer le courrier maintenant ?").setPositiveButton("Préparer le courrier", new MultiActionClickListener(activity, lease, effectDate, 2)).setNegativeButton("Fermer", null).show();
                                                            return;
                                                    }
                                            }
                                            // These values are captured when the dialog is built.
                                            // The same old rent, new rent and index rows shown in
                                            // the message are the ones handed to
                                            // IrlApplyClickListener.
                                            double oldRent = lease.rentAmount;
                                            double newRentValue = activity.newRent;
                                            IrlIndexTable.IndexRow baseRow = activity.baseIrl;
                                            IrlIndexTable.IndexRow newRow = activity.newIrl;
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle("Appliquer la révision ?");
                                            StringBuilder messageBuilder = new StringBuilder("Nouveau loyer : ");
                                            FormatUtils.appendEuro(newRentValue, messageBuilder, " (au lieu de ");
                                            // The message says whether the stored letter will be
                                            // reused or a new PDF generated. If the attestation
                                            // box is checked, it also says whether the attestation
                                            // already exists or will be created; if unchecked, the
                                            // empty suffix is appended.
                                            dialogBuilder.setMessage(messageBuilder.append(FormatUtils.formatEuro(oldRent)).append(").\nDate d’effet : ").append(FormatUtils.toFrenchDate(effectDate)).append(". Le bail sera mis à jour.").append(entry != null ? " Le courrier préparé précédemment sera réutilisé." : " Un courrier PDF sera généré.").append(activity.attestationBox.isChecked() ? entry != null && entry.custom ? " L’attestation a déjà été créée." : " L’attestation facultative sera aussi créée." : emptySuffix).toString()).setPositiveButton("Appliquer", new IrlApplyClickListener(activity, lease, newRentValue, effectDate, newRow, entry, oldRent, baseRow)).setNegativeButton("Annuler", null).show();
                                            return;
                                    }
                                    // Reached only when a reusable letter exists and its effect
                                    // date is after today. The rent is left unchanged, and the
                                    // prepared letter can be opened through DialogActionListener
                                    // action 9.
                                    new AlertDialog.Builder(activity).setTitle("Révision à effet différé").setMessage("Le courrier déjà préparé prévoit une prise d’effet au " + FormatUtils.toFrenchDate(entry.label) + ". Le loyer enregistré au bail reste inchangé jusqu’à cette date.").setPositiveButton("Ouvrir le courrier", new DialogActionListener(activity, entry, 9)).setNegativeButton("Fermer", null).show();
                                    return;
                            }
                    }
                    return;
                }
            case 7:
                {
                    LoyersActivity activity = (LoyersActivity) host;
                    // The first pass keeps only the paid entries of the current list. Unpaid
                    // entries get no PDF, are not sent and are not stamped.
                    ArrayList paid = new ArrayList<>();
                    ArrayList quittances = activity.quittances;
                    int size = quittances.size();
                    int k = 0;
                    while (k < size) {
                            Object item = quittances.get(k);
                            k++;
                            RentCall rent = (RentCall) item;
                            if (rent.isPaid()) {
                                    paid.add(rent);
                            }
                    }
                    if (paid.isEmpty()) {
                            Toast.makeText(activity, "Aucun loyer payé dans la sélection", Toast.LENGTH_LONG).show();
                    } else {
                            // One receipt PDF is generated per paid entry. If any generation
                            // throws, nothing is sent and no entry is marked as sent.
                            ArrayList receipts = new ArrayList<>();
                            try {
                                    int size1 = paid.size();
                                    int j = 0;
                                    while (j < size1) {
                                            Object item = paid.get(j);
                                            j++;
                                            RentCall rent = (RentCall) item;
                                            receipts.add(PdfGenerator.generateQuittance(activity, activity.db, rent));
                                    }
                            } catch (Exception e) {
                                    Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                            }
                            // The subject and body carry the count, so 2 paid entries give
                            // "Quittances de loyer (2)".
                            String subject = "Quittances de loyer (" + paid.size() + ")";
                            String body = "Bonjour,\n\nVeuillez trouver ci-joint " + paid.size() + " quittance(s) de loyer.\n\nCordialement.";
                            try {
                                    ArrayList uris = new ArrayList<>();
                                    int size1 = receipts.size();
                                    int j = 0;
                                    while (j < size1) {
                                            Object item = receipts.get(j);
                                            j++;
                                            File file = (File) item;
                                            // Each PDF becomes a FileProvider content URI.
                                            // SEND_MULTIPLE with the read grant lets the mail app
                                            // attach all of them. An exception here returns before
                                            // any sent date is written.
                                            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                                    }
                                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                                    intent.setType("application/pdf");
                                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                                    intent.putExtra("android.intent.extra.TEXT", body);
                                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    ShareHelper.startEmailIntent(activity, intent, "Envoyer les quittances");
                            } catch (Exception e) {
                                    Toast.makeText(activity, "Erreur envoi : " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                            }
                            int size1 = paid.size();
                            while (index < size1) {
                                    Object item = paid.get(index);
                                    index++;
                                    RentCall rent = (RentCall) item;
                                    // Each paid entry gets today's ISO date as sentDate and is
                                    // saved. The list is then refreshed to show it.
                                    rent.sentDate = FormatUtils.todayIso();
                                    activity.db.updateQuittance(rent);
                            }
                            activity.refreshList();
                    }
                    return;
                }
            case 8:
                {
                    ProspectsActivity activity = (ProspectsActivity) host;
                    activity.showProspectDialog(null, 0L);
                    return;
                }
            // Every action other than 0 through 8 lands here. Deleting the signature or initials
            // needs confirmation, and ActionClickListener2 action 5 runs on "Supprimer".
            default:
                {
                    SignatureActivity activity = (SignatureActivity) host;
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?").setMessage("Supprimer définitivement cette signature / ce paraphe ?").setPositiveButton("Supprimer", new ActionClickListener2(activity, 5)).setNegativeButton("Annuler", null).show();
                }
        }
    }
}
