/*
 * Handles the PDF-letter button of the notice dialog. The same fillCongeRecord call used when
 * saving first copies and checks the form fields. Only when it accepts them does a bottom sheet
 * offer two sending modes, simple post or registered mail with receipt. The choice is handled by a
 * DialogActionListener built from the activity, the notice and the value 1. Unlike the save
 * button, this path writes nothing to the database and leaves the notice dialog open.
 */
package app.listeners;

import app.model.Party;

/**
 * Validates the notice, then lets the user choose how the PDF letter is sent.
 */
public final class CourrierPdfClickListener implements android.view.View.OnClickListener {
  public final com.elrara.bailliko.BailDetailActivity activity;
  public final Party conge;
  public final android.widget.Spinner debutSpinner;
  public final android.widget.Spinner finSpinner;
  public final android.widget.Spinner motifSpinner;
  public final android.widget.CheckBox checkBox;
  public final String[] motifLabels;
  public final String[] motifValues;
  public final android.widget.EditText noteInput;
  public CourrierPdfClickListener(com.elrara.bailliko.BailDetailActivity a, Party conge, android.widget.Spinner debut, android.widget.Spinner fin, android.widget.Spinner motif, android.widget.CheckBox cb, String[] lbl, String[] val, android.widget.EditText note) {
    this.activity = a;
    this.conge = conge;
    this.debutSpinner = debut;
    this.finSpinner = fin;
    this.motifSpinner = motif;
    this.checkBox = cb;
    this.motifLabels = lbl;
    this.motifValues = val;
    this.noteInput = note;
  }
  @Override
  public final void onClick(android.view.View view) {
    String motifVal = this.motifValues[0];
    String note = this.noteInput.getText().toString();
    boolean ok = this.activity.fillCongeRecord(this.conge, this.debutSpinner, this.finSpinner, this.motifSpinner, this.checkBox, this.motifLabels, motifVal, note);
    // Rejected input stops here, so no sending choice is shown.
    if (!ok) return;
    com.elrara.bailliko.BailDetailActivity act = this.activity;
    java.lang.String title = "Courrier PDF";
    java.lang.String[] options = new java.lang.String[]{"Envoi simple", "Recommandé avec AR"};
    app.util2.BottomSheetBuilder.createBottomSheet(act, title, options, new app.util2.DialogActionListener(act, this.conge, 1)).show();
  }
}
