package app.listeners;

/**
 * Records the checked state of each item of a multiple-choice dialog.
 */
public final class ChoiceCheckListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
  public final boolean[] checked;
  public ChoiceCheckListener(boolean[] checked) {
    this.checked = checked;
  }
  @Override
  public final void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
    // which is the item's index, so checked needs one slot per item. It is written in place so the
    // dialog's owner reads the result.
    this.checked[which] = isChecked;
  }
}
