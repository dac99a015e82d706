/*
 * Confirms one of two dialogs chosen by kind: kind 0 reconciles a bank transaction with the rent
 * call picked in the spinner, and any other kind validates a year, quarter and value and inserts
 * them as a custom index row. After each write the activity's lists are refreshed and a toast
 * reports the outcome.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.BankTransaction;
import app.model.RentCall;
import app.text.TextJoiner;
import app.util2.FormatUtils;

import com.elrara.bailliko.BanqueActivity;
import com.elrara.bailliko.IrlActivity;

import java.util.ArrayList;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final app.ui.BaseActivity target;
    public final Object payload;
    public final Spinner spinner;
    public final Object secondaryPayload;

    public ConfirmDialogListener(app.ui.BaseActivity target, Object payload, Spinner spinner, Object secondaryPayload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.spinner = spinner;
        this.secondaryPayload = secondaryPayload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
        case 0: {
            // ── rapprocher transaction ──────────────────
            BanqueActivity self = (BanqueActivity) target;
            ArrayList matches = (ArrayList) payload;
            BankTransaction tx = (BankTransaction) secondaryPayload;
            // The spinner position indexes matches, so the spinner must list the candidates in
            // that same order.
            RentCall q = (RentCall) matches.get(spinner.getSelectedItemPosition());
            self.applyMatch(q, tx);
            self.refreshList();
            Toast.makeText(self, "Transaction rapprochée", Toast.LENGTH_SHORT).show();
            break;
        }
        default: {
            // ── confirmer saisie trimestre ────────────
            IrlActivity self = (IrlActivity) target;
            EditText yearInput = (EditText) payload;
            EditText valueInput = (EditText) secondaryPayload;
            String[] quarters = IrlActivity.QUARTER_LABELS;
            int y = FormatUtils.parseIntSafe(yearInput.getText().toString());
            // Spinner positions start at 0 and quarters at 1, so the first entry becomes quarter
            // 1.
            int q = spinner.getSelectedItemPosition() + 1;
            double v = TextJoiner.numberOf(valueInput);
            // Only a year of 2000 or later with a value not at most zero is stored; anything else
            // shows the invalid-values toast and writes nothing.
            if (y >= 2000 && !(v <= 0)) {
                SQLiteOpenHelper db = self.store;
                android.content.ContentValues cv = new android.content.ContentValues();
                cv.put("annee", y); cv.put("trimestre", q); cv.put("valeur", v);
                db.getWritableDatabase().insert("irl_custom", null, cv);
                // rebuildItems runs after the insert and before onBailSelected, so both refreshes
                // happen once the row exists.
                self.rebuildItems();
                self.onBailSelected();
                Toast.makeText(self, "Indice ajouté", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(self, "Valeurs invalides", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
    }
}
