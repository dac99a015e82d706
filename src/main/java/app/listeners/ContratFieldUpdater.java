/*
 * Copies one contract form value into the activity's contractData, with the target field fixed by
 * the mode given at construction. Text and selection callbacks use separate mode tables, so the
 * same mode writes different fields depending on which callback fires.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

// Reporte la saisie d'un champ dans les données du contrat ; le mode désigne le champ.
public final class ContratFieldUpdater implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback { public final int mode; public final ContratBailActivity activity;
        public ContratFieldUpdater(ContratBailActivity activity, int mode) { this.mode = mode; this.activity = activity; }
        @Override
        public void onValueSelected(String v) {
            // Only modes 3 and 4 have their own selection field; every other mode, including 0,
            // writes the heating mode.
            switch(mode){case 3: activity.contractData.tacitRenewal=v;break; case 4: activity.contractData.chargesMode=v;break; default:activity.contractData.heatingMode=v;}}
        @Override
        public void onTextChanged2(String v){
            // Modes 10 and 2 go through parseAmount into numeric fields, mode 8 keeps lease
            // duration as raw text, and unlisted modes such as 3, 4 and 9 write heating.
            switch(mode){case 10: activity.contractData.baseRent=ContratBailActivity.parseAmount(v); break; case 7: activity.contractData.condition=v; break; case 5: activity.contractData.kitchenInfo=v; break;
                case 1: activity.contractData.chargesDetail=v; break; case 6: activity.contractData.repairNote=v; break; case 0: activity.contractData.guarantorAddress=v; break;
                case 8: activity.contractData.leaseDuration=v; break; case 2: activity.contractData.surchargeRate=ContratBailActivity.parseAmount(v); break; default: activity.contractData.heating=v; break;}}
    }
