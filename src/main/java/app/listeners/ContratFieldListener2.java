package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * One instance per contract form step. The step decides which field of contractData receives the
 * value.
 */
public final class ContratFieldListener2 implements ContratBailActivity.StringCallback, ContratBailActivity.TextCallback {
    public final ContratBailActivity activity;

    public final int step;

    public ContratFieldListener2(ContratBailActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void onValueSelected(String value) {
        // Choice steps are 0, 2 and 9. Any other step writes choiceOther.
        switch (step) {
            case 0:
                this.activity.contractData.choiceStep0 = value;
                return;
            case 2:
                this.activity.contractData.choiceStep2 = value;
                return;
            case 9:
                this.activity.contractData.choiceStep9 = value;
                return;
            default:
                this.activity.contractData.choiceOther = value;
        }
    }

    @Override
    public void onTextChanged2(String text) {
        // Steps 1, 3 and 4 are amounts parsed by parseAmount, and steps 5 to 8 keep the raw text.
        // Any other step writes textOther.
        switch (step) {
            case 1:
                activity.contractData.amountStep1 = ContratBailActivity.parseAmount(text);
                return;
            case 3:
                activity.contractData.amountStep3 = ContratBailActivity.parseAmount(text);
                return;
            case 4:
                activity.contractData.amountStep4 = ContratBailActivity.parseAmount(text);
                return;
            case 5:
                activity.contractData.textStep5 = text;
                return;
            case 6:
                activity.contractData.textStep6 = text;
                return;
            case 7:
                activity.contractData.textStep7 = text;
                return;
            case 8:
                activity.contractData.textStep8 = text;
                return;
            default:
                activity.contractData.textOther = text;
        }
    }
}
