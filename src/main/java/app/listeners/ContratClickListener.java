/*
 * Runs the contract screen's action buttons, and the mode fixed at construction picks the action.
 * Mode 0 goes back one step. Mode 1 opens the landlord signature screen on the lease's signature
 * file. Every other mode asks for confirmation before deleting the contract.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.elrara.bailliko.ContratBailActivity;

import app.util2.SignatureStorage;

/** Listener factorisé : onClick des boutons d'action de l'écran contrat (mode 0..2). */
public final class ContratClickListener implements View.OnClickListener {

    public final int mode;
    public final ContratBailActivity activity;

    public ContratClickListener(ContratBailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                    // Précédent
                    if (activity.currentStep > 0) {
                        activity.saveContractType();
                        activity.showStep(activity.currentStep - 1);
                    }
                    break;
                }
            case 1:
                // Ouvre l'écran de signature du bailleur.
                activity.openSignatureScreen(SignatureStorage.getLeaseSignatureFile(activity, activity.bail.id),"Signature du bailleur");
                break;
            default: {
                    // Only the positive button acts, through DialogActionListener2 with code 1;
                    // "Annuler" passes no listener, so it just closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle("Supprimer ce contrat ?")
                            .setMessage("La fiche contrat, son paraphe et sa signature bailleur seront supprimés. "
                                    + "Le bail, les autres signatures et les PDF déjà générés sont conservés.")
                            .setPositiveButton("Supprimer", new DialogActionListener2(1, activity))
                            .setNegativeButton("Annuler", null)
                            .show();
                }
        }
    }
}
