/*
 * Dispatches clicks for many screens through one listener, with actionId selecting the behaviour
 * and target holding the screen or helper it acts on. Cases 0 to 16 each cast target to one
 * specific activity, and every other id treats it as a PasswordFieldHolder. The pairing of id and
 * target type is fixed by whoever creates the listener. Most cases delegate to a method or dialog
 * of the host. The rest build intents, exports or small dialogs inline.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.moduleinstall.ReminderExportHelper;
import app.textfield.PasswordFieldHolder;
import app.util2.BottomSheetBuilder;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BailleursActivity;
import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.ComptabiliteActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EcheancierActivity;
import com.elrara.bailliko.EdlListActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.LoyersPremiumActivity;
import com.elrara.bailliko.RappelsActivity;
import com.elrara.bailliko.RegularisationsActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;

import java.io.File;
import java.util.ArrayList;

public final class ViewActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public ViewActionClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (actionId) {
            case 0:{
                AbonnementActivity host = (AbonnementActivity) target;
                // The "PRO" argument is passed to the subscription screen's copy-and-connect step.
                host.copyIdAndConnect("PRO");
                return;
            }
            case 1:{
                BailleursActivity host = (BailleursActivity) target;
                // Opens the landlord dialog with null rather than an existing landlord record.
                host.showLandlordDialog(null);
                return;
            }
            case 2:{
                BanqueActivity host = (BanqueActivity) target;
                // Nothing is deleted here. Deletion happens in ConfirmActionListener(0) only when
                // "Effacer" is pressed, and the null negative listener just dismisses.
                new AlertDialog.Builder(host).setTitle("Tout effacer ?").setMessage("Supprimer toutes les transactions importées ? (Les quittances ne sont pas modifiées)").setPositiveButton("Effacer", new ConfirmActionListener(0,host)).setNegativeButton("Annuler", null).show();
                return;
            }
            case 3:{
                BauxActivity host = (BauxActivity) target;
                host.showArchives = !host.showArchives;
                // The search field is shown only in archive mode.
                host.searchField.setVisibility(host.showArchives ? View.VISIBLE : View.GONE);
                // Leaving archive mode clears the query before refreshList, so the normal list is
                // not filtered by leftover text.
                if (!host.showArchives) host.searchField.setText("");
                host.refreshList();
                return;
            }
            case 4:{
                BiensActivity host = (BiensActivity) target;
                host.showArchives = !host.showArchives;
                // Flips between active and archived properties and rebuilds the list for the new
                // mode.
                host.refresh();
                return;
            }
            case 5:{
                ComptabiliteActivity host = (ComptabiliteActivity) target;
                int DEFAULT_YEAR_INDEX = ComptabiliteActivity.DEFAULT_YEAR_INDEX;
                try {
                    // Exports the accounting CSV for the year selected on screen. Any failure in
                    // the export, URI creation or launch is reported with the exception message.
                    File f = ReminderExportHelper.exportAccountingCsv(host, host.db, host.getSelectedYear());
                    Toast.makeText(host, "Export : " + f.getName(), Toast.LENGTH_LONG).show();
                    // The exported file is shared through a content URI with temporary read
                    // permission instead of a raw file path.
                    Uri u = FileProvider.getUriForFile(host, host.getPackageName() + ".fileprovider", f);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/csv");
                    share.putExtra(Intent.EXTRA_STREAM, u);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    host.startActivity(Intent.createChooser(share, "Partager l'export comptable"));
                } catch (Exception e) {
                    Toast.makeText(host, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 6:{
                DepensesActivity host = (DepensesActivity) target;
                // A null or empty receipt path does nothing. Otherwise the image is opened in a
                // viewer.
                String path = host.justificatifPath;
                if (path != null){
                    try {
                        if (!path.isEmpty()) {
                            Uri u = FileProvider.getUriForFile(host, host.getPackageName() + ".fileprovider", new File(path));
                            Intent view = new Intent(Intent.ACTION_VIEW);
                            view.setDataAndType(u, "image/*");
                            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Failure to build the URI or to find a viewer shows "Ouverture
                            // impossible".
                            host.startActivity(view);
                        }
                    } catch (Exception e) {
                        Toast.makeText(host, "Ouverture impossible", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            case 7:{
                DocumentsLocataireActivity a = (DocumentsLocataireActivity) target;
                String[] CATEGORIES = DocumentsLocataireActivity.CATEGORIES;
                // The two choices of the bottom sheet are handled by ConfirmActionListener(2) with
                // the same activity.
                BottomSheetBuilder.createBottomSheet(a, "Scanner un document", new String[]{"\uD83D\uDCF7 Prendre une photo", "\uD83D\uDDBC Choisir une image"}, new ConfirmActionListener(2, a)).show();
                return;
            }
            case 8:{
                DocumentsProspectActivity a = (DocumentsProspectActivity) target;
                String[] CATEGORIES = DocumentsProspectActivity.CATEGORIES;
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // Lets the user pick a file of any MIME type. The result comes back to the
                // activity's onActivityResult with request code 201.
                a.startActivityForResult(i, 201);
                return;
            }
            case 9:{
                EcheancierActivity host = (EcheancierActivity) target;
                try {
                    // Builds the repayment schedule PDF for the host's current loan, then opens
                    // it. A failure in either step shows "Erreur PDF" with its message.
                    File f = PdfGenerator.generateSchedulePdf(host, host.db, host.loan);
                    Toast.makeText(host, "PDF généré : " + f.getName(), Toast.LENGTH_LONG).show();
                  ShareHelper.openPdf(host, f);
                } catch (Exception e) {
                    Toast.makeText(host, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 10:{
                EdlListActivity host = (EdlListActivity) target;
                ArrayList<Lease> baux = host.db.listActiveBaux();
                // A new inventory needs an active lease, so the dialog is not built when there are
                // none.
                if (baux.isEmpty()) {
                  Toast.makeText(host, "Créez d'abord un bail", Toast.LENGTH_LONG).show();
                  return;
                }
                LinearLayout box = new LinearLayout(host);
                box.setOrientation(LinearLayout.VERTICAL);
                // Sixteen density-independent pixels converted to pixels. At density 2.0 this
                // gives 32 px on the sides and 16 px at the top.
                int pad = (int) (16 * host.getResources().getDisplayMetrics().density);
                box.setPadding(pad, pad / 2, pad, 0);
                TextView l1 = new TextView(host); l1.setText("Bail concerné"); l1.setTypeface(null, Typeface.BOLD); box.addView(l1);
                final Spinner s1 = new Spinner(host);
                ArrayList<String> op = new ArrayList<String>();
                for (Lease c : baux) {
                  Property b = host.db.findBien(c.propertyId);
                  Tenant lo = host.db.findLocataire(c.tenantId);
                  // Labels are added in the same order as baux, so the spinner position matches
                  // the lease index. A property or tenant that cannot be found shows as "?".
                  op.add((b == null ? "?" : b.getSummary()) + " — " + (lo == null ? "?" : lo.getDisplayName()));
                }
                s1.setAdapter(new android.widget.ArrayAdapter<String>(host, android.R.layout.simple_spinner_dropdown_item, op)); box.addView(s1);
                TextView l2 = new TextView(host); l2.setText("Type d'état des lieux"); l2.setTypeface(null, Typeface.BOLD); box.addView(l2);
                final Spinner s2 = new Spinner(host); s2.setAdapter(new android.widget.ArrayAdapter<String>(host, android.R.layout.simple_spinner_dropdown_item, new String[]{"Entrée", "Sortie"})); box.addView(s2);
                // EdlTypeDialogListener receives the lease list and both spinners, so it can map
                // the selections to a lease and an entry or exit type.
                new AlertDialog.Builder(host).setTitle("Nouvel état des lieux").setView(box).setPositiveButton("Créer", new EdlTypeDialogListener(host,baux,s1,s2)).setNegativeButton("Annuler", null).show();
                return;
            }
            case 11:{
                EtatLieuxActivity host = (EtatLieuxActivity) target;
                // Details are saved before moving on, so the input of the last step is kept before
                // finish.
                host.saveDetails();
                // With 3 steps, step index 2 finishes the activity and index 1 shows step 2.
                if (host.currentStep >= host.steps.size() - 1) { Toast.makeText(host, "État des lieux enregistré", Toast.LENGTH_SHORT).show(); host.finish(); }
                else host.showStep(host.currentStep + 1);
                return;
            }
            case 12:{
                LoyersPremiumActivity host = (LoyersPremiumActivity) target;
                // Opens the rent list on top of the premium screen, which stays in the back stack.
                host.startActivity(new Intent(host, LoyersActivity.class));
                return;
            }
            case 13:{
                RappelsActivity host = (RappelsActivity) target;
                // Opens the reminder dialog with null instead of an existing reminder.
                host.showRappelDialog(null);
                return;
            }
            case 14:{
                RegularisationsActivity host = (RegularisationsActivity) target;
                // Opens the adjustment dialog with null instead of an existing record.
                host.showRegularisationDialog(null);
                return;
            }
            case 15:{
                 SettingsActivity host = (SettingsActivity) target;
                 // The upload and restore choices are handled by ResetColorListener with mode 0.
                 BottomSheetBuilder.createBottomSheet(host, "\u2601\ufe0f Sauvegarde cloud", new String[]{"\u2b06\ufe0f Enregistrer vers le cloud", "\u2b07\ufe0f Restaurer depuis le cloud"}, new ResetColorListener(host, 0)).show();
                 return;
            }
            case 16:{
                SignatureActivity host = (SignatureActivity) target;
                host.finish();
                return;
            }
            // Every id outside 0 to 16 lands here and toggles password masking.
            default:
                PasswordFieldHolder host = (PasswordFieldHolder) target;
                TextView f = host.input;
                // No input attached means there is nothing to toggle.
                if (f == null) {
                    return;
                }
                // The cursor end is saved because changing the transformation method can move it.
                // getSelectionEnd gives -1 when there is no selection, and restoring is then
                // skipped.
                int start = f.getSelectionEnd();
                boolean visible = f.getTransformationMethod() instanceof PasswordTransformationMethod;
                // A field that currently has the password transformation is unmasked; otherwise
                // masking is applied.
                if (visible) {
                    host.input.setTransformationMethod(null);
                } else {
                    host.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (start >= 0) {
                    host.input.setSelection(start);
                }
                // Lets the holder update its own state after the toggle.
                host.refresh();
        }
    }
}
