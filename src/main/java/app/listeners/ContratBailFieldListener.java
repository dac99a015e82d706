package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

// Reporte la saisie d'un champ dans les données du contrat ; le mode désigne le champ.
public final class ContratBailFieldListener implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback { public final int mode; public final ContratBailActivity activity;
        public ContratBailFieldListener(ContratBailActivity activity, int mode) { this.mode = mode; this.activity = activity; }
        @Override
        public void onValueSelected(String v) {
            switch(mode){case 3: activity.contractData.phone=v;break; case 4: activity.contractData.email=v;break; default:activity.contractData.title=v;}}
        @Override
        public void onTextChanged2(String v){
            switch(mode){case 10: activity.contractData.charges=ContratBailActivity.parseAmount(v); break; case 7: activity.contractData.endDate=v; break; case 5: activity.contractData.deposit=v; break;
                case 1: activity.contractData.tenantAddress=v; break; case 6: activity.contractData.startDate=v; break; case 0: activity.contractData.tenantName=v; break;
                case 8: activity.contractData.irlIndex=v; break; case 2: activity.contractData.rent=ContratBailActivity.parseAmount(v); break; default: activity.contractData.notes=v; break;}}
    }
