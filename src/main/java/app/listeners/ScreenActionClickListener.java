/*
 * Handles clicks from many screens in one listener: the action code picks a branch, and target is
 * cast to the screen or widget that branch expects. A mismatched code and target pair therefore
 * throws ClassCastException only at click time. The branches open dialogs or activities, build
 * PDFs, compose an email reminder, launch the camera, or clear a signature pad or a text field.
 * Several branches hand the final step to another listener (BanqueDialogClickListener,
 * UnlockYearListener, MultiActionClickListener, RentPaymentClickListener) and pass along the
 * values computed here.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.FiscaliteActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.PrestatairesActivity;
import com.elrara.bailliko.R;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;
import com.elrara.bailliko.SignatureView;

import app.model.DocumentRecord;
import app.model.Lease;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.BottomSheetBuilder;
import app.util2.DeviceUtils;
import app.util2.FormatUtils;
import app.util2.ShareHelper;
import app.util2.SignatureStorage;

import app.widget.AlphaTarget;

import app.text.TextHelper;

import java.io.File;
import java.util.ArrayList;

public final class ScreenActionClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final Object target;

    public ScreenActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (action) {
            // Opens a bottom sheet for choosing CSV or PDF import. The choice goes to
            // BanqueDialogClickListener.
            case 0: {
                BanqueActivity banque = (BanqueActivity) target;
                BottomSheetBuilder.createBottomSheet(banque, "Importer un relevé",
                                new String[]{"\ud83d\udcc4 Fichier CSV", "\ud83d\udcd5 Fichier PDF"},
                                new BanqueDialogClickListener(banque, 1))
                        .show();
                return;
            }

            case 1:
                ((com.elrara.bailliko.CompteursActivity) target).showReleveDialog(null);
                return;

            case 2:
                ((com.elrara.bailliko.ContratBailActivity) target).saveContractType();
                try {
                    java.io.File pdf = app.util2.LeaseContractPdf.generateLeasePdf(
                            ((com.elrara.bailliko.ContratBailActivity) target), ((com.elrara.bailliko.ContratBailActivity) target).db,
                            ((com.elrara.bailliko.ContratBailActivity) target).bail.id, false);
                    // A deposit row is created only when insuranceAmount is positive and no
                    // deposit exists yet for this lease. Generating the contract again therefore
                    // does not add a second deposit.
                    if (((com.elrara.bailliko.ContratBailActivity) target).contractData.insuranceAmount > 0
                            && ((com.elrara.bailliko.ContratBailActivity) target).db.findDepotGarantie(((com.elrara.bailliko.ContratBailActivity) target).bail.id) == null) {
                        app.model.RentPayment dep = new app.model.RentPayment();
                        dep.leaseId = ((com.elrara.bailliko.ContratBailActivity) target).bail.id;
                        dep.initialAmount = ((com.elrara.bailliko.ContratBailActivity) target).contractData.insuranceAmount;
                        // A non-empty exitNote is used as the deposit payment date. Otherwise
                        // today's date in ISO form is used.
                        dep.paymentDate = ((com.elrara.bailliko.ContratBailActivity) target).contractData.exitNote.isEmpty() ? app.util2.FormatUtils.todayIso() : ((com.elrara.bailliko.ContratBailActivity) target).contractData.exitNote;
                        ((com.elrara.bailliko.ContratBailActivity) target).db.insertDepotGarantie(dep);
                        android.widget.Toast.makeText(((com.elrara.bailliko.ContratBailActivity) target), "Caution de "
                                        + app.util2.FormatUtils.formatEuro(((com.elrara.bailliko.ContratBailActivity) target).contractData.insuranceAmount)
                                        + " enregistrée au compte", android.widget.Toast.LENGTH_LONG)
                                .show();
                    }
                    android.widget.Toast.makeText(((com.elrara.bailliko.ContratBailActivity) target), "Contrat généré : " + pdf.getName(), android.widget.Toast.LENGTH_LONG).show();
                    // The PDF is opened only after the toasts are queued. If an exception reaches
                    // the catch after the deposit insert, the deposit stays recorded even though
                    // the error toast is shown.
                    app.util2.ShareHelper.openPdf(((com.elrara.bailliko.ContratBailActivity) target), pdf);
                } catch (Exception e) {
                    android.widget.Toast.makeText(((com.elrara.bailliko.ContratBailActivity) target), "Erreur PDF : " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
                }
                return;

            case 3: {
                Context depenses = (DepensesActivity) target;
                depenses.startActivity(new Intent(depenses, PrestatairesActivity.class));
                return;
            }

            case 4: {
                DocumentsBienActivity docs = (DocumentsBienActivity) target;
                try {
                    // The photo goes into the folder returned by
                    // DocumentsLocataireActivity.getDocumentsFolder, with a timestamp in its name,
                    // and the File is kept on docs.photoFile before the camera is launched.
                    docs.photoFile = new File(DocumentsLocataireActivity.getDocumentsFolder(docs),
                            "PHOTO_" + System.currentTimeMillis() + ".jpg");
                    // The authority must match a FileProvider declared as
                    // "<package>.fileprovider". If it does not, getUriForFile throws and the catch
                    // shows the no-camera toast.
                    Uri uri = FileProvider.getUriForFile(docs, docs.getPackageName() + ".fileprovider", docs.photoFile);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("output", uri);
                    // Lecture et écriture accordées à l'application appareil photo
                    intent.addFlags(3);
                    // Each activity that can handle the capture intent is granted URI access
                    // explicitly, on top of the flags set on the intent.
                    for (ResolveInfo info : docs.getPackageManager().queryIntentActivities(intent, 65536)) {
                        ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo != null) {
                            docs.grantUriPermission(activityInfo.packageName, uri, 3);
                        }
                    }
                    // If no activity handles the intent, startActivityForResult throws
                    // ActivityNotFoundException, which the catch below turns into a toast.
                    docs.startActivityForResult(intent, 205);
                } catch (Exception e) {
                    Toast.makeText(docs, "Aucune application caméra disponible", Toast.LENGTH_LONG).show();
                }
                return;
            }

            case 5: {
                DocumentsLocataireActivity docs = (DocumentsLocataireActivity) target;
                Tenant tenant = docs.getSelectedTenant();
                // When no tenant is selected nothing happens. A tenant without an email address
                // only gets a toast.
                if (tenant != null) {
                    String email = tenant.email;
                    if (email != null && !email.isEmpty()) {
                        DocumentRecord insurance = docs.database.findAssuranceHabitation(tenant.id);
                        String situation;
                        // An insurance record with an empty expiry date is treated the same as no
                        // record, which selects the no-valid-certificate wording.
                        if (insurance != null && !insurance.expiryDate.isEmpty()) {
                            StringBuilder builder;
                            // A negative day count from today to the expiry date means the expiry
                            // is already past, so the expired wording is used. An expiry of today
                            // (0 days) still gets the upcoming wording.
                            if (FormatUtils.daysBetween(FormatUtils.todayIso(), insurance.expiryDate) < 0) {
                                builder = new StringBuilder("votre attestation d'assurance habitation a expiré le ");
                            } else {
                                builder = new StringBuilder("votre attestation d'assurance habitation arrive à expiration le ");
                            }
                            situation = TextHelper.appendDate(insurance.expiryDate, builder);
                        } else {
                            situation = "je ne dispose d'aucune attestation d'assurance habitation en cours de validité pour le logement que vous occupez";
                        }
                        String body = "Bonjour " + tenant.lastName + ",\n\nJe me permets de vous rappeler que " + situation
                                + ".\n\nMerci de me transmettre au plus vite votre attestation d'assurance habitation couvrant le logement loué, conformément à vos obligations de locataire (article 7 de la loi du 6 juillet 1989).\n\nCordialement.";
                        ShareHelper.composeEmail(docs, tenant.email, "Assurance habitation — attestation à transmettre", body);
                    } else {
                        Toast.makeText(docs, "Email du locataire manquant (renseignez-le dans sa fiche)", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                return;
            }

            case 6:
                ((com.elrara.bailliko.DocumentsProspectActivity) target).showDocumentDialog(null);
                return;

            case 7:
                ((com.elrara.bailliko.EmpruntsActivity) target).showLoanDialog(null);
                return;

            case 8:
                ((com.elrara.bailliko.EtatLieuxActivity) target).saveDetails();
                try {
                    app.util2.ShareHelper.sharePdf(((com.elrara.bailliko.EtatLieuxActivity) target),
                            app.util2.PdfGenerator.generateEtatLieuxPdf(((com.elrara.bailliko.EtatLieuxActivity) target), ((com.elrara.bailliko.EtatLieuxActivity) target).dbHelper,
                                    ((com.elrara.bailliko.EtatLieuxActivity) target).currentEdl));
                } catch (Exception e) {
                    android.widget.Toast.makeText(((com.elrara.bailliko.EtatLieuxActivity) target), "Erreur PDF : " + e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
                }
                return;

            case 9: {
                FiscaliteActivity fiscalite = (FiscaliteActivity) target;
                // The selected year appears in the message and the title, and is handed to
                // UnlockYearListener, which checks the code.
                int year = fiscalite.getSelectedYear();
                // The device id is shown as selectable text so it can be copied. The same id, the
                // year and the code field go to UnlockYearListener.
                String deviceId = DeviceUtils.getDeviceId(fiscalite);
                LinearLayout layout = new LinearLayout(fiscalite);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(48, 24, 48, 0);
                TextView info = new TextView(fiscalite);
                info.setText("Identifiant de cet appareil :\n" + deviceId
                        + "\n\nCommuniquez-le à ACME pour recevoir votre code de déblocage pour " + year
                        + ".");
                info.setTextIsSelectable(true);
                EditText codeInput = new EditText(fiscalite);
                codeInput.setHint("Code à 10 caractères (XXXXX-XXXXX)");
                layout.addView(info);
                layout.addView(codeInput);
                new AlertDialog.Builder(fiscalite).setTitle("\ud83d\udd13 Débloquer l'année " + year)
                        .setView(layout).setPositiveButton("Débloquer", new UnlockYearListener(fiscalite, deviceId, year, codeInput))
                        .setNegativeButton("Annuler", null).show();
                return;
            }

            case 10: {
                IrlActivity irl = (IrlActivity) target;
                // The spinner position indexes irl.bails directly, so the two lists must stay
                // aligned. An empty list, or no selection (position -1), only shows a toast.
                if (!irl.bails.isEmpty() && irl.bailSpinner.getSelectedItemPosition() >= 0) {
                    // updateResult fills baseIrl, newIrl and newRent. If either index is
                    // missing, or the new rent is not positive, no dialog appears.
                    irl.updateResult();
                    if (irl.baseIrl != null && irl.newIrl != null && !(irl.newRent <= 0.0)) {
                        Lease lease = (Lease) irl.bails.get(irl.bailSpinner.getSelectedItemPosition());
                        String today = FormatUtils.todayIso();
                        String dueDate = irl.computeEffectDate(lease, today);
                        // Date strings are compared lexically, which orders them by time only when
                        // both use the same fixed-width ISO form. beforeDue only changes the
                        // dialog title.
                        boolean beforeDue = !dueDate.isEmpty() && today.compareTo(dueDate) < 0;
                        // The effective date is never earlier than today. It falls back to today
                        // when laterDateOf returns empty.
                        String effectiveDate = FormatUtils.laterDateOf(dueDate, today);
                        if (effectiveDate.isEmpty()) {
                            effectiveDate = today;
                        }
                        // Prise d'effet postérieure à aujourd'hui : le bail n'est pas encore modifié
                        boolean deferred = effectiveDate.compareTo(today) > 0;
                        String message;
                        if (deferred) {
                            message = "Le courrier indiquera une prise d’effet au " + FormatUtils.toFrenchDate(effectiveDate)
                                    + ". Le loyer enregistré au bail restera à " + FormatUtils.formatEuro(lease.rentAmount)
                                    + " : cette action ne modifie pas le bail. Le nouveau montant ne prendra effet qu’à la date indiquée.";
                        } else {
                            message = "Un courrier indiquant une prise d’effet au " + FormatUtils.toFrenchDate(effectiveDate)
                                    + " sera créé. Le loyer enregistré au bail ne sera pas modifié.";
                        }
                        if (irl.attestationBox.isChecked()) {
                            message = TextHelper.concat(message,
                                    "\n\nL’attestation de remise en main propre sera également créée (facultatif).");
                        }
                        // MultiActionClickListener (action 2) receives the lease and the effective
                        // date computed here, so the letter carries the same date the message
                        // announces.
                        new AlertDialog.Builder(irl)
                                .setTitle(beforeDue ? "Préparer le courrier avant l’échéance"
                                        : "Préparer le courrier").setMessage(message)
                                .setPositiveButton("Créer le courrier", new MultiActionClickListener(irl, lease, effectiveDate, 2))
                                .setNegativeButton("Annuler", null).show();
                    }
                } else {
                    Toast.makeText(irl, "Aucun bail actif", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 11: {
                LoyersActivity loyers = (LoyersActivity) target;
                int monthPosition = loyers.monthSpinner.getSelectedItemPosition();
                int selectedYear = loyers.getSelectedYear();
                // A month position below 1 (0, or -1 with no selection) falls back to the current
                // month. Otherwise the position is the month number, so position 3 is month 3. A
                // non-positive year falls back to the current year.
                int month = monthPosition < 1 ? FormatUtils.currentMonth() : monthPosition;
                int year = selectedYear <= 0 ? FormatUtils.currentYear() : selectedYear;
                // A closed year stops the collection before anything is queried.
                if (loyers.isYearClosed(year)) {
                    Toast.makeText(loyers,
                            "Année " + year + " clôturée — encaissement impossible", Toast.LENGTH_LONG).show();
                } else {
                    ArrayList<RentCall> toCollect = new ArrayList<>();
                    double total = 0.0;
                    // Calls are fetched with every status ("tous"), and then only unpaid calls
                    // that match the property filter are kept. The total adds up remaining
                    // balances, not full rent amounts.
                    for (RentCall quittance : loyers.db.listQuittancesFiltered(month, year, "tous")) {
                        if (!loyers.matchesSelectedProperty(quittance) || quittance.isPaid()) {
                            continue;
                        }
                        toCollect.add(quittance);
                        total = quittance.getBalance() + total;
                    }
                    if (toCollect.isEmpty()) {
                        Toast.makeText(loyers,
                                "Aucun loyer à encaisser pour " + FormatUtils.monthName(month) + " " + year
                                        + " (générez d'abord les quittances)", Toast.LENGTH_LONG).show();
                    } else {
                        // Rounding to cents removes summation drift: a total of 749.9999999
                        // becomes Math.round(74999.99999) = 75000, which gives 750.00.
                        double rounded = Math.round(total * 100.0) / 100.0;
                        View dialogView = LayoutInflater.from(loyers).inflate(R.layout.dialog_paiement, null);
                        EditText dateInput = dialogView.findViewById(R.id.etDate);
                        EditText amountInput = dialogView.findViewById(R.id.etMontant);
                        Spinner modeSpinner = dialogView.findViewById(R.id.spMode);
                        modeSpinner.setAdapter(new ArrayAdapter<>(loyers, android.R.layout.simple_spinner_dropdown_item,
                                new String[]{"Virement", "Prélèvement", "Chèque", "Espèces", "Autre"}));
                        dateInput.setText(FormatUtils.todayFrench());
                        dateInput.setOnClickListener(new app.util2.ActionClickListener(loyers, dateInput, 4));
                        amountInput.setText(FormatUtils.formatAmount(rounded));
                        // The amount field is disabled because the selected calls fix the total.
                        // RentPaymentClickListener receives only the date field and mode spinner,
                        // together with month, year and the list.
                        amountInput.setEnabled(false);
                        // The property name is added to the title only when a filter other than
                        // position 0 is selected.
                        String filter = loyers.propertySpinner.getSelectedItemPosition() > 0
                                ? " — " + loyers.propertySpinner.getSelectedItem().toString() : "";
                        new AlertDialog.Builder(loyers)
                                .setTitle("Tout encaisser - " + FormatUtils.monthName(month) + " " + year + filter)
                                .setMessage(toCollect.size()
                                        + " loyer(s) soldé(s) le même jour — Total : " + FormatUtils.formatEuro(rounded))
                                .setView(dialogView)
                                .setPositiveButton("Tout encaisser",
                                        new RentPaymentClickListener(loyers, dateInput, modeSpinner, month, year, toCollect))
                                .setNegativeButton("Annuler", null)
                                .show();
                    }
                }
                return;
            }

            case 12: {
                Context settings = (SettingsActivity) target;
                Intent intent = new Intent(settings, SignatureActivity.class);
                intent.putExtra("titre", "Signature du bailleur");
                // The signature file travels as an absolute path string under the "fichier" extra,
                // next to the screen title under "titre".
                intent.putExtra("fichier", SignatureStorage.getLandlordSignatureFile(settings).getAbsolutePath());
                settings.startActivity(intent);
                return;
            }

            case 13: {
                SignatureView signature = ((SignatureActivity) target).sigView;
                // The stroke path, the drawing flag and the background are all reset before
                // invalidate(), so the next draw starts from an empty pad.
                signature.strokePath.reset();
                signature.isDrawing = false;
                signature.background = null;
                signature.invalidate();
                return;
            }

            default: {
                // This branch catches every action code not listed above, so target must then be
                // an AlphaTarget. refreshState runs whenever an EditText exists, even if its text
                // is null; with no EditText nothing happens.
                AlphaTarget field = (AlphaTarget) target;
                EditText editText = field.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    field.refreshState();
                }
                return;
            }
        }
    }
}
