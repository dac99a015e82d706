/*
 * Handles two buttons of the lease detail screen. Action 0 opens the notice (congé) dialog, and
 * any other value asks to confirm deleting the lease. The notice dialog loads the stored Party for
 * the lease, or creates one, and fills three spinners, a checkbox, a date field and notes. A
 * PreavisUpdater recomputes the notice text from those controls, and listeners on the direction
 * spinner, the reduced-case spinner, the checkbox and the date field each call it back. The
 * controls, the record and a one-slot date array are then given to a DialogShowListener and to the
 * in-layout delete button.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.Party;
import app.util2.FormatUtils;
import app.widgets.RapproSwitchListener;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.R;

public final class BailDetailClickListener3 implements View.OnClickListener {
    public final int action;
    public final BailDetailActivity activity;

    public BailDetailClickListener3(BailDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                BailDetailActivity detail = this.activity;
                // The notice record is looked up by the lease id. When none exists, a
                // fresh Party is filled in below.
                Party existing = detail.database.findConge(detail.lease.id);
                Party party;
                if (existing == null) {
                    party = new Party();
                } else {
                    party = existing;
                }
                // A new notice gets the lease id, the same key used for
                // the lookup above.
                if (existing == null) {
                    party.leaseId = detail.lease.id;
                }
                View dialogView = LayoutInflater.from(detail).inflate(R.layout.dialog_conge, null);
                Spinner sensSpinner = (Spinner) dialogView.findViewById(R.id.spSensConge);
                Spinner motifSpinner = (Spinner) dialogView.findViewById(R.id.spMotifConge);
                EditText dateNotifField = (EditText) dialogView.findViewById(R.id.etDateNotif);
                CheckBox zoneTendueBox = (CheckBox) dialogView.findViewById(R.id.cbZoneTendue);
                TextView casReduitLabel = (TextView) dialogView.findViewById(R.id.tvCasReduit);
                Spinner casReduitSpinner = (Spinner) dialogView.findViewById(R.id.spCasReduit);
                TextView preavisText = (TextView) dialogView.findViewById(R.id.tvPreavis);
                EditText notesField = (EditText) dialogView.findViewById(R.id.etNotesConge);
                // Index 1 corresponds to a stored direction of "Locataire", as the selection below
                // shows.
                String[] senses = new String[]{"Congé donné au locataire", "Congé reçu du locataire"};
                sensSpinner.setAdapter(new ArrayAdapter(detail, android.R.layout.simple_spinner_dropdown_item, senses));
                // The loops below use the fixed counts 4 and 9, which equal the lengths of these
                // two arrays. Adding or removing a reason means changing the matching loop bound
                // too.
                String[] motifsReprise = new String[]{"Reprise pour habiter", "Reprise pour un proche", "Vente du logement", "Motif légitime et sérieux"};
                String[] motifsCasReduit = new String[]{"Mutation professionnelle", "Perte d'emploi", "Premier emploi / réemploi", "Bénéficiaire RSA / AAH", "État de santé / handicap", "Étudiant / bourse", "Attribution d'un logement social", "Victime de violences conjugales", "Autre motif"};
                motifSpinner.setAdapter(new ArrayAdapter(detail, android.R.layout.simple_spinner_dropdown_item, motifsReprise));
                casReduitSpinner.setAdapter(new ArrayAdapter(detail, android.R.layout.simple_spinner_dropdown_item, motifsCasReduit));
                // The notification date is in ISO form; an empty value falls
                // back to today. The one-slot array is handed to the date picker, the updater and
                // the show listener, so they all share the same slot.
                String[] dateCandidates = new String[]{party.notificationDate.isEmpty() ? FormatUtils.todayIso() : party.notificationDate};
                dateNotifField.setText(FormatUtils.toFrenchDate(dateCandidates[0]));
                notesField.setText(party.notes);
                if (existing != null) {
                    // A direction of "Locataire" selects index 1. Any other value, including an
                    // empty one, selects index 0.
                    sensSpinner.setSelection("Locataire".equals(existing.direction) ? 1 : 0);
                    // The stored reason is tried against both lists, and only one can match. For
                    // example, "Perte d'emploi" sets the reduced-case spinner to index 1 and
                    // leaves the reprise spinner on its first entry.
                    for (int i = 0; i < 4; i++) {
                        if (motifsReprise[i].equals(existing.reason)) {
                            motifSpinner.setSelection(i);
                        }
                    }
                    for (int i = 0; i < 9; i++) {
                        if (motifsCasReduit[i].equals(existing.reason)) {
                            casReduitSpinner.setSelection(i);
                        }
                    }
                }
                String[] casReduitMotifs;
                String[] dateValues;
                // casReduitMotifs and dateValues are only aliases of the same two arrays. So the
                // updater, the date opener and the show listener all read and write one shared
                // date slot.
                PreavisUpdater preavisUpdater = new PreavisUpdater(detail, sensSpinner, motifSpinner, zoneTendueBox, casReduitLabel, casReduitSpinner, casReduitMotifs = motifsCasReduit, preavisText, dateValues = dateCandidates);
                // One listener serves both the direction and reduced-case spinners. The reprise
                // reason spinner gets no selection listener here.
                SelectionCallbackListener selectionListener = new SelectionCallbackListener(preavisUpdater);
                sensSpinner.setOnItemSelectedListener(selectionListener);
                casReduitSpinner.setOnItemSelectedListener(selectionListener);
                zoneTendueBox.setOnCheckedChangeListener(new RapproSwitchListener(1, preavisUpdater));
                dateNotifField.setOnClickListener(new DatePickerOpener(detail, dateValues, dateNotifField, preavisUpdater));
                // Calling run once fills the notice text before the dialog is first shown.
                preavisUpdater.run();
                // The save and PDF buttons are given null listeners here. The dialog itself is
                // passed below to the DialogShowListener, together with the record, the controls,
                // the reduced-case list and the shared date slot.
                AlertDialog congeDialog = new AlertDialog.Builder(detail).setTitle("Congé / préavis").setView(dialogView).setPositiveButton("Enregistrer", null).setNeutralButton("Courrier PDF", null).setNegativeButton("Fermer", null).create();
                BailDetailActivity activity;
                Party congeParty;
                AlertDialog congeDialogRef;
                (congeDialogRef = congeDialog).setOnShowListener(new DialogShowListener(congeParty = party, congeDialogRef, zoneTendueBox, notesField, sensSpinner, motifSpinner, casReduitSpinner, activity = detail, casReduitMotifs, dateValues));
                // The delete button lives inside the inflated layout, not among the dialog
                // buttons. It gets the same record and dialog, with mode 0.
                dialogView.findViewById(R.id.btnSupprConge).setOnClickListener(new ActivityActionClickListener(activity, congeParty, congeDialogRef, 0));
                congeDialogRef.show();
                break;
            }
            default: {
                BailDetailActivity detail;
                // Confirming runs DialogActionListener3 in mode 0 on this activity. The message
                // warns that linked receipts and inventories go with the lease.
                new AlertDialog.Builder(detail = this.activity).setTitle("Supprimer ce bail ?").setMessage("Les quittances et états des lieux liés seront aussi supprimés.").setPositiveButton("Supprimer", new DialogActionListener3(0, detail)).setNegativeButton("Annuler", null).show();
                break;
            }
        }
    }
}
