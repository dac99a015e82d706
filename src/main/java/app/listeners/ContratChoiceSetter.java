package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Met à jour le champ du contrat de bail qui correspond au type
 * de cet écouteur lorsque la valeur saisie change.
 */
public final class ContratChoiceSetter
        implements ContratBailActivity.TextCallback, ContratBailActivity.BooleanCallback, ContratBailActivity.StringCallback {

    public final int kind;
    public final ContratBailActivity activity;

    public ContratChoiceSetter(ContratBailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 10 writes the housing type; every other kind writes the heating mode.
     */
    @Override public void onValueSelected(String value) {
        switch (kind) {
            case 10: activity.contractData.ownership = value; break;
            default: activity.contractData.meterType = value; break;
        }
    }

    /**
     * Kinds 3 and 7 are parsed as amounts, while 5, 9 and any unlisted kind fall through to comment.
     * These numbers must match the ones used when the listeners are created.
     */
    @Override public void onTextChanged2(String text) {
        switch (kind) {
            case 0: activity.contractData.landlordCompany = text; break;
            case 1: activity.contractData.zipCode = text; break;
            case 2: activity.contractData.paymentFrequency = text; break;
            case 3: activity.contractData.feeAmount = ContratBailActivity.parseAmount(text); break;
            case 4: activity.contractData.contactInfo = text; break;
            case 6: activity.contractData.toiletInfo = text; break;
            case 7: activity.contractData.insuranceAmount = ContratBailActivity.parseAmount(text); break;
            case 8: activity.contractData.renewal = text; break;
            default: activity.contractData.comment = text; break;
            }
    }

    /**
     * Ignores kind and stores the French word "Oui" or "Non".
     */
    @Override public void onToggled(boolean checked) {
        activity.contractData.furnishedFlag = checked ? "Oui" : "Non";
    }
}
