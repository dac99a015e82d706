/*
 * Dispatches button clicks for several screens from one View.OnClickListener, choosing the
 * behaviour from an integer action code fixed at construction. Each code from 0 to 8 belongs to
 * one activity type, and any other code is handled as the image picker of
 * PhotosInventaireActivity. The stored BaseActivity is cast to that type at click time, so a code
 * paired with the wrong activity throws ClassCastException only when the button is pressed. Some
 * branches act at once, by starting an activity, showing a toast or generating a PDF. Others open
 * a dialog or bottom sheet and hand the computed values to another listener: ActionClickListener2,
 * ItemActionDialogListener, YearClosureListener or GenerateAnywayListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.model.EtatLieux;
import app.model.Lease;
import app.model.Tenant;
import app.util2.ActionClickListener2;
import app.util2.BottomSheetBuilder;
import app.util2.DeviceUtils;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EcheancierGlobalActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.FiscaliteActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.PhotosInventaireActivity;

import java.io.File;
import java.util.ArrayList;
import android.content.Context;

/**
 * One instance serves one button. Both fields are final, so the branch a click takes is fixed once
 * the listener is built.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final int action;
    public final BaseActivity target;

    public ActionClickListener4(int action, BaseActivity target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        BaseActivity target = this.target;
        // Every case casts target without checking its type first, so each case relies on the
        // constructor having received the matching activity.
        switch (action) {
            case 0: {
                AbonnementActivity abonnementActivity = (AbonnementActivity) target;
                // Opens a prefilled email draft through ShareHelper. The body embeds the
                // identifier returned by DeviceUtils.getAndroidId for this device and leaves the
                // purchase email line for the user to complete.
                ShareHelper.composeEmail(abonnementActivity, "support@vendor.example", "Transfert licence Bailliko — nouvel appareil", "Bonjour,\n\nJ'ai changé de téléphone, merci de transférer ma licence sur ce nouvel appareil.\n\nIdentifiant du nouvel appareil : " + DeviceUtils.getAndroidId(abonnementActivity) + "\nEmail utilisé pour l'achat : (complétez ici)\n\nCordialement.");
                break;
            }
            case 1: {
                BailDetailActivity bailDetailActivity = (BailDetailActivity) target;
                bailDetailActivity.openEtatLieux(-1L, "entree");
                break;
            }
            case 2: {
                DepensesActivity depensesActivity = (DepensesActivity) target;
                String[] strArr = DepensesActivity.CATEGORIES;
                // Passing null opens the expense dialog with no existing Depense.
                // DialogActionListener's edit branch passes an existing one to the same method.
                depensesActivity.showDepenseDialog(null);
                break;
            }
            case 3: {
                DocumentsBienActivity documentsBienActivity = (DocumentsBienActivity) target;
                String[] strArr2 = DocumentsBienActivity.CATEGORIES;
                // Only the two scan sources are listed here. What happens after a choice is up to
                // ActionClickListener2, built with code 2 and this activity.
                BottomSheetBuilder.createBottomSheet(documentsBienActivity, "Scanner un document", new String[]{"📷 Prendre une photo", "🖼 Choisir une image"}, new ActionClickListener2(documentsBienActivity, 2)).show();
                break;
            }
            case 4: {
                DocumentsLocataireActivity documentsLocataireActivity = (DocumentsLocataireActivity) target;
                String[] strArr3 = DocumentsLocataireActivity.CATEGORIES;
                // With no selected tenant the branch does nothing at all, not even a toast.
                Tenant tenant = documentsLocataireActivity.getSelectedTenant();
                if (tenant != null) {
                    // arrayList collects the labels shown in the sheet and arrayList2 the matching
                    // EtatLieux objects. Both are appended together, so label k and entry k always
                    // describe the same record.
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    for (Object leaseObject : documentsLocataireActivity.database.listBaux()) {
                        Lease lease = (Lease) leaseObject;
                        // Leases are matched by tenant id. Their EtatLieux entries are then fetched
                        // by lease id.
                        if (lease.tenantId == tenant.id) {
                            for (Object etatLieuxObject : documentsLocataireActivity.database.listEtatsLieux(lease.id)) {
                                EtatLieux etatLieux = (EtatLieux) etatLieuxObject;
                                arrayList2.add(etatLieux);
                                // Each label reads "État des lieux de " + the lower-cased type
                                // label + " — " + the date from FormatUtils.toFrenchDate.
                                StringBuilder sb = new StringBuilder("État des lieux de ");
                                sb.append(etatLieux.getTypeLabel().toLowerCase());
                                sb.append(" — ");
                                sb.append(FormatUtils.toFrenchDate(etatLieux.date));
                                arrayList.add(sb.toString());
                            }
                        }
                    }
                    // The two lists always have the same size, so testing the entry list also
                    // covers the labels.
                    if (arrayList2.isEmpty()) {
                        Toast.makeText(documentsLocataireActivity, "Aucun état des lieux pour ce locataire", Toast.LENGTH_SHORT).show();
                    } else {
                        // The sheet title appends the tenant's display name.
                        // ItemActionDialogListener, with code 1, receives the full entry list.
                        BottomSheetBuilder.createBottomSheet(documentsLocataireActivity, "États des lieux — " + tenant.getDisplayName(), (String[]) arrayList.toArray(new String[0]), new ItemActionDialogListener(documentsLocataireActivity, arrayList2, 1)).show();
                    }
                }
                break;
            }
            case 5: {
                EcheancierGlobalActivity echeancierGlobalActivity = (EcheancierGlobalActivity) target;
                // An empty loan list stops here, before any PDF is generated.
                if (echeancierGlobalActivity.loans.isEmpty()) {
                    Toast.makeText(echeancierGlobalActivity, "Aucun emprunt", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Any exception from generating or opening the PDF falls into the catch
                        // and shows its message in a long toast. Because the success toast comes
                        // before openPdf, a failure to open shows both toasts.
                        File generate = PdfGenerator.generateLoansSchedule(echeancierGlobalActivity, echeancierGlobalActivity.db);
                        Toast.makeText(echeancierGlobalActivity, "PDF généré : " + generate.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(echeancierGlobalActivity, generate);
                    } catch (Exception e) {
                        Toast.makeText(echeancierGlobalActivity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 6: {
                EtatLieuxActivity etatLieuxActivity = (EtatLieuxActivity) target;
                etatLieuxActivity.startActivity(new Intent(etatLieuxActivity, (Class<?>) InventaireActivity.class));
                break;
            }
            case 7: {
                FiscaliteActivity fiscaliteActivity = (FiscaliteActivity) target;
                int i4 = FiscaliteActivity.DEFAULT_POSITION;
                int selectedYear = fiscaliteActivity.getSelectedYear();
                // The last closed year is read from "bailliko_prefs" under "cloture_annee" and
                // defaults to 0, so when nothing is stored every positive year goes on to the
                // dialog. With N stored, N and any earlier year only get the "déjà clôturée"
                // toast, while N+1 asks for confirmation.
                if (selectedYear <= fiscaliteActivity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("cloture_annee", 0)) {
                    Toast.makeText(fiscaliteActivity, "Année " + selectedYear + " déjà clôturée", Toast.LENGTH_SHORT).show();
                } else {
                    // The closure itself happens only in YearClosureListener, on the positive
                    // button. "Annuler" has no listener and just dismisses the dialog.
                    new AlertDialog.Builder(fiscaliteActivity).setTitle("⚠️ Clôturer l'année " + selectedYear + " ?").setMessage("ATTENTION — ACTION IRRÉVERSIBLE.\n\nAprès clôture :\n• impossible de générer des quittances pour " + selectedYear + " et les années antérieures,\n• impossible d'encaisser, modifier ou supprimer leurs paiements.\n\nVérifiez que tous les loyers sont soldés avant de continuer.").setPositiveButton("Clôturer (irréversible)", new YearClosureListener(fiscaliteActivity, selectedYear)).setNegativeButton("Annuler", null).show();
                }
                break;
            }
            case 8: {
                LoyersActivity loyersActivity = (LoyersActivity) target;
                // The spinner position is used directly as the month number for generateQuittances
                // and monthName. Any position below 1 falls back to the current month.
                int selectedItemPosition = loyersActivity.monthSpinner.getSelectedItemPosition();
                int selectedYear2 = loyersActivity.getSelectedYear();
                if (selectedItemPosition < 1) {
                    selectedItemPosition = FormatUtils.currentMonth();
                }
                // A selected year of zero or below falls back to the current year.
                if (selectedYear2 <= 0) {
                    selectedYear2 = FormatUtils.currentYear();
                }
                int currentMonth = FormatUtils.currentMonth();
                int currentYear = FormatUtils.currentYear();
                // A month after the current one needs confirmation first
                if (selectedYear2 <= currentYear && (selectedYear2 != currentYear || selectedItemPosition <= currentMonth)) {
                    // Example: if the current month is 5 of year Y, month 5 or earlier of Y, or
                    // any month of an earlier year, generates at once. Month 6 of Y, or any month
                    // of Y+1, goes to the dialog.
                    loyersActivity.generateQuittances(selectedItemPosition, selectedYear2);
                } else {
                    // GenerateAnywayListener receives the month and year after any fallback, so
                    // the dialog text and the generation use the same values.
                    new AlertDialog.Builder(loyersActivity).setTitle("Mois futur ?").setMessage("Générer les quittances de " + FormatUtils.monthName(selectedItemPosition) + " " + selectedYear2 + " ? Ce mois n’est pas encore arrivé.").setPositiveButton("Générer quand même", new GenerateAnywayListener(loyersActivity, selectedItemPosition, selectedYear2)).setNegativeButton("Annuler", null).show();
                }
                break;
            }
            default: {
                PhotosInventaireActivity photosInventaireActivity = (PhotosInventaireActivity) target;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                photosInventaireActivity.startActivityForResult(intent, 102);
                break;
            }
        }
    }
}
