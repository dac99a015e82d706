/*
 * Routes click events from many screens through one listener class. The constructor stores a mode
 * number and a target object. onClick switches on the mode, casts the target to the screen type
 * that mode expects and runs that screen's action. The actions are saving a lease with its IRL
 * reference, building deposit letters or tax and statistics PDFs and sharing them, starting the
 * file picker, the camera or a calendar permission request, and opening other screens. If the mode
 * and the target's type do not match, the cast throws at click time, and any mode outside 0 to 12
 * falls to the statistics report.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.db.BailDatabase;
import app.model.RentPayment;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.util2.CalendarExporter;
import app.util2.FormatUtils;
import app.util2.HttpHelper;
import app.util2.IrlIndexTable;
import app.util2.PdfGenerator;
import app.util2.BitmapLoader;
import app.util2.ShareHelper;

import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.BiensPremiumActivity;
import com.elrara.bailliko.CompteCautionActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EcheancierGlobalActivity;
import com.elrara.bailliko.FiscaliteActivity;
import com.elrara.bailliko.GarantsActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LoyersPremiumActivity;
import com.elrara.bailliko.PhotosInventaireActivity;
import com.elrara.bailliko.RelancesActivity;
import com.elrara.bailliko.StatistiquesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Regroupe les actions de clic de plusieurs écrans ; le mode choisit l'action.
 */
public final class ActionClickListener5 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick and is fixed for the life of the listener.
     */
    public final int mode;
    /**
     * The screen or task the branch acts on; its runtime type must be the class the chosen case
     * casts to.
     */
    public final Object target;

    public ActionClickListener5(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                BailEditActivity activity = (BailEditActivity) this.target;
                // Both lists must be non-empty because the spinner positions below index into
                // them; otherwise nothing is saved and the user is asked to create a property and
                // a tenant first.
                if (!activity.properties.isEmpty() && !activity.tenants.isEmpty()) {
                    activity.lease.propertyId = ((Property) activity.properties.get(activity.bienSpinner.getSelectedItemPosition())).propertyId;
                    activity.lease.tenantId = ((Tenant) activity.tenants.get(activity.locataireSpinner.getSelectedItemPosition())).id;
                    activity.lease.legalRegime = activity.typeSpinner.getSelectedItem().toString();
                    activity.lease.startDate = app.text.TextFormats.isoDate(activity.startDateField);
                    activity.lease.endDate = app.text.TextFormats.isoDate(activity.endDateField);
                    activity.lease.rentAmount = TextJoiner.numberOf(activity.rentField);
                    activity.lease.chargesAmount = TextJoiner.numberOf(activity.chargesField);
                    activity.lease.depositAmount = TextJoiner.numberOf(activity.depositField);
                    // Clamps the payment day into 1..28, so 31 becomes 28 and 0 or any negative
                    // value becomes 1.
                    activity.lease.paymentDay = Math.max(1, Math.min(28, FormatUtils.parseIntSafe(activity.paymentDayField.getText().toString())));
                    Lease lease = activity.lease;
                    if (lease.paymentDay == 0) {
                        lease.paymentDay = 1;
                    }
                    // Les trimestres IRL sont numérotés à partir de 1
                    lease.irlQuarter = activity.trimestreSpinner.getSelectedItemPosition() + 1;
                    activity.lease.irlYear = FormatUtils.parseIntSafe(activity.refYearField.getText().toString());
                    activity.lease.notes = TextHelper.textOf(activity.notesField);
                    // Checks run in this order: start date, then a rent above zero, then the IRL
                    // year. The first failure shows a toast and keeps the screen open without
                    // saving.
                    if (activity.lease.startDate.isEmpty()) {
                        Toast.makeText(activity, "Date de d\u00e9but obligatoire", Toast.LENGTH_SHORT).show();
                    } else if (activity.lease.rentAmount <= 0.0) {
                        Toast.makeText(activity, "Loyer invalide", Toast.LENGTH_SHORT).show();
                    } else {
                        int currentYear = FormatUtils.currentYear();
                        Lease current = activity.lease;
                        int irlYear = current.irlYear;
                        // The reference year must be between 1998 and the current year, both
                        // included; with a current year of 2024, both 1997 and 2025 are rejected.
                        if (irlYear >= 1998 && irlYear <= currentYear) {
                            // When no index exists for this year and quarter, the lease keeps its
                            // previous irlIndex and is still saved, and the final toast asks the
                            // user to add the missing index.
                            Double irlValue = IrlIndexTable.findValue(activity.database, irlYear, current.irlQuarter);
                            boolean irlMissing = irlValue == null;
                            if (irlValue != null) {
                                activity.lease.irlIndex = irlValue;
                            }
                            // A new lease is inserted into "baux" with status "actif". An existing
                            // lease is updated and then compared with the reference values
                            // refYear, refQuarter and irlIndex held by the activity.
                            if (!activity.isEdit) {
                                Lease created = activity.lease;
                                created.status = "actif";
                                activity.database.getWritableDatabase().insert("baux", null, BailDatabase.bailValues(created));
                            } else {
                                activity.database.updateBail(activity.lease);
                                Lease edited = activity.lease;
                                // Index values closer than 0.0001 count as equal, so rounding
                                // noise in the double does not trigger a reset.
                                if (edited.irlYear != activity.refYear || edited.irlQuarter != activity.refQuarter
                                        || !(Math.abs(edited.irlIndex - activity.irlIndex) < 0.0001)) {
                                    // La référence IRL a changé : on efface l'état des révisions déjà calculées
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit();
                                    int year = FormatUtils.currentYear();
                                    String today = FormatUtils.todayIso();
                                    // Covers the current year and the next one. The rev_irl_ and
                                    // rev_ref_ keys also carry today's ISO date, so only entries
                                    // stamped with today are removed for those two prefixes.
                                    for (int y = year; y <= year + 1; y++) {
                                        editor.remove("rev2_doc_" + activity.lease.id + "_" + y);
                                        editor.remove("rev2_app_" + activity.lease.id + "_" + y);
                                        editor.remove("rev2_same_" + activity.lease.id + "_" + y);
                                        editor.remove("rev_irl_" + activity.lease.id + "_" + y + "_" + today);
                                        editor.remove("rev_ref_" + activity.lease.id + "_" + y + "_" + today);
                                    }
                                    // Skip markers are cleared over three years: the previous,
                                    // current and next year.
                                    for (int y = year - 1; y <= year + 1; y++) {
                                        editor.remove("rev_skip_" + activity.lease.id + "_" + y);
                                    }
                                    // commit writes synchronously, so the keys are gone before the
                                    // screen finishes.
                                    editor.commit();
                                    Toast.makeText(activity, "R\u00e9vision auto reprogramm\u00e9e pour ce bail", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A duration of 1 is a long toast. The message names the quarter and
                            // year that were not found, for example quarter 2 of 2023 as "T2
                            // 2023".
                            Toast.makeText(activity,
                                    irlMissing
                                            ? TextHelper.build(new StringBuilder("Bail enregistr\u00e9 \u2014 IRL T")
                                                    .append(activity.lease.irlQuarter).append(" "), activity.lease.irlYear,
                                                    " introuvable, ajoutez-le (\u00e9cran IRL)")
                                            : "Bail enregistr\u00e9", 1).show();
                            // The screen closes only on this path, after a successful insert or
                            // update.
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "Ann\u00e9e IRL de r\u00e9f\u00e9rence obligatoire (1998-" + currentYear + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "Cr\u00e9ez d'abord un bien et un locataire", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                Context context = (BiensPremiumActivity) this.target;
                context.startActivity(new Intent(context, BiensActivity.class));
                return;
            }
            case 2: {
                CompteCautionActivity activity = (CompteCautionActivity) this.target;
                // The position is checked against the list bounds because the spinner can report
                // -1 with no selection, and the list may be null.
                int position = activity.bailSpinner.getSelectedItemPosition();
                ArrayList leases = activity.bailList;
                Lease lease = leases != null && position >= 0 && position < leases.size()
                        ? (Lease) activity.bailList.get(position) : null;
                if (lease == null) {
                    Toast.makeText(activity, "Aucun bail", Toast.LENGTH_SHORT).show();
                } else {
                    // Positions 0 to 3 produce refund letters and the others produce request
                    // letters. Positions 0 and 2 give the full version with deductions ignored,
                    // and positions 2, 3 and 5 select the alternate variant. For example, position
                    // 3 gives a refund letter, partial, in the alternate variant.
                    int letterType = activity.letterTypeSpinner.getSelectedItemPosition();
                    boolean refund = letterType <= 3;
                    boolean fullVersion = letterType == 0 || letterType == 2;
                    boolean altVersion = letterType == 2 || letterType == 3 || letterType == 5;
                    // The deposit record may be null: a refund letter requires it, but a request
                    // letter accepts null.
                    RentPayment deposit = activity.db.findDepotGarantie(lease.id);
                    try {
                        File file;
                        if (refund) {
                            if (deposit == null) {
                                Toast.makeText(activity,
                                        "Saisissez d'abord le d\u00e9p\u00f4t dans la fiche du bail (montant, retenues, motif)",
                                        1).show();
                                return;
                            }
                            // A partial refund letter with no deductions is refused, and the user
                            // is told to pick the full version.
                            if (!fullVersion && deposit.deductions <= 0.0) {
                                Toast.makeText(activity,
                                        "Aucune retenue saisie \u2014 choisissez la version int\u00e9grale", 1).show();
                                return;
                            }
                            // A full version with deductions only warns the user, and the letter
                            // is still generated without them.
                            if (fullVersion && deposit.deductions > 0.0) {
                                Toast.makeText(activity, "Version int\u00e9grale : retenues non appliqu\u00e9es", Toast.LENGTH_SHORT).show();
                            }
                            file = PdfGenerator.generateDepositRefundLetter(activity, activity.db, lease, deposit, fullVersion, altVersion);
                        } else {
                            // A request letter is refused once the deposit has a payment date, and
                            // the toast shows that date in French format.
                            if (deposit != null && !deposit.paymentDate.isEmpty()) {
                                Toast.makeText(activity,
                                        "D\u00e9p\u00f4t d\u00e9j\u00e0 vers\u00e9 le " + FormatUtils.toFrenchDate(deposit.paymentDate)
                                                + " \u2014 courrier inutile", 1).show();
                                return;
                            }
                            file = PdfGenerator.generateDepositRequestLetter(activity, activity.db, lease, deposit, altVersion);
                        }
                        Toast.makeText(activity, "Courrier g\u00e9n\u00e9r\u00e9 : " + file.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.sharePdf(activity, file);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            case 3: {
                ContratBailActivity contratBailActivity = (ContratBailActivity) this.target;
                long j = contratBailActivity.bail.id;
                Handler handler = HttpHelper.mainHandler;
                // Reads the signature link stored for this lease under "lien_<id>" in the
                // "bailliko_sign" preferences; the value is null when none was saved.
                String string = contratBailActivity.getSharedPreferences("bailliko_sign", Context.MODE_PRIVATE).getString(new StringBuilder("lien_").append(j).toString(), null);
                Tenant locataire = contratBailActivity.tenant;
                String email;
                // A missing tenant or email becomes an empty string, so the dialog always receives
                // a non-null address.
                if (locataire == null || locataire.email == null) {
                    email = "";
                } else {
                    email = locataire.email.trim();
                }
                contratBailActivity.showSignatureLinkDialog(string, email, null);
                return;
            }
            case 4: {
                DocumentsBienActivity activity = (DocumentsBienActivity) this.target;
                // Opens the system document picker for any MIME type; the chosen file comes back
                // to the activity with request code 201.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                activity.startActivityForResult(intent, 201);
                return;
            }
            case 5: {
                DocumentsLocataireActivity activity = (DocumentsLocataireActivity) this.target;
                activity.showDocumentDialog(null);
                return;
            }
            case 6: {
                EcheancierGlobalActivity activity = (EcheancierGlobalActivity) this.target;
                // 0 is PERMISSION_GRANTED. Without the permission, the request goes out with code
                // 301 and the export waits for the activity's permission result.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_CALENDAR") == 0) {
                    activity.ajouterAgenda();
                } else {
                    ActivityCompat.requestPermissions(activity, CalendarExporter.PERMISSIONS, 301);
                }
                return;
            }
            case 7: {
                FiscaliteActivity activity = (FiscaliteActivity) this.target;
                try {
                    // The report covers the year currently selected on the screen.
                    File file = PdfGenerator.generateFiscalReport(activity, activity.db, activity.getSelectedYear());
                    Toast.makeText(activity, "PDF g\u00e9n\u00e9r\u00e9 : " + file.getName(), Toast.LENGTH_LONG).show();
                    ShareHelper.sharePdf(activity, file);
                } catch (Exception e) {
                    Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 8: {
                GarantsActivity activity = (GarantsActivity) this.target;
                activity.showGarantDialog(null);
                return;
            }
            case 9: {
                InventaireActivity inventaireActivity = (InventaireActivity) this.target;
                String[] strArr = InventaireActivity.ETATS;
                inventaireActivity.exportPdf(true);
                return;
            }
            case 10: {
                Context context = (LoyersPremiumActivity) this.target;
                context.startActivity(new Intent(context, RelancesActivity.class));
                return;
            }
            case 11: {
                PhotosInventaireActivity activity = (PhotosInventaireActivity) this.target;
                try {
                    // tempFile is kept on the activity because the camera writes the image to
                    // this file, not into the result intent.
                    activity.tempFile = BitmapLoader.createInventoryPhotoFile(activity, activity.itemId);
                    // The authority is the package name plus ".fileprovider". If getUriForFile
                    // throws, the catch below shows the no-camera message.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.tempFile);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // "output" is the extra that tells the camera where to write the image; flags
                    // 3 grant both read and write access to the URI.
                    intent.putExtra("output", uri);
                    intent.addFlags(3);
                    // Chaque application caméra doit pouvoir écrire dans le fichier cible
                    for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 65536)) {
                        ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo != null) {
                            // Grants read and write access on the URI to each package able to
                            // handle the capture intent.
                            activity.grantUriPermission(activityInfo.packageName, uri, 3);
                        }
                    }
                    // The result returns with request code 101, and the image is then in tempFile.
                    activity.startActivityForResult(intent, 101);
                } catch (Exception e) {
                    // Every failure here, including a missing camera app when the activity is
                    // started, shows this same message.
                    Toast.makeText(activity, "Aucune application cam\u00e9ra disponible", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 12: {
                // In mode 12 the target is a task object rather than a screen, and it runs on the
                // click thread.
                RegularisationUpdater task = (RegularisationUpdater) this.target;
                task.run();
                return;
            }
            default: {
                // Every mode not matched above, not only 13, ends up here.
                StatistiquesActivity activity = (StatistiquesActivity) this.target;
                try {
                    File file = PdfGenerator.generateStatisticsReport(activity, activity.db);
                    Toast.makeText(activity, "PDF g\u00e9n\u00e9r\u00e9 : " + file.getName(), Toast.LENGTH_LONG).show();
                    ShareHelper.sharePdf(activity, file);
                } catch (Exception e) {
                    Toast.makeText(activity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
