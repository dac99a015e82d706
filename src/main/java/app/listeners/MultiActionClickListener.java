/*
 * Routes a choice from one of several dialogs to its action. The action code selects the host
 * screen and the meaning of the two untyped fields. Code 0 runs a document menu, code 1 renames a
 * custom inspection room in the database and in the in-memory detail map, code 2 asks IrlActivity
 * for a letter, code 3 runs the rent-call menu, and any other code restores an encrypted backup.
 * For both menus, which is the position of the tapped row in the label list, and the label decides
 * the branch.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.BaseActivity;
import app.db.BailDatabase;
import app.model.Document2;
import app.model.EdlDetail;
import app.model.Expense;
import app.model.Lease;
import app.model.RentCall;
import app.model.Tenant;
import app.text.TextHelper;
import app.util.AppUtils;
import app.util2.ActionClickListener;
import app.util2.DialogActionListener;
import app.util2.DialogClickListener;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.R;
import com.elrara.bailliko.SettingsActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final Object data;
    public final Object item;
    public final int action;

    public MultiActionClickListener(BaseActivity host, Object data, Object item, int action) {
        this.action = action;
        this.host = host;
        this.data = data;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        Object item = this.item;
        Object data = this.data;
        BaseActivity host = this.host;
        switch (action) {
            case 0: {
                DocumentsBienActivity activity = (DocumentsBienActivity) host;
                ArrayList list = (ArrayList) data;
                Document2 document = (Document2) item;
                String[] categories = DocumentsBienActivity.CATEGORIES;
                // The list must be in the same order as the labels shown, or the wrong action
                // runs.
                String selected = (String) list.get(which);
                boolean isView = "Voir".equals(selected);
                // Fallback type used when the file name gives no MIME type, so the chooser can
                // still offer generic apps.
                String defaultType = "*/*";
                if (isView) {
                    try {
                        File file = new File(document.filePath);
                        if (!file.exists()) {
                            Toast.makeText(activity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                        } else {
                            // The URI goes through the app's FileProvider with the package name
                            // plus ".fileprovider" as authority. The read-grant flag lets the
                            // chosen app open the file without its own storage access.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                            intent.setDataAndType(uri, mimeType != null ? mimeType : defaultType);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, "Voir le document"));
                        }
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Ouverture impossible", Toast.LENGTH_SHORT).show();
                    }
                } else if ("Modifier".equals(selected)) {
                    activity.showDocumentDialog(document);
                } else if ("Envoyer par email".equals(selected)) {
                    try {
                        File file = new File(document.filePath);
                        if (!file.exists()) {
                            Toast.makeText(activity, "Fichier introuvable", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType(mimeType != null ? mimeType : defaultType);
                            // The document title becomes the subject, and the file travels as the
                            // stream extra.
                            intent.putExtra("android.intent.extra.SUBJECT", document.title);
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, "Envoyer le document"));
                        }
                    } catch (Exception ex) {
                        Toast.makeText(activity, "Erreur : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any label other than the three above is treated as deletion and asks for
                    // confirmation first. The document is passed to DialogActionListener with code
                    // 3.
                    new AlertDialog.Builder(activity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogActionListener(activity, document, 3)).setNegativeButton("Annuler", null).show();
                }
                return;
            }
            case 1: {
                EtatLieuxActivity activity = (EtatLieuxActivity) host;
                // data is the name field and item is the custom room, held as an Expense whose
                // name is the old room name.
                EditText text = (EditText) data;
                Expense expense = (Expense) item;
                HashMap map = activity.details;
                String s = TextHelper.textOf(text);
                // An empty or unchanged name does nothing. A name already used by another room
                // only shows a toast.
                if (!s.isEmpty() && !s.equals(expense.name)) {
                    if (activity.isRoomNameTaken(s)) {
                        Toast.makeText(activity, "Ce nom existe déjà", Toast.LENGTH_SHORT).show();
                    } else {
                        // Details are saved while the map is still keyed by the old room name.
                        activity.saveDetails();
                        SQLiteOpenHelper database = activity.dbHelper;
                        Expense det = null;
                        long expense2 = expense.id;
                        SQLiteDatabase read = database.getReadableDatabase();
                        // pieces_perso is keyed by the room id. Column 1 of the row gives
                        // the edl_id and column 2 the old name used to find detail rows.
                        Cursor dataValue = read.query("pieces_perso", null, "id=?", new String[]{String.valueOf(expense2)}, null, null, null);
                        // If no row matches the id, det stays null and the database is left as it
                        // is. The in-memory map below is still re-keyed.
                        if (dataValue.moveToFirst()) {
                            det = new Expense();
                            det.id = dataValue.getLong(0);
                            det.edlId = dataValue.getLong(1);
                            det.name = BailDatabase.readStringAt(dataValue, 2);
                            det.model = BailDatabase.readStringAt(dataValue, 3);
                        }
                        dataValue.close();
                        if (det != null) {
                            ContentValues values = new ContentValues();
                            values.put("nom", s);
                            database.getWritableDatabase().update("pieces_perso", values, "id=?", new String[]{String.valueOf(expense2)});
                            ContentValues values2 = new ContentValues();
                            values2.put("piece", s);
                            // Detail rows are matched on the inspection id and the old name read
                            // from the row, so rows of other inspections with the same room name
                            // keep it.
                            database.getWritableDatabase().update("edl_details", values2, "edl_id=? AND piece=?", new String[]{String.valueOf(det.edlId), det.name});
                        }
                        // Map keys are built from room and element, so renamed entries must be
                        // reinserted under new keys. Working from a copy avoids changing the map
                        // while iterating it. Example: renaming "Cave" to "Garage" moves the "Sol"
                        // entry from keyOf("Cave", "Sol") to keyOf("Garage", "Sol").
                        HashMap copy = new HashMap<>(map);
                        map.clear();
                        for (Map.Entry entry : (Set<Map.Entry>) copy.entrySet()) {
                            EdlDetail value = (EdlDetail) entry.getValue();
                            if (expense.name.equals(value.room)) {
                                value.room = s;
                            }
                            map.put(EtatLieuxActivity.keyOf(value.room, value.element), value);
                        }
                        // Custom rooms are reloaded and the steps rebuilt before jumping to the
                        // rooms step, so the step list already carries the new name.
                        activity.reloadCustomRooms();
                        activity.rebuildSteps();
                        activity.showStep(activity.findRoomsStep());
                    }
                }
                return;
            }
            case 2: {
                IrlActivity activity = (IrlActivity) host;
                // data is the lease and item is the string chosen before this dialog. Both go
                // straight to generateLetter with true as the third argument.
                Lease lease = (Lease) data;
                String s = (String) item;
                activity.generateLetter(lease, s, true);
                return;
            }
            case 3: {
                LoyersActivity activity = (LoyersActivity) host;
                ArrayList list = (ArrayList) data;
                RentCall rentCall = (RentCall) item;
                // Each label below is matched exactly. The final branch takes every label that
                // matches none of them.
                String choice = (String) list.get(which);
                if (choice.equals("Enregistrer un paiement")) {
                    // Recording a payment is offered only when canModify allows it; otherwise the
                    // tap does nothing.
                    if (activity.canModify(rentCall)) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_paiement, null);
                        EditText dateField = (EditText) view.findViewById(R.id.etDate);
                        EditText amountField = (EditText) view.findViewById(R.id.etMontant);
                        Spinner methodSpinner = (Spinner) view.findViewById(R.id.spMode);
                        EditText notesField = (EditText) view.findViewById(R.id.etNotes);
                        methodSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Virement", "Prélèvement", "Chèque", "Espèces", "Autre"}));
                        dateField.setText(FormatUtils.todayFrench());
                        // Taps on the date field go to ActionClickListener with kind 4, and the
                        // field starts at today's date in French format.
                        dateField.setOnClickListener(new ActionClickListener(activity, dateField, 4));
                        // The amount starts at the remaining balance, so paying off what is left
                        // needs no typing.
                        amountField.setText(FormatUtils.formatAmount(rentCall.getBalance()));
                        notesField.setText(rentCall.notes);
                        // The title shows the period and the full amount due, not the balance.
                        // DialogConfirmClickListener receives every field of the form along with
                        // the rent call.
                        new AlertDialog.Builder(activity).setTitle("Paiement - " + rentCall.getPeriodLabel() + " (" + FormatUtils.formatEuro(rentCall.totalAmount) + ")").setView(view).setPositiveButton("Enregistrer", new DialogConfirmClickListener(activity, amountField, rentCall, dateField, methodSpinner, notesField)).setNegativeButton("Annuler", null).show();
                    }
                } else if (choice.equals("Modifier les montants")) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_montants, null);
                    EditText rentField = (EditText) view.findViewById(R.id.etLoyer);
                    EditText chargesField = (EditText) view.findViewById(R.id.etCharges);
                    TextView totalView = (TextView) view.findViewById(R.id.tvTotal);
                    EditText notesField = (EditText) view.findViewById(R.id.etNotes);
                    rentField.setText(FormatUtils.formatAmount(rentCall.rent));
                    chargesField.setText(FormatUtils.formatAmount(rentCall.charges));
                    notesField.setText(rentCall.notes);
                    // One watcher on both amount fields reruns the total updater after each edit.
                    // The direct run below fills the total before any edit.
                    TotalUpdateRunnable totalUpdater = new TotalUpdateRunnable(totalView, rentField, chargesField);
                    RunOnTextChangeWatcher watcher = new RunOnTextChangeWatcher(totalUpdater);
                    rentField.addTextChangedListener(watcher);
                    chargesField.addTextChangedListener(watcher);
                    totalUpdater.run();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Montants - " + rentCall.getPeriodLabel()).setView(view).setPositiveButton("Enregistrer", new QuittanceSaveListener(activity, rentField, chargesField, rentCall, notesField)).setNegativeButton("Annuler", null);
                    // Only a fully paid rent call gets this notice; otherwise the dialog opens
                    // without a message.
                    if (rentCall.isPaid()) {
                        builder.setMessage("Quittance soldée : le statut sera recalculé selon le nouveau total.");
                    }
                    builder.show();
                } else {
                    boolean cancel = choice.equals("Annuler le paiement");
                    String recipient = "";
                    // Cancelling a payment returns the call to the unpaid state: status "impaye",
                    // amount paid zero, and empty date and method. It is then saved and the list
                    // redrawn, but only when canModify allows it.
                    if (cancel) {
                        if (activity.canModify(rentCall)) {
                            rentCall.status = "impaye";
                            rentCall.paidAmount = 0.0;
                            rentCall.paymentDate = "";
                            rentCall.paymentMethod = "";
                            activity.db.updateQuittance(rentCall);
                            activity.refreshList();
                        }
                    } else if (choice.equals("Quittance PDF")) {
                        // A receipt PDF is produced only for a fully paid call. Generation errors
                        // show their message in a long toast.
                        if (!rentCall.isPaid()) {
                            Toast.makeText(activity, "Quittance possible uniquement si le loyer est totalement payé", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                File file = PdfGenerator.generateQuittance(activity, activity.db, rentCall);
                                Toast.makeText(activity, "PDF généré : " + file.getName(), Toast.LENGTH_LONG).show();
                                ShareHelper.openPdf(activity, file);
                            } catch (Exception ex) {
                                Toast.makeText(activity, "Erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (choice.equals("Envoyer la quittance par email")) {
                        if (!rentCall.isPaid()) {
                            Toast.makeText(activity, "Quittance possible uniquement si le loyer est totalement payé", Toast.LENGTH_LONG).show();
                        } else {
                            Lease lease = activity.db.findBail(rentCall.leaseId);
                            // A missing lease or tenant is not an error. The email is then empty
                            // and the greeting carries no name, giving "Bonjour ,".
                            Tenant tenant = lease == null ? null : activity.db.findLocataire(lease.tenantId);
                            try {
                                File file = PdfGenerator.generateQuittance(activity, activity.db, rentCall);
                                String email = tenant == null ? "" : tenant.email;
                                String subject = "Quittance de loyer - " + rentCall.getPeriodLabel();
                                StringBuilder builder = new StringBuilder("Bonjour ");
                                // The name is "first last" only when both parts are non-empty;
                                // otherwise getDisplayName supplies it.
                                if (tenant != null) {
                                    String firstName = tenant.firstName;
                                    if (firstName != null && !firstName.isEmpty()) {
                                        String lastName = tenant.lastName;
                                        if (lastName != null && !lastName.isEmpty()) {
                                            recipient = tenant.firstName + " " + tenant.lastName;
                                        } else {
                                            recipient = tenant.getDisplayName();
                                        }
                                    } else {
                                        recipient = tenant.getDisplayName();
                                    }
                                }
                                // A false result from sharePdfByEmail returns here, leaving
                                // sentDate untouched.
                                if (!ShareHelper.sharePdfByEmail(activity, email, subject, builder.append(recipient).append(",\n\nVeuillez trouver ci-joint votre quittance de loyer pour ").append(rentCall.getPeriodLabel()).append(".\n\nCordialement.").toString(), file)) return;
                                // Setting sentDate to today's ISO date marks the receipt as sent
                                // once the share intent has launched. If generating or sharing
                                // fails, this is skipped and the mark stays unchanged.
                                rentCall.sentDate = FormatUtils.todayIso();
                                activity.db.updateQuittance(rentCall);
                                activity.refreshList();
                            } catch (Exception ex) {
                                Toast.makeText(activity, "Erreur : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (choice.equals("Marquer comme envoyée")) {
                        // Marking as sent stamps today's ISO date without sending anything, and
                        // unlike payment changes it is not checked with canModify.
                        rentCall.sentDate = FormatUtils.todayIso();
                        activity.db.updateQuittance(rentCall);
                        activity.refreshList();
                    } else if (choice.equals("Marquer comme non envoyée")) {
                        // An empty sentDate is the unsent state.
                        rentCall.sentDate = "";
                        activity.db.updateQuittance(rentCall);
                        activity.refreshList();
                    } else if (choice.equals("Créer une relance")) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_relance, null);
                        // The receipt chooser and its label are hidden because the reminder
                        // concerns this rent call only.
                        View hiddenSpinner = view.findViewById(R.id.spQuittance);
                        hiddenSpinner.setVisibility(View.GONE);
                        View hiddenLabel = view.findViewById(R.id.tvQuittance);
                        hiddenLabel.setVisibility(View.GONE);
                        Spinner levelSpinner = (Spinner) view.findViewById(R.id.spNiveau);
                        Spinner mediumSpinner = (Spinner) view.findViewById(R.id.spMoyen);
                        EditText subjectField = (EditText) view.findViewById(R.id.etObjet);
                        EditText messageField = (EditText) view.findViewById(R.id.etMessage);
                        levelSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Rappel amical", "Relance formelle", "Mise en demeure"}));
                        mediumSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Email", "Courrier", "SMS", "Remise en main propre"}));
                        // The subject starts from the period label. ReminderConfirmListener later
                        // reads the level, medium, subject and message fields along with the rent
                        // call.
                        subjectField.setText("Loyer de " + rentCall.getPeriodLabel());
                        new AlertDialog.Builder(activity).setTitle("Nouvelle relance").setView(view).setPositiveButton("Enregistrer", new ReminderConfirmListener(activity, rentCall, levelSpinner, mediumSpinner, subjectField, messageField)).setNegativeButton("Annuler", null).show();
                    } else if (activity.canModify(rentCall)) {
                        // Any remaining label is taken as deletion and asks for confirmation only
                        // when canModify allows it. DialogClickListener with code 5 carries the
                        // rent call.
                        new AlertDialog.Builder(activity).setTitle("Supprimer ?").setPositiveButton("Supprimer", new DialogClickListener(activity, 5, rentCall)).setNegativeButton("Annuler", null).show();
                    }
                }
                return;
            }
            default:
                SettingsActivity activity = (SettingsActivity) host;
                // data holds the backup JSON and item holds the password field. The password is
                // used untrimmed, and the decrypted field is parsed as JSON before restoreBackup
                // runs.
                JSONObject object = (JSONObject) data;
                EditText text = (EditText) item;
                try {
                    activity.restoreBackup(new JSONObject(AppUtils.decryptJsonField(object, text.getText().toString())));
                } catch (Exception ex) {
                    // Any exception, whether from decryption, parsing or the restore itself, gives
                    // this same toast.
                    Toast.makeText(activity, "Mot de passe incorrect ou fichier corrompu", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }
}
