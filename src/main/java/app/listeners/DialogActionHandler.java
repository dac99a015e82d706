/*
 * Routes a dialog click to one of four activities, chosen by the mode fixed at construction, and
 * casts the shared owner and data to the types that mode expects. Within a mode, the which index
 * picks the action. For landlords and inspections it maps to details, PDF generation, e-mail
 * sharing or a nested delete confirmation that DialogActionListener carries out. PDF and mail
 * errors are caught and only shown in a toast. A non-null owner or data object of the wrong type
 * for the mode fails its cast with a ClassCastException when the click arrives.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.model.Bailleur;
import app.model.EtatLieux;
import app.model.UtilityBill;
import app.util2.DialogActionListener;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.BailleursActivity;
import com.elrara.bailliko.CompteursActivity;
import com.elrara.bailliko.EdlListActivity;

import java.io.File;

/**
 * Listener de dialogue, une activité par mode :
 *
 * - mode=0 : AbonnementActivity — saisie du code examinateur (toujours refusé)
 * - mode=1 : BailleursActivity — détails / PDF revenus / partage / PDF 2044 / partage 2044 / suppression
 * - mode=2 : CompteursActivity — suppression du relevé
 * - autre  : EdlListActivity — ouvrir / PDF / suppression
 */
public final class DialogActionHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0, 1 or 2 takes the inspection-list
     * branch.
     */
    public final int mode;
    /**
     * Cast to the concrete activity of the chosen mode, so it must be an instance of that
     * activity.
     */
    public final BaseActivity owner;
    // 0 → EditText (saisie) ; 1 → Bailleur ; 2 → UtilityBill ; autre → EtatLieux
    public final Object data;

    /**
     * Nothing is checked here; a mismatch between mode, owner and data only shows up through the
     * casts in onClick.
     */
    public DialogActionHandler(BaseActivity owner, Object data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (mode) {
            case 0: { // AbonnementActivity
                AbonnementActivity act = (AbonnementActivity) owner;
                EditText input = (EditText) data;
                // The typed text is read and discarded; whatever was entered, the toast below
                // reports the code as invalid.
                input.getText().toString();
                Toast.makeText(act, "Code examinateur invalide", Toast.LENGTH_LONG).show();
                return;
            }
            case 1: { // BailleursActivity
                BailleursActivity act = (BailleursActivity) owner;
                Bailleur b = (Bailleur) data;
                // w is the chosen item index: 0 shows details, 1 opens the revenue PDF, 2 e-mails
                // it, 3 opens the 2044 PDF, 4 e-mails that, and any other index asks for deletion.
                if (w == 0) {
                    act.showLandlordDialog(b);
                } else if (w == 1) {
                    try {
                        // The PDF covers the year currently selected in the activity; a failure
                        // while generating or opening lands in the catch and is only reported by
                        // toast.
                        File f = PdfGenerator.generateRevenueStatement(act, act.database, b.id, act.selectedYear());
                        Toast.makeText(act, "PDF généré : " + f.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(act, f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (w == 2) {
                    try {
                        // The file is generated again within this click, so the attachment
                        // reflects the selected year at the moment of sending.
                        File f = PdfGenerator.generateRevenueStatement(act, act.database, b.id, act.selectedYear());
                        // The landlord's stored e-mail address becomes the recipient, and the
                        // selected year appears in both the subject and the body.
                        ShareHelper.sharePdfByEmail(act, b.email, "Relevé de revenus fonciers " + act.selectedYear(),
                                "Bonjour,\n\nVeuillez trouver ci-joint votre relevé de revenus fonciers pour l'année "
                                + act.selectedYear() + ".\n\nCordialement.", f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (w == 3) {
                    try {
                        File f = PdfGenerator.generateFiscal2044(act, act.database, b.id, act.selectedYear());
                        Toast.makeText(act, "PDF généré : " + f.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(act, f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (w == 4) {
                    try {
                        File f = PdfGenerator.generateFiscal2044(act, act.database, b.id, act.selectedYear());
                        ShareHelper.sharePdfByEmail(act, b.email, "Récapitulatif fiscal 2044 " + act.selectedYear(),
                                "Bonjour,\n\nVeuillez trouver ci-joint votre récapitulatif fiscal 2044 pour l'année "
                                + act.selectedYear() + " (selon vos quotes-parts).\n\nCordialement.", f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Nothing is deleted here: a second confirmation hands the landlord to
                    // DialogActionListener with code 2, and Annuler just closes the dialog.
                    new AlertDialog.Builder(act)
                        .setTitle("Supprimer ?")
                        .setPositiveButton("Supprimer", new DialogActionListener(act, b, 2))
                        .setNegativeButton("Annuler", null)
                        .show();
                }
                return;
            }
            case 2: { // CompteursActivity
                CompteursActivity act = (CompteursActivity) owner;
                UtilityBill r = (UtilityBill) data;
                // The reading is deleted by its id, then the list is reloaded from the database so
                // the removed row disappears from the screen.
                act.dbHelper.getWritableDatabase().delete("compteurs", "id=?", new String[]{String.valueOf(r.id)});
                act.loadReleves();
                return;
            }
            default: { // EdlListActivity
                EdlListActivity act = (EdlListActivity) owner;
                EtatLieux e = (EtatLieux) data;
                // Indexes: 0 opens the inspection, 1 builds and opens its PDF, and any other index
                // asks for deletion.
                if (w == 0) {
                    act.openEdl(e);
                } else if (w == 1) {
                    try {
                        // Unlike the landlord PDFs, this one is built from the inspection object
                        // itself rather than from an id and a year.
                        File f = PdfGenerator.generateEtatLieuxPdf(act, act.db, e);
                        Toast.makeText(act, "PDF généré : " + f.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(act, f);
                    } catch (Exception ex) {
                        Toast.makeText(act, "Erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Deletion is carried out by DialogActionListener with code 4, and only after
                    // this second confirmation.
                    new AlertDialog.Builder(act)
                        .setTitle("Supprimer ?")
                        .setPositiveButton("Supprimer", new DialogActionListener(act, e, 4))
                        .setNegativeButton("Annuler", null)
                        .show();
                }
                return;
            }
        }
    }
}
