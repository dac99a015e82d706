/*
 * Attaches click handlers to the buttons of a lease-detail form dialog once it is shown. All form
 * views, both string arrays and the activity are passed unchanged to a CongeSaveListener and a
 * CourrierPdfClickListener, so both read the form as it stands when their button is pressed.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.elrara.bailliko.BailDetailActivity;

import app.model.Party;

public final class DialogShowListener
		implements DialogInterface.OnShowListener {

	public final BailDetailActivity activity;
	public final AlertDialog dialog;
	public final Party form;
	public final Spinner typeSpinner;
	public final Spinner periodSpinner;
	public final Spinner statusSpinner;
	public final CheckBox optionCheckBox;
	public final String[] optionKeys;
	public final String[] optionLabels;
	public final EditText noteField;

	public DialogShowListener(Party party, AlertDialog alertDialog, CheckBox checkBox, EditText editText, Spinner spinner, Spinner spinner2, Spinner spinner3, BailDetailActivity activity, String[] strArr, String[] strArr2) {
		this.activity = activity;
		this.dialog = alertDialog;
		this.form = party;
		this.typeSpinner = spinner;
		this.periodSpinner = spinner2;
		this.statusSpinner = spinner3;
		this.optionCheckBox = checkBox;
		this.optionKeys = strArr;
		this.optionLabels = strArr2;
		this.noteField = editText;
	}

	// Implémentation de DialogInterface.OnShowListener.onShow
	@Override
	public final void onShow(DialogInterface dialogInterface) {
		AlertDialog alertDialog = this.dialog;
		// The buttons exist only after the dialog is shown, hence this hook. A
		// View.OnClickListener set directly on a button replaces the dialog's default handling,
		// which would otherwise dismiss it on every click.
		alertDialog.getButton(-1).setOnClickListener(new CongeSaveListener(this.form, alertDialog, this.optionCheckBox, this.noteField, this.typeSpinner, this.periodSpinner, this.statusSpinner, this.activity, this.optionKeys, this.optionLabels));
		alertDialog.getButton(-3).setOnClickListener(new CourrierPdfClickListener(this.activity, this.form, this.typeSpinner, this.periodSpinner, this.statusSpinner, this.optionCheckBox, this.optionKeys, this.optionLabels, this.noteField));
	}
}
