package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.BailDatabase;
import app.model.Diagnostic;
import app.text.TextHelper;

import com.elrara.bailliko.DiagnosticsActivity;

/**
 * Écouteur de clic du bouton « Enregistrer » d'un dialogue de diagnostic : il reporte le type de
 * diagnostic choisi dans le menu déroulant, les deux valeurs mémorisées et les trois champs de
 * saisie sur l'objet {@link Diagnostic} fourni, puis l'insère ou le met à jour en base (selon que
 * l'objet a déjà un identifiant), recharge l'écran et affiche une confirmation.
 */
public final class DiagnosticSaveListener implements DialogInterface.OnClickListener {

    public final DiagnosticsActivity activity;
    public final Diagnostic diagnostic;
    public final Spinner typeSpinner;
    public final String[] typeOptions;
    public final String[] typeValues;
    public final EditText field1;
    public final EditText field2;
    public final EditText field3;

    public DiagnosticSaveListener(DiagnosticsActivity activity, Diagnostic diagnostic, Spinner typeSpinner,
                                  String[] typeOptions, String[] typeValues, EditText field1,
                                  EditText field2, EditText field3) {
        this.activity = activity;
        this.diagnostic = diagnostic;
        this.typeSpinner = typeSpinner;
        this.typeOptions = typeOptions;
        this.typeValues = typeValues;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
    }

    /**
     * Requires a selected spinner item; if none is selected, getSelectedItem() returns null and
     * the toString() call throws.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // type choisi dans le menu déroulant, puis les deux valeurs mémorisées.
        diagnostic.type = typeSpinner.getSelectedItem().toString();
        // Only index 0 of typeOptions and typeValues is read; any further entries are ignored.
        diagnostic.dateReal = typeOptions[0];
        diagnostic.dateExpiration = typeValues[0];
        // lecture des trois champs de saisie.
        diagnostic.reference = TextHelper.textOf(field1);
        diagnostic.organisation = TextHelper.textOf(field2);
        diagnostic.notes = TextHelper.textOf(field3);
        // insertion ou mise à jour selon la présence d'un identifiant.
        if (diagnostic.id == 0) {
            diagnostic.id = activity.database.getWritableDatabase()
                    .insert("diagnostics", null, BailDatabase.diagnosticValues(diagnostic));
        } else {
            activity.database.getWritableDatabase().update("diagnostics",
                    BailDatabase.diagnosticValues(diagnostic), "id=?",
                    new String[] { String.valueOf(diagnostic.id) });
        }
        // The list is reloaded only after the write, so it reflects the saved row.
        activity.reloadDiagnostics();
        Toast.makeText(activity, "Diagnostic enregistré", Toast.LENGTH_SHORT).show();
    }
}
