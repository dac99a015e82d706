/*
 * Keeps a contract checklist in step with a checkbox by passing a list and this item's label to
 * ContratBailActivity.toggleItem. It stores the result back into the same list.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Keeps a contract checklist in step with a checkbox.
 */
public final class ContratItemToggle implements ContratBailActivity.BooleanCallback {
    /**
     * Mode 0 targets parkingInfo; any other mode targets notes.
     */
    public final int mode;

    public final ContratBailActivity activity;

    public final String value;

    public ContratItemToggle(ContratBailActivity activity, String value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    /**
     * The checked flag is not read, so the result depends only on the current list text and value.
     */
    @Override
public void onToggled(boolean checked) {
        switch (mode) {
            case 0:
                this.activity.contractData.parkingInfo = ContratBailActivity.toggleItem(this.activity.contractData.parkingInfo, this.value);
                break;
            default:
                this.activity.contractData.notes = ContratBailActivity.toggleItem(this.activity.contractData.notes, this.value);
                break;
        }
    }
}
