/*
 * Runs one of several click actions chosen by an integer code fixed at construction, using two
 * stored objects whose types depend on that code. onClick casts context and data to the classes
 * each code expects, so a listener built with mismatched objects throws ClassCastException on
 * click. The two constructors differ in which argument ends up in which field: the first stores
 * its first argument as context, while the second stores its BaseActivity as data and the other
 * object as context.
 */
package app.util2;

import android.content.Intent;
import android.widget.EditText;

import app.listeners.TextSetter;
import app.model.EdlDetail;
import app.ui.BaseActivity;
import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.MainActivity;

public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Selects the branch in onClick; codes 0 to 4 each have their own branch, and every other
     * value opens the tenant documents screen.
     */
    public final int action;
    public final Object data;
    public final Object context;

    /**
     * Stores its first argument in context and its second in data, the reverse of the other
     * constructor's order.
     */
    public ActionClickListener(android.view.KeyEvent.Callback context, Object data, int action) {
        this.action = action;
        this.context = context;
        this.data = data;
    }

    @Override
    public void onClick(android.view.View v) {
        int n = this.action;
        java.lang.Object data = this.data;
        java.lang.Object context = this.context;
        switch (n) {
            // Code 0: context is the field to clear and data is the EtatLieuxActivity used for the
            // toast; focus goes back to the field so input can resume at once.
            case 0:
                android.widget.EditText editText2 = (android.widget.EditText) context;
                editText2.setText("");
                editText2.requestFocus();
                android.widget.Toast.makeText((EtatLieuxActivity) data, "Texte effacé — réécrivez ou redictez", android.widget.Toast.LENGTH_SHORT).show();
                return;
            // Code 1: the picker opens on the date read from the field and writes the chosen date
            // back through a TextSetter in mode 0.
            case 1:
                EditText loyerDateEdit = (EditText) context;
                FormatUtils.showDatePicker((BailDetailActivity) data, app.text.TextFormats.isoDate(loyerDateEdit), new TextSetter(loyerDateEdit, 0));
                return;
            // Code 2: only the positive button acts, handing the expense to DialogActionListener
            // with code 5; the null listener on Annuler just closes the dialog.
            case 2:
                app.model.Expense expense = (app.model.Expense) context;
                EtatLieuxActivity edl = (EtatLieuxActivity) data;
                new android.app.AlertDialog.Builder(edl)
                        .setTitle(expense.name)
                        .setMessage("Supprimer cet écran et toutes ses saisies ?")
                        .setPositiveButton("Supprimer", new DialogActionListener(edl, expense, 5))
                        .setNegativeButton("Annuler", null)
                        .show();
                return;
            // Code 3: every option of the room whose detail has no content gets default values;
            // with 5 options of which 2 are already filled, count ends at 3.
            case 3:
                EtatLieuxActivity edlMiam = (EtatLieuxActivity) data;
                String room = (String) context;
                java.util.List<String> opts = edlMiam.getRoomOptions(room);
                int count = 0;
                int k = 0;

                for (int size = opts.size(); k < size; ++k) {
                    String keyc = EtatLieuxActivity.keyOf(room, opts.get(k));
                    EdlDetail detailc = edlMiam.details.get(keyc);
                    if (!EtatLieuxActivity.hasContent(detailc)) {
                        detailc = edlMiam.getOrCreateDetail(room, opts.get(k));
                        detailc.state = "Bon état";
                        detailc.functioning = "Sans objet";
                        ++count;
                    }
                }

                // Saves first, then redraws the current step so the new defaults appear.
                edlMiam.saveDetails();
                edlMiam.showStep(edlMiam.currentStep);
                android.widget.Toast.makeText(edlMiam, count + " élément(s) marqués « Bon état »", android.widget.Toast.LENGTH_SHORT).show();
                return;
            // Code 4 works like code 1, but on a LoyersActivity and with TextSetter mode 3.
            case 4:
                EditText editTextc = (EditText) context;
                FormatUtils.showDatePicker((LoyersActivity) data,
                        app.text.TextFormats.isoDate(editTextc),
                        new TextSetter(editTextc, 3));
                return;
            // Any code outside 0 to 4 lands here, expecting a MainActivity as context and a Tenant
            // as data.
            default:
                MainActivity mainContext = (com.elrara.bailliko.MainActivity) context;
                app.model.Tenant tenant = (app.model.Tenant) data;
                Intent intent = new Intent(mainContext, DocumentsLocataireActivity.class);
                intent.putExtra("locataire_id", tenant.id);
                mainContext.startActivity(intent);
                return;
        }
    }

    /**
     * Stores the activity in data and the other object in context.
     */
    public ActionClickListener(BaseActivity ear, Object running, int i) {
        this.action = i;
        this.context = running;
        this.data = ear;
    }
}
