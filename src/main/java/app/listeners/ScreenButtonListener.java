/*
 * Provides one click listener class for buttons on many screens. kind selects the action, and
 * target is cast to the activity that action needs. Some kinds only forward to a method of that
 * activity. Others build a dialog whose positive button hands its inputs to a separate listener.
 * Two kinds do longer work in private helpers: generating the lease PDF and sending it for remote
 * signature on a background thread, and building the reminder dialog from unpaid receipts.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.encoding.SignatureCallback;
import app.model.Lease;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.DialogActionListener;
import app.util2.FormatUtils;
import app.util2.LeaseContractPdf;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import app.util2.SignatureUploader;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.CompteCautionActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.LoyersPremiumActivity;
import com.elrara.bailliko.PrestatairesActivity;
import com.elrara.bailliko.R;
import com.elrara.bailliko.RelancesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Boutons de plusieurs écrans, selon {@code kind} (target : l'écran) :
 * 1 accès examinateur (Abonnement) ; 2 date de fin (BailEdit) ; 3 relevé PDF (CompteCaution) ;
 * 4 envoi pour signature à distance (ContratBail) ; 6 PDF (Inventaire) ; 8 nouveau locataire
 * (Locataires) ; 9 mois suivant (LoyersPremium) ; 10 nouveau prestataire (Prestataires) ;
 * 11 nouvelle relance (Relances) ; 12 mois précédent (LoyersPremium).
 */
public final class ScreenButtonListener implements View.OnClickListener {
    /**
     * Must match target's class. Each case casts target, so a wrong pairing throws
     * ClassCastException on the first click.
     */
    public final int kind;
    public final Object target;

    public ScreenButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                AbonnementActivity a = (AbonnementActivity) target;
                EditText code = new EditText(a);
                code.setHint("Code examinateur");
                code.setPadding(48, 24, 48, 24);
                // Nothing is checked here; the typed code is read only by the handler of the
                // Valider button, and Annuler closes the dialog.
                new AlertDialog.Builder(a).setTitle("Accès examinateur").setView(code)
                        .setPositiveButton("Valider", new DialogActionHandler(a, code, 0))
                        .setNegativeButton("Annuler", null).show();
                return;
            }
            case 2: {
                BailEditActivity a = (BailEditActivity) target;
                // The picker starts from the end date field converted to ISO form, and
                // ActivityCallbacks receives the chosen date for that activity.
                FormatUtils.showDatePicker(a, app.text.TextFormats.isoDate(a.endDateField), new ActivityCallbacks(a));
                return;
            }
            case 3: {
                CompteCautionActivity a = (CompteCautionActivity) target;
                try {
                    // The statement covers the year currently selected on the screen. An exception
                    // from generating or opening the PDF is shown as a toast instead of crashing.
                    File pdf = PdfGenerator.generateDepositStatement(a, a.db, a.selectedYear);
                    Toast.makeText(a, "PDF généré : " + pdf.getName(), Toast.LENGTH_LONG).show();
                    ShareHelper.openPdf(a, pdf);
                } catch (Exception e) {
                    Toast.makeText(a, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 4:
                sendForSignature((ContratBailActivity) target);
                return;
            case 6:
                ((InventaireActivity) target).exportPdf(false);
                return;
            case 8:
                ((LocatairesActivity) target).showTenantDialog(null);
                return;
            case 9:
                ((LoyersPremiumActivity) target).shiftMonth(1);
                return;
            case 10: {
                PrestatairesActivity a = (PrestatairesActivity) target;
                EditText nom = new EditText(a);
                nom.setHint("Nom du prestataire");
                nom.setPadding(48, 24, 48, 24);
                new AlertDialog.Builder(a).setTitle("Nouveau prestataire").setView(nom)
                        .setPositiveButton("Enregistrer", new DialogActionListener(a, nom, 6))
                        .setNegativeButton("Annuler", null).show();
                return;
            }
            case 12:
                ((LoyersPremiumActivity) target).shiftMonth(-1);
                return;
            // Kind 11 and any unlisted kind, such as 5 or 7, end here and cast target to
            // RelancesActivity.
            default:
                newRelance((RelancesActivity) target);
        }
    }

    /** Génère le contrat, puis l'envoie au service de signature ; le locataire reçoit un lien. */
    private static void sendForSignature(ContratBailActivity a) {
        // Runs before the tenant check, so the current input is saved even when the method returns
        // early.
        a.saveContractType();
        // Without a tenant there is no name or e-mail for the signature request, so nothing is
        // generated.
        if (a.tenant == null) {
            Toast.makeText(a, "Aucun locataire rattaché", Toast.LENGTH_SHORT).show();
            return;
        }
        File pdf;
        try {
            pdf = LeaseContractPdf.generateLeasePdf(a, a.db, a.bail.id, false);
        } catch (Exception e) {
            Toast.makeText(a, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Not cancelable, so the user cannot dismiss it while the upload runs;
        // SignatureCallback.fail dismisses it on error.
        AlertDialog wait = new AlertDialog.Builder(a).setMessage("Envoi du contrat…").setCancelable(false).create();
        // The upload runs on a new thread, so onClick returns at once while the dialog stays
        // shown.
        wait.show();
        // The landlord's name is kept in contractData.tenantName, the property address in
        // contractData.electricity and the signing date in contractData.exitNote.
        new Thread(new SignatureUploader(a.tenant.getDisplayName(), a.contractData.tenantName,
                a.contractData.electricity, a.contractData.exitNote, a.tenant.email, pdf,
                new SignatureCallback(a, wait, a.tenant.email))).start();
    }

    /** Relance d'un loyer impayé : quittance, niveau, moyen, objet et message. */
    private static void newRelance(RelancesActivity a) {
        ArrayList<RentCall> unpaid = a.db.listUnpaidQuittances();
        // Without unpaid receipts there is nothing to remind about, so no dialog opens.
        if (unpaid.isEmpty()) {
            Toast.makeText(a, "Aucun loyer impayé", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        // Labels are added in the same order as unpaid, so a spinner position matches the list
        // index of its receipt.
        for (RentCall q : unpaid) {
            Lease bail = a.db.findBail(q.leaseId);
            // A missing lease or tenant shows "?" instead of a name rather than skipping the
            // receipt.
            Tenant t = bail == null ? null : a.db.findLocataire(bail.tenantId);
            labels.add((t == null ? "?" : t.getDisplayName()) + " – " + q.getPeriodLabel()
                    + " – " + FormatUtils.formatEuro(q.getBalance()));
        }
        // Inflated with a null parent because the view becomes the dialog's content.
        View view = LayoutInflater.from(a).inflate(R.layout.dialog_relance, null);
        Spinner spQuittance = (Spinner) view.findViewById(R.id.spQuittance);
        Spinner spNiveau = (Spinner) view.findViewById(R.id.spNiveau);
        Spinner spMoyen = (Spinner) view.findViewById(R.id.spMoyen);
        spQuittance.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_dropdown_item, labels));
        spNiveau.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Rappel amical", "Relance formelle", "Mise en demeure"}));
        spMoyen.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Email", "Courrier", "SMS", "Remise en main propre"}));
        // The save listener gets the receipt list, the three spinners and both text fields, and
        // reads them only when Enregistrer is pressed.
        new AlertDialog.Builder(a).setTitle("Nouvelle relance").setView(view)
                .setPositiveButton("Enregistrer", new RelanceSaveListener(a, unpaid, spQuittance, spNiveau, spMoyen,
                        (EditText) view.findViewById(R.id.etObjet), (EditText) view.findViewById(R.id.etMessage)))
                .setNegativeButton("Annuler", null).show();
    }
}
