package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Reporte la valeur saisie dans le champ du contrat de bail correspondant
 * à {@code mode}.
 */
public final class ContratFieldSetter implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback {
    public final int mode;
    public final ContratBailActivity activity;

    public ContratFieldSetter(ContratBailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onValueSelected(String val) {
        activity.contractData.leaseType = val;
    }

    @Override
    public void onTextChanged2(String s) {
        switch (mode) {
            case 0: activity.contractData.landlordName = s; break; // mode=0
            case 1: activity.contractData.tenantName = s; break; // mode=1
            case 3: activity.contractData.propertyAddress = s; break; // mode=3
            case 4: activity.contractData.guarantorName = s; break; // mode=4
            case 5: activity.contractData.rentAmount = ContratBailActivity.parseAmount(s); break; // mode=5
            case 6: activity.contractData.chargesAmount = s; break; // mode=6
            case 7: activity.contractData.depositAmount = s; break; // mode=7
            case 8: activity.contractData.notes = s; break; // mode=8
            case 9: activity.contractData.legalRegime = s; break; // mode=9
            case 10: activity.contractData.floorNumber = s; break; // mode=10
            default: activity.contractData.guarantorCount = (int) ContratBailActivity.parseAmount(s); break;
        }
    }
}
