package app.listeners;

/**
 * Writes an edited value into the contract field chosen by the code.
 */
public final class ContratFieldListener implements com.elrara.bailliko.ContratBailActivity.TextCallback, com.elrara.bailliko.ContratBailActivity.StringCallback {
  /**
   * Fixed at construction, this code selects the field that onTextChanged2 writes.
   */
  public final int code;
  public final com.elrara.bailliko.ContratBailActivity activity;
  public ContratFieldListener(com.elrara.bailliko.ContratBailActivity act, int reqCode) {
    this.code = reqCode;
    this.activity = act;
  }
  @Override
  public void onValueSelected(String text) {
    // This ignores the code and always writes the phone field.
    this.activity.contractData.phone = text;
  }
  @Override
  public void onTextChanged2(String text) {
    int code = this.code;
    int scrut = code;
    // Codes 2, 4, 5 and 6 are parsed as amounts and the rest are stored as text. Code 1 and any
    // unlisted code fall through to notes.
    switch (scrut) {
      case 0:
        this.activity.contractData.landlordNote = text;
        break;
      case 2:
        double amount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.birthDate = amount;
        break;
      case 3:
        this.activity.contractData.entryState = text;
        break;
      case 4:
        double amount2 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.salle1 = amount2;
        break;
      case 5:
        double amount3 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.salle2 = amount3;
        break;
      case 6:
        double amount4 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.etatGeneral = amount4;
        break;
      case 7:
        this.activity.contractData.outState = text;
        break;
      case 8:
        this.activity.contractData.contractDate = text;
        break;
      case 9:
        this.activity.contractData.signPlace = text;
        break;
      default:
        this.activity.contractData.notes = text;
        break;
    }
  }
}
