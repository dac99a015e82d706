/*
 * Writes one field of the activity's contractData for a step number fixed at construction, and one
 * instance can serve as both the choice callback and the text callback. The two switches map the
 * same step to different fields: step 2 as a choice writes paymentStatus, but as text it falls to
 * the default and writes electricity. Any step missing from a switch lands in that switch's
 * default field, buildingType for choices or electricity for text.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

public final class ContratEntrySetter implements ContratBailActivity.StringCallback, ContratBailActivity.TextCallback {
    public final ContratBailActivity activity;

    /**
     * Must match the number the contract screen assigns when it creates the listener, since
     * nothing here checks it.
     */
    public final int step;

    public ContratEntrySetter(ContratBailActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void onValueSelected(String value) {
        // Choice steps are 0, 2 and 9. Any other step writes the ownership regime.
        switch (step) {
            case 0:
                this.activity.contractData.hasGuarantor = value;
                return;
            case 2:
                this.activity.contractData.paymentStatus = value;
                return;
            case 9:
                this.activity.contractData.leaseDuration = value;
                return;
            default:
                this.activity.contractData.buildingType = value;
        }
    }

    @Override
    public void onTextChanged2(String text) {
        // Steps 1, 3 and 4 are amounts parsed by parseAmount, and steps 5 to 8 keep the raw text.
        // Any other step writes the housing address.
        switch (step) {
            case 1:
                // Amount fields keep the value returned by parseAmount, not the text as typed.
                activity.contractData.indexValue = ContratBailActivity.parseAmount(text);
                return;
            case 3:
                activity.contractData.garageRent = ContratBailActivity.parseAmount(text);
                return;
            case 4:
                activity.contractData.surfaceArea = ContratBailActivity.parseAmount(text);
                return;
            case 5:
                activity.contractData.phone = text;
                return;
            case 6:
                activity.contractData.subletFlag = text;
                return;
            case 7:
                activity.contractData.building = text;
                return;
            case 8:
                activity.contractData.annex = text;
                return;
            default:
                activity.contractData.electricity = text;
        }
    }
}
