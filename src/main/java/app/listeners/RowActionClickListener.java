/*
 * Dispatches a click to one of six behaviours by the action code fixed at construction, casting
 * the target activity and payload to the types that branch needs. The date branches start the
 * picker from the field's current value, converted to ISO form, and hand the result to a callback
 * bound to the same field. The last branch closes the main screen's alerts dialog, then forwards
 * the same click to a stored IrlRevisionClickListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.model.Expense;
import app.model.Tenant;
import app.util2.FormatUtils;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.MainActivity;

import java.io.File;

/**
 * Écouteur de clic exécutant une action différente selon {@code action}.
 * 0 et 1 : lance un sélecteur de date sur la valeur du champ de saisie, qui reçoit la date choisie ;
 * 2 : ouvre une boîte de dialogue de renommage pré-remplie avec le libellé de l'élément ;
 * 3 : supprime le fichier puis réaffiche l'étape courante ;
 * 4 : ouvre les documents du locataire ;
 * autre : referme la boîte de dialogue des alertes puis déclenche l'action de l'alerte.
 */
public final class RowActionClickListener implements View.OnClickListener {

    public final int action;
    public final BaseActivity target;
    /**
     * Its type depends on the action: an EditText, an expense, a File, a tenant or an IRL
     * listener.
     */
    public final Object payload;

    public RowActionClickListener(BaseActivity target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BailDetailActivity activity = (BailDetailActivity) target;
                EditText editField = (EditText) payload;
                String current = app.text.TextFormats.isoDate(editField);
                // This branch and the next differ only in the activity type and callback:
                // TextSetterCallback with code 0 here, FieldBindingListener with code 4 there.
                FormatUtils.showDatePicker(activity, current, new TextSetterCallback(editField, 0));
                break;
            }
            case 1: {
                DocumentsBienActivity activity = (DocumentsBienActivity) target;
                EditText editField = (EditText) payload;
                String current = app.text.TextFormats.isoDate(editField);
                FormatUtils.showDatePicker(activity, current, new FieldBindingListener(editField, 4));
                break;
            }
            case 2: {
                EtatLieuxActivity activity = (EtatLieuxActivity) target;
                Expense expense = (Expense) payload;
                // The same view is handed to the OK listener (MultiActionClickListener, code 1)
                // along with the expense, so it can read the new name.
                TextView input = new EditText(activity);
                input.setText(expense.name);
                new AlertDialog.Builder(activity).setTitle("Renommer").setView(input)
                    .setPositiveButton("OK", new MultiActionClickListener(activity, input, expense, 1))
                    .setNegativeButton("Annuler", null).show();
                break;
            }
            case 3: {
                EtatLieuxActivity activity = (EtatLieuxActivity) target;
                File file = (File) payload;
                // The delete result is ignored; the current step is redrawn whether or not the
                // file was removed.
                file.delete();
                activity.showStep(activity.currentStep);
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) target;
                Tenant tenant = (Tenant) payload;
                Intent intent = new Intent(activity, DocumentsLocataireActivity.class);
                // The tenant id travels in the "locataire_id" extra.
                intent.putExtra("locataire_id", tenant.id);
                activity.startActivity(intent);
                break;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                IrlRevisionClickListener inner = (IrlRevisionClickListener) payload;
                Dialog dialog = activity.alertsDialog;
                // alertsDialog is null when no alerts dialog is showing, hence the check.
                // Dismissing it first keeps it from staying open under the bottom sheet opened
                // next.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The view is forwarded unchanged; the inner listener does not read it.
                inner.onClick(view);
                break;
            }
        }
    }
}
