package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Met à jour le champ du contrat de bail qui correspond au type
 * de cet écouteur lorsque la valeur saisie change.
 */
public final class ContractFieldListener
        implements ContratBailActivity.TextCallback, ContratBailActivity.BooleanCallback, ContratBailActivity.StringCallback {

    public final int kind;
    public final ContratBailActivity activity;

    public ContractFieldListener(ContratBailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 10 writes the signature date; every other kind writes the signature note.
     */
    @Override public void onValueSelected(String value) {
        switch (kind) {
            case 10: activity.contractData.signatureDate = value; break;
            default: activity.contractData.signatureNote = value; break;
        }
    }

    /**
     * Kinds 3 and 7 are parsed as amounts, while 5, 9 and any unlisted kind fall through to notes.
     * These numbers must match the ones used when the listeners are created.
     */
    @Override public void onTextChanged2(String text) {
        switch (kind) {
            case 0: activity.contractData.landlordName = text; break;
            case 1: activity.contractData.landlordAddress = text; break;
            case 2: activity.contractData.landlordPhone = text; break;
            case 3: activity.contractData.depositAmount = ContratBailActivity.parseAmount(text); break;
            case 4: activity.contractData.tenantName = text; break;
            case 6: activity.contractData.propertyAddress = text; break;
            case 7: activity.contractData.rentAmount = ContratBailActivity.parseAmount(text); break;
            case 8: activity.contractData.startDate = text; break;
            default: activity.contractData.notes = text; break;
            }
    }

    /**
     * Ignores kind and stores the French word "Oui" or "Non".
     */
    @Override public void onToggled(boolean checked) {
        activity.contractData.furnished = checked ? "Oui" : "Non";
    }
}
