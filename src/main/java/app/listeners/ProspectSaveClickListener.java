/*
 * Opens the document screen for a prospect, saving the prospect first when it has no database id
 * yet. Only an unsaved prospect, with id zero or less, has the form fields copied in and is
 * inserted. An already saved prospect goes straight to its documents, and its edits are not stored
 * here.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.ProspectsActivity;

import app.db.BailDatabase;
import app.model.Property;
import app.model.Prospect;
import app.util2.FormatUtils;
import app.text.TextHelper;
import app.text.TextJoiner;

public final class ProspectSaveClickListener implements View.OnClickListener {
    public final ProspectsActivity activity;

    public final Prospect p;

    public final EditText pN;

    public final EditText pE;

    public final EditText pT;

    public final EditText pA;

    public final Spinner pBien;

    public final EditText pNo;

    public final Spinner pSt;

    public final EditText pSo;

    public ProspectSaveClickListener(ProspectsActivity activity, Prospect p, EditText pN, EditText pE, EditText pT, EditText pA, Spinner pBien, EditText pNo, Spinner pSt, EditText pSo) {
        this.activity = activity;
        this.p = p;
        this.pN = pN;
        this.pE = pE;
        this.pT = pT;
        this.pA = pA;
        this.pBien = pBien;
        this.pNo = pNo;
        this.pSt = pSt;
        this.pSo = pSo;
    }

    @Override
public void onClick(View w) {
        if (this.p.id <= 0L) {
            // Enregistrer d'abord, le temps d'ajouter les pièces.
            this.p.lastName = TextHelper.textOf(this.pN);
            this.p.firstName = TextHelper.textOf(this.pE);
            this.p.email = TextHelper.textOf(this.pT);
            this.p.phone = TextHelper.textOf(this.pA);
            int pos = this.pBien.getSelectedItemPosition();
            // Spinner position 0 is an entry with no property, so position n maps to biens index
            // n-1; position 2 gives biens.get(1). Position 0, or a position past the list, gives
            // property id 0.
            this.p.propertyId = (pos > 0 && pos - 1 < this.activity.biens.size())
                ? this.activity.biens.get(pos - 1).propertyId : 0L;
            this.p.budget = TextJoiner.numberOf(this.pNo);
            // getSelectedItem must be non-null here, so the status spinner needs a selection.
            this.p.status = this.pSt.getSelectedItem().toString();
            this.p.notes = TextHelper.textOf(this.pSo);
            // The name check runs after the fields are copied, so a rejected attempt leaves the
            // values on p but its id unchanged, and the next click tries the insert again.
            if (this.p.lastName.isEmpty()) {
                Toast.makeText(this.activity, "Indiquez au moins le nom avant d'ajouter des documents", Toast.LENGTH_SHORT).show();
                return;
            }
            this.p.createdAt = FormatUtils.todayIso();
            // insert returns the new row id, which becomes p.id so that later clicks skip this
            // block.
            this.p.id = this.activity.db.getWritableDatabase().insert("prospects", null, BailDatabase.prospectValues(this.p));
            this.activity.reload();
            Toast.makeText(this.activity, "Prospect enregistré", Toast.LENGTH_SHORT).show();
        }
        Intent di = new Intent(this.activity, DocumentsProspectActivity.class);
        // The prospect id is passed as the prospect_id extra; after the insert above, it is the
        // new row id.
        di.putExtra("prospect_id", this.p.id);
        this.activity.startActivity(di);
    }
}
