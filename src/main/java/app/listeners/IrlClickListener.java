package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.FormatUtils;

import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.R;

/**
 * Handles the IRL screen's buttons. Mode 0 recomputes the displayed result, and any other mode
 * opens a dialog to add an index value. The dialog is inflated from dialog_irl_add, the year field
 * is prefilled with the current year and the quarter spinner is filled with QUARTER_LABELS.
 * Confirm passes the year, quarter and value fields to ConfirmDialogListener with mode 1, and
 * Cancel only dismisses.
 */
public final class IrlClickListener implements View.OnClickListener {
    /**
     * 0 selects the recompute action; every other value opens the add dialog.
     */
    public final int mode;
    public final IrlActivity activity;

    public IrlClickListener(IrlActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.updateResult();
                return;
            default:
                IrlActivity irlActivity = this.activity;
                String[] strArr = IrlActivity.QUARTER_LABELS;
                View inflate = LayoutInflater.from(irlActivity).inflate(R.layout.dialog_irl_add, null);
                TextView editText = (EditText) inflate.findViewById(R.id.etAnnee);
                Spinner spinner = (Spinner) inflate.findViewById(R.id.spTrim);
                EditText editText2 = (EditText) inflate.findViewById(R.id.etValeur);
                spinner.setAdapter(new ArrayAdapter(irlActivity, android.R.layout.simple_spinner_dropdown_item, IrlActivity.QUARTER_LABELS));
                // Prefills the current year, so the common case of adding the latest index needs
                // only the quarter and the value.
                editText.setText(String.valueOf(FormatUtils.currentYear()));
                // A null negative listener means Cancel just closes the dialog.
                new AlertDialog.Builder(irlActivity).setTitle("Ajouter un indice IRL").setView(inflate).setPositiveButton("Ajouter", new ConfirmDialogListener(irlActivity, editText, spinner, editText2, 1)).setNegativeButton("Annuler", (DialogInterface.OnClickListener) null).show();
                return;
        }
    }
}
