/*
 * Routes contract text edits to a contractData field picked by mode, and sends every selection to
 * a single field.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Reporte la valeur saisie dans le champ du contrat de bail correspondant
 * à {@code mode}.
 */
public final class ContratTextSetter implements ContratBailActivity.TextCallback, ContratBailActivity.StringCallback {
    public final int mode;
    public final ContratBailActivity activity;

    public ContratTextSetter(ContratBailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onValueSelected(String val) {
        // Mode is not consulted here, so every instance writes the same field.
        activity.contractData.fiscalFlag = val;
    }

    @Override
    public void onTextChanged2(String s) {
        switch (mode) {
            // Another listener in this package appends tenant lines to this same water field, so
            // text typed here and tenant lines share it.
            case 0: activity.contractData.water = s; break; // mode=0
            case 1: activity.contractData.city = s; break; // mode=1
            case 3: activity.contractData.iban = s; break; // mode=3
            case 4: activity.contractData.inventory = s; break; // mode=4
            // Mode 5 is parsed into a number; modes 0–10 apart from 2 and 5 keep the raw text.
            case 5: activity.contractData.monthlyCharges = ContratBailActivity.parseAmount(s); break; // mode=5
            case 6: activity.contractData.cadastral = s; break; // mode=6
            case 7: activity.contractData.bathroomInfo = s; break; // mode=7
            case 8: activity.contractData.exitNote = s; break; // mode=8
            case 9: activity.contractData.renewal = s; break; // mode=9
            case 10: activity.contractData.waterMode = s; break; // mode=10
            // Mode 2, negative modes and modes above 10 end here. The parsed amount is cast to
            // int, which drops the fraction toward zero, so a parsed 3.7 is stored as 3.
            default: activity.contractData.floorNumber = (int) ContratBailActivity.parseAmount(s); break;
        }
    }
}
