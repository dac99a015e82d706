package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Writes one contract field, chosen by fieldId, into host.contract. For text, ids 0–6 and 8 have
 * their own field, and any other id (including 7) writes remarks. For selections, 7 sets leaseType
 * and every other id sets chargesMode.
 */
public final class ContratBailFieldSetter implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback {
    public final int fieldId;
    public final ContratBailActivity host;

    public ContratBailFieldSetter(ContratBailActivity host, int fieldId) {
        this.fieldId = fieldId;
        this.host = host;
    }

    @Override
    public void onTextChanged2(String newText) {
        ContratBailActivity host = this.host;
        switch (fieldId) {
            case 0:
                host.contract.description = newText;
                break;
            case 1:
                host.contract.equipments = newText;
                break;
            case 2:
                host.contract.annexes = newText;
                break;
            case 3:
                // Amount is the only field that is parsed rather than stored as text.
                host.contract.amount = ContratBailActivity.parseAmount(newText);
                break;
            case 4:
                host.contract.clauses = newText;
                break;
            case 5:
                host.contract.works = newText;
                break;
            case 6:
                host.contract.paymentTerms = newText;
                break;
            case 8:
                host.contract.usage = newText;
                break;
            default:
                host.contract.remarks = newText;
        }
    }

    @Override
    public void onValueSelected(String selected) {
        ContratBailActivity host = this.host;
        switch (fieldId) {
            case 7:
                host.contract.leaseType = selected;
                break;
            default:
                host.contract.chargesMode = selected;
        }
    }
}
