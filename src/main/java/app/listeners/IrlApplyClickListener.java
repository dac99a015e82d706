/*
 * Applies a computed rent revision to a lease when the confirm button is pressed, then opens a
 * revision letter and closes the activity. The lease gets its new rent, effective date and index
 * row, and is saved before any preference or PDF work, so a PDF failure still leaves the revision
 * applied. Skip flags and the saved revision draft for this lease are then cleared from the app's
 * preferences. A previously prepared letter file is reused when it still exists on disk; otherwise
 * a new letter is generated, and an attestation can also be created.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elrara.bailliko.IrlActivity;

import app.model.Lease;
import app.util2.FormatUtils;
import app.util2.IrlIndexTable;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import java.io.File;
import android.content.Context;

public final class IrlApplyClickListener implements DialogInterface.OnClickListener {
    public final IrlActivity activity;

    public final Lease bail;

    public final double newRent;

    public final String effectDate;

    public final IrlIndexTable.IndexRow newIndex;

    public final IrlActivity.IrlEntry existingLetter;

    public final double oldRent;

    public final IrlIndexTable.IndexRow baseIndex;

    public IrlApplyClickListener(IrlActivity activity, Lease bail, double newRent, String effectDate, IrlIndexTable.IndexRow newIndex, IrlActivity.IrlEntry existingLetter, double oldRent, IrlIndexTable.IndexRow baseIndex) {
        this.activity = activity;
        this.bail = bail;
        this.newRent = newRent;
        this.effectDate = effectDate;
        this.newIndex = newIndex;
        this.existingLetter = existingLetter;
        this.oldRent = oldRent;
        this.baseIndex = baseIndex;
    }

    @Override
public void onClick(DialogInterface d, int w) {
        final IrlIndexTable.IndexRow saveBaseIndex = this.baseIndex;
        // sid is taken before the update as the key for the stored revision entries. The id is
        // not changed here.
        final long sid = this.bail.id;
        this.bail.rentAmount = this.newRent;
        this.bail.lastRevisionDate = this.effectDate;
        this.bail.irlYear = this.newIndex.year;
        this.bail.irlQuarter = this.newIndex.quarter;
        this.bail.irlIndex = this.newIndex.value;
        // The lease is saved here, before any step that can throw, so the revision persists
        // whatever happens to the PDF.
        this.activity.store.updateBail(this.bail);
        // Efface les reports de révision de l'année précédente à l'année suivante.
        SharedPreferences.Editor ed = this.activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit();
        int cy = FormatUtils.currentYear();
        // For current year Y this removes the skip keys for Y-1, Y and Y+1, three removals in all.
        for (int y = cy - 1; y <= cy + 1; y++) {
            ed.remove("rev_skip_" + this.bail.id + "_" + y);
        }
        ed.apply();
        // Efface l'échéance de révision mémorisée pour ce bail.
        SharedPreferences.Editor de1 = this.activity.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit();
        // These ten suffixes make up the stored revision draft for this lease, each key built by
        // prefKey from sid.
        for (String k : new String[]{"effect", "rent_in", "rent_bail", "rent_new", "irl_base", "irl_new", "label_base", "label_new", "file", "attestation"}) {
            de1.remove(IrlActivity.prefKey(sid, k));
        }
        de1.apply();
        File doc = null;
        try {
            boolean fromLetter = false;
            // detail holds the prepared letter's file path. An empty path, or a file no longer on
            // disk, falls through to generating a new letter.
            if (this.existingLetter != null && !this.existingLetter.detail.isEmpty()) {
                File f = new File(this.existingLetter.detail);
                if (f.exists()) {
                    doc = f;
                    fromLetter = true;
                }
            }
            if (doc == null) {
                // Quarter labels take the form "T" plus the quarter, a space and the year; quarter
                // 2 of year Y gives "T2 Y".
                String trimestreBase = "T" + saveBaseIndex.quarter + " " + saveBaseIndex.year;
                String trimestreNouv = "T" + this.newIndex.quarter + " " + this.newIndex.year;
                doc = PdfGenerator.buildRevisionLetter(this.activity, this.activity.store, this.bail, this.oldRent, this.newRent, saveBaseIndex.value, this.newIndex.value, trimestreBase, trimestreNouv, this.effectDate, false, false);
            }
            if (this.activity.attestationBox.isChecked()) {
                // A null existing letter counts as not custom, so the attestation is created
                // unless a custom letter was prepared.
                if (this.existingLetter == null || !this.existingLetter.custom) {
                    String obj = "Courrier de révision annuelle du loyer — effet au " + FormatUtils.toFrenchDate(this.effectDate) + " — nouveau loyer : " + FormatUtils.formatEuro(this.newRent);
                    PdfGenerator.createAttestation(this.activity, this.activity.store, this.bail, obj, this.effectDate);
                }
            }
            // A reused letter gets its own message. Otherwise the message depends on the
            // attestation box.
            String msg = fromLetter
                ? "Révision appliquée ; le courrier préparé précédemment est ouvert."
                : (this.activity.attestationBox.isChecked() ? "Révision appliquée, courrier et attestation créés." : "Révision appliquée, courrier : " + doc.getName());
            Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
            ShareHelper.openPdf(this.activity, doc);
        } catch (Exception ex) {
            // The message still says the revision was applied, because the lease was saved before
            // the try block.
            Toast.makeText(this.activity, "Révision appliquée, erreur PDF : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // finish runs on both the success and the error path.
        this.activity.finish();
    }
}
