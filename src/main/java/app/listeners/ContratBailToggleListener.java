package app.listeners;

import android.widget.CompoundButton;

import com.elrara.bailliko.ContratBailActivity;

/**
 * Écouteur de bascule du contrat de bail : quand la bascule est cochée, la valeur mémorisée
 * ({@code value}) est transmise à {@link ContratBailActivity.StringCallback#onValueSelected(String)}.
 */
public final class ContratBailToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Only the checked transition is forwarded; unchecking sends nothing, so the receiver never
     * hears that a value was deselected.
     */
    public final ContratBailActivity.StringCallback callback;
    public final String value;

    public ContratBailToggleListener(ContratBailActivity.StringCallback callback, String value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button going from checked to unchecked is ignored here.
        if (isChecked) {
            callback.onValueSelected(value);
        }
    }
}
