package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Writes one contract field, chosen by fieldId, into host.contractData. For text, ids 0–6 and 8
 * have their own field, and any other id (including 7) writes the heating detail. For selections,
 * 7 sets the DPE class and every other id sets the construction period.
 */
public final class ContratInputSetter implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback {
    public final int fieldId;
    public final ContratBailActivity host;

    public ContratInputSetter(ContratBailActivity host, int fieldId) {
        this.fieldId = fieldId;
        this.host = host;
    }

    @Override
    public void onTextChanged2(String newText) {
        ContratBailActivity host = this.host;
        switch (fieldId) {
            case 0:
                host.contractData.address = newText;
                break;
            case 1:
                host.contractData.bankName = newText;
                break;
            case 2:
                host.contractData.paymentMethod = newText;
                break;
            case 3:
                // Amount is the only field that is parsed rather than stored as text.
                host.contractData.adjustedRent = ContratBailActivity.parseAmount(newText);
                break;
            case 4:
                host.contractData.chargesNote = newText;
                break;
            case 5:
                host.contractData.email = newText;
                break;
            case 6:
                host.contractData.roomInfo = newText;
                break;
            case 8:
                host.contractData.door = newText;
                break;
            default:
                host.contractData.sharedInfo = newText;
        }
    }

    @Override
    public void onValueSelected(String selected) {
        ContratBailActivity host = this.host;
        switch (fieldId) {
            case 7:
                host.contractData.energyClass = selected;
                break;
            default:
                host.contractData.ownershipSince = selected;
        }
    }
}
