package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.model.Contact;
import app.model.Lease;
import app.util2.BottomSheetBuilder;
import app.util2.FormatUtils;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.MainActivity;

/**
 * Regroupe plusieurs actions de clic ; le mode choisit comment le payload est exploité
 * (sélecteurs de date, feuille d'actions, saisie, ouverture d'un bail, fermeture du dialogue d'alertes).
 */
public final class MultiActionClickListener4 implements View.OnClickListener {
    public final app.ui.BaseActivity target;
    public final Object payload;
    public final int mode;

    public MultiActionClickListener4(app.ui.BaseActivity target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // The target and payload must have the types the mode casts them to, or the click throws
        // ClassCastException. Modes 0, 1 and 4 open a date picker that writes back into the same
        // field. Mode 2 opens a Voir/Supprimer sheet titled with the contact's name. Mode 3 starts
        // voice input into the field. Mode 5 opens the lease detail by its id.
        switch (mode) {
            case 0:
                DepensesActivity a0 = (DepensesActivity) target;
                EditText targetF0 = (EditText) payload;
                FormatUtils.showDatePicker(a0, app.text.TextFormats.isoDate(targetF0), new TextSetter(targetF0, 1));
                return;
            case 1:
                DocumentsProspectActivity a1 = (DocumentsProspectActivity) target;
                EditText targetF1 = (EditText) payload;
                String[] strings1 = DocumentsProspectActivity.CATEGORIES;
                FormatUtils.showDatePicker(a1, app.text.TextFormats.isoDate(targetF1), new TextSetterCallback(targetF1, 1));
                return;
            case 2:
                EtatLieuxActivity a2 = (EtatLieuxActivity) target;
                Contact targetC2 = (Contact) payload;
                String[] strArr = {"Voir", "Supprimer"};
                BottomSheetBuilder.createBottomSheet(a2, targetC2.room, strArr, new DialogActionListener(a2, targetC2, 6)).show();
                return;
            case 3:
                EtatLieuxActivity a3 = (EtatLieuxActivity) target;
                EditText targetF3 = (EditText) payload;
                a3.startDictation(targetF3);
                return;
            case 4:
                LoyersActivity a4 = (LoyersActivity) target;
                EditText targetF4 = (EditText) payload;
                FormatUtils.showDatePicker(a4, app.text.TextFormats.isoDate(targetF4), new EditTextInputListener(targetF4, 1));
                return;
            case 5:
                MainActivity a5 = (MainActivity) target;
                Lease targetL5 = (Lease) payload;
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                a5.openLeaseDetail(targetL5.id);
                return;
            default:
                MainActivity a6 = (MainActivity) target;
                View.OnClickListener l6 = (View.OnClickListener) payload;
                // The alerts dialog, if one exists, is dismissed before the wrapped listener runs
                // with the same view.
                Dialog alertsDialog = a6.alertsDialog;
                if (alertsDialog != null) alertsDialog.dismiss();
                l6.onClick(v);
                return;
        }
    }
}
