/*
 * Handles two buttons of the inspection screen by action code. Code 0 saves the form, generates
 * the PDF for the current record, reports the file name and opens it, or shows the error message
 * if generation fails. Any other code saves and moves back one step.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.EtatLieuxActivity;

import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import java.io.File;

/**
 * Boutons PDF et navigation de l'activité État des lieux.
 */
public final class PdfClickListener
		implements View.OnClickListener {

	public final int action;
	public final EtatLieuxActivity activity;

	public PdfClickListener(EtatLieuxActivity edlActivity, int i) {
		this.action = i;
		this.activity = edlActivity;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		int action = this.action;
		EtatLieuxActivity edlActivity = this.activity;
		if (action == 0) {
			// Saving first keeps the PDF in line with what was last entered on screen.
			edlActivity.saveDetails();
			try {
				File generatePdf = PdfGenerator.generateEtatLieuxPdf(edlActivity, edlActivity.dbHelper, edlActivity.currentEdl);
				Toast.makeText(edlActivity, "PDF g\u00e9n\u00e9r\u00e9 : " + generatePdf.getName(), Toast.LENGTH_LONG).show();
				ShareHelper.openPdf(edlActivity, generatePdf);
			} catch (Exception e) {
				Toast.makeText(edlActivity, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else if (edlActivity.currentStep > 0) {
			edlActivity.saveDetails();
			edlActivity.showStep(edlActivity.currentStep - 1);
		}
	}
}
