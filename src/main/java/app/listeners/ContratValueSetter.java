package app.listeners;

/**
 * Writes an edited value into the contract field chosen by the code.
 */
public final class ContratValueSetter implements com.elrara.bailliko.ContratBailActivity.TextCallback, com.elrara.bailliko.ContratBailActivity.StringCallback {
  /**
   * Fixed at construction, this code selects the field that onTextChanged2 writes.
   */
  public final int code;
  public final com.elrara.bailliko.ContratBailActivity activity;
  public ContratValueSetter(com.elrara.bailliko.ContratBailActivity act, int reqCode) {
    this.code = reqCode;
    this.activity = act;
  }
  @Override
  public void onValueSelected(String text) {
    // This ignores the code and always writes the landlord's agent answer.
    this.activity.contractData.hasInsurance = text;
  }
  @Override
  public void onTextChanged2(String text) {
    int code = this.code;
    int scrut = code;
    // Codes 2, 4, 5 and 6 are parsed as amounts and the rest are stored as text. Code 1 and any
    // unlisted code fall through to the fiscal id.
    switch (scrut) {
      case 0:
        this.activity.contractData.tenantName = text;
        break;
      case 2:
        double amount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.previousIndex = amount;
        break;
      case 3:
        this.activity.contractData.bic = text;
        break;
      case 4:
        double amount2 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.depositAmount = amount2;
        break;
      case 5:
        double amount3 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.annualRent = amount3;
        break;
      case 6:
        double amount4 = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        this.activity.contractData.revisionRate = amount4;
        break;
      case 7:
        this.activity.contractData.staircase = text;
        break;
      case 8:
        this.activity.contractData.energyValue = text;
        break;
      case 9:
        this.activity.contractData.payee = text;
        break;
      default:
        this.activity.contractData.gas = text;
        break;
    }
  }
}
