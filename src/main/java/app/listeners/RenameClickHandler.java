/*
 * Confirms a name typed into a dialog for the inspection screen. Blank or whitespace-only input
 * only shows a toast; otherwise the stored name and the trimmed label go to getOrCreateDetail, and
 * the current step is redrawn.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Dialog listener : vérifie le nom saisi dans l'EditText, le transmet à
 * l'activité puis réaffiche l'étape courante.
 */
public final class RenameClickHandler implements DialogInterface.OnClickListener {
    public final EtatLieuxActivity activity;
    public final EditText input;
    public final String name;

    public RenameClickHandler(EtatLieuxActivity activity, EditText input, String name) {
        this.activity = activity;
        this.input = input;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Trimming first means "   " counts as empty, while " Salon " is passed on as "Salon".
        String label = input.getText().toString().trim();
        if (label.isEmpty()) {
            Toast.makeText(activity, "Nom requis", Toast.LENGTH_SHORT).show();
            return;
        }
        // The step is redrawn only after this call, so the display includes the detail it returns
        // or creates.
        activity.getOrCreateDetail(name, label);
        activity.showStep(activity.currentStep);
    }
}
