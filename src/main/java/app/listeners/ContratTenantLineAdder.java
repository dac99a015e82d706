package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

import app.model.Tenant;

import java.util.ArrayList;

/** Ajoute au contrat un locataire pris dans le registre : une ligne "Nom - Tél : x - Email : y". */
public final class ContratTenantLineAdder implements ContratBailActivity.StringCallback {
    public final ContratBailActivity activity;
    public final String[] options;
    public final ArrayList<Tenant> tenants;

    public ContratTenantLineAdder(ContratBailActivity activity, String[] options, ArrayList<Tenant> tenants) {
        this.activity = activity;
        this.options = options;
        this.tenants = tenants;
    }

    @Override
    public void onValueSelected(String value) {
        // The first option is the prompt; the spinner reports it again on every redraw of the step.
        if (value.equals(options[0])) return;
        for (Tenant t : tenants) {
            if (!t.getDisplayName().equals(value)) continue;
            StringBuilder line = new StringBuilder(t.getDisplayName());
            if (!t.phone.isEmpty()) line.append(" - Tél : ").append(t.phone);
            if (!t.email.isEmpty()) line.append(" - Email : ").append(t.email);
            String current = activity.contractData.water;
            activity.contractData.water = current.isEmpty() ? line.toString() : current + "\n" + line;
            break;
        }
        activity.saveContractType();
        activity.showStep(activity.currentStep);
    }
}
