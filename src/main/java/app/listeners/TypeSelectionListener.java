/*
 * Both modes finish by saving through saveContractType and redrawing activity.currentStep, so
 * changes to contractData show on screen at once. The single exception is choosing the first label
 * in Bailleur mode, which returns without saving or redrawing.
 */
package app.listeners;

import app.model.Bailleur;
import app.model.LeaseDetails;
import com.elrara.bailliko.ContratBailActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills landlord fields of the contract from the chosen Bailleur (or, built without entries, sets
 * the lease type), then saves and redraws the current step.
 */
public final class TypeSelectionListener implements ContratBailActivity.StringCallback {
    public final ContratBailActivity activity;
    public final ArrayList entries;
    public final String[] typeNames;

    public TypeSelectionListener(ContratBailActivity activity, String[] typeNames, ArrayList entries) {
        this.activity = activity;
        this.typeNames = typeNames;
        this.entries = entries;
    }

    /** Lease-type radio of step 0: typeNames are the labels of "vide", "meuble", "mobilite". */
    public TypeSelectionListener(ContratBailActivity activity, String[] typeNames) {
        this(activity, typeNames, null);
    }

    @Override
    public final void onValueSelected(String str) {
        int i = ContratBailActivity.FIRST_STEP;
        ContratBailActivity activity = this.activity;
        if (this.entries == null) {
            String[] types = {"vide", "meuble", "mobilite"};
            // Label k maps to types[k], so this mode expects no more than three labels. A value
            // matching no label leaves leaseType unchanged but still saves and redraws.
            for (int k = 0; k < typeNames.length; k++) if (typeNames[k].equals(str)) activity.contractData.leaseType = types[k];
            activity.saveContractType();
            activity.showStep(activity.currentStep);
            return;
        }
        // Choosing typeNames[0] returns at once, without touching contractData, saving or
        // redrawing.
        if (str.equals(this.typeNames[0])) {
            return;
        }
        Iterator it = this.entries.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Bailleur bailleur = (Bailleur) it.next();
            // The first Bailleur whose name equals the choice is used. If none matches, nothing is
            // copied, but the contract is still saved and redrawn.
            if (bailleur.name.equals(str)) {
                activity.contractData.tenantName = bailleur.name;
                activity.contractData.address = bailleur.address;
                activity.contractData.guarantorAddress = bailleur.email;
                activity.contractData.city = bailleur.phone;
                String lowerCase = activity.contractData.tenantName.toLowerCase();
                // This is a substring test on the lower-cased name. For example, "SARL Example"
                // contains "sarl" and is set to "Personne morale", and "sas " must be followed by
                // a space to match. Names that do not match leave landlordType and landlordCompany
                // unchanged.
                if (lowerCase.contains("sci") || lowerCase.contains("sarl") || lowerCase.contains("eurl") || lowerCase.contains("sas ")) {
                    LeaseDetails leaseDetails = activity.contractData;
                    leaseDetails.landlordType = "Personne morale";
                    leaseDetails.landlordCompany = bailleur.name;
                }
                break;
            }
        }
        activity.saveContractType();
        activity.showStep(activity.currentStep);
    }
}
