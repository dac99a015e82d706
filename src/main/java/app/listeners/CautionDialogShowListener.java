package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrara.bailliko.SettingsActivity;

/**
 * OnShowListener that attaches button-click handlers to the alert dialog
 * once it is shown, so that a click does not dismiss the dialog automatically.
 *
 * • BUTTON_POSITIVE → {@link PinDialogClickListener}
 * • BUTTON_NEUTRAL  → {@link ActivityActionClickListener} mode 2, only when {@code withExtraButton} is set
 */
public final class CautionDialogShowListener implements DialogInterface.OnShowListener {

    public final SettingsActivity settings;
    public final AlertDialog      dialog;
    public final EditText         amountField;
    public final boolean          withExtraButton;

    /**
     * Create a dialog “show” listener bound to a particular AlertDialog instance.
     *
     * @param dialog     the AlertDialog instance that this listener will attach
     *                   the button handlers to
     * @param amountField the EditText of the dialog
     * @param settings   the hosting SettingsActivity
     * @param withExtraButton whether to attach a handler to the
     *                   BUTTON_NEUTRAL button
     */
    public CautionDialogShowListener(AlertDialog dialog, EditText amountField,
                                     SettingsActivity settings, boolean withExtraButton) {
        this.settings        = settings;
        this.dialog          = dialog;
        this.amountField     = amountField;
        this.withExtraButton = withExtraButton;
    }

    /**
     * Handlers are attached here because the dialog buttons exist only once it is shown. A
     * listener set on the button replaces the default one that dismisses the dialog, so closing is
     * left to these handlers.
     */
    @Override
    public void onShow(DialogInterface di) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new PinDialogClickListener(
                        dialog, amountField, settings, withExtraButton));

        // The neutral button is looked up only with the flag set, so the flag must be set only on
        // dialogs built with a neutral button.
        if (withExtraButton) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(new ActivityActionClickListener(
                            settings, amountField, dialog, 2));
        }
    }
}
