package app.listeners;

/**
 * Writes an edited value into the contract field chosen by the code.
 */
public final class ContratFieldSetter implements com.elrara.bailliko.ContratBailActivity.StringCallback, com.elrara.bailliko.ContratBailActivity.TextCallback {
  public final int code;
  public final com.elrara.bailliko.ContratBailActivity activity;
  public ContratFieldSetter(com.elrara.bailliko.ContratBailActivity act, int reqCode) {
    this.code = reqCode;
    this.activity = act;
  }
  @Override
  public void onValueSelected(String text) {
    // The same code is read differently by the two callbacks. For example, 0 means the landlord's
    // status here but the equipment list in onTextChanged2.
    int code = this.code;
    int scrut = code;
    // 0 writes the landlord's status, 2 the agency answer, and any other code the destination.
    switch (scrut) {
      case 0:
        this.activity.contractData.landlordType = text;
        break;
      case 2:
        this.activity.contractData.irrecoverableFlag = text;
        break;
      default:
        this.activity.contractData.usage = text;
        break;
    }
  }
  @Override
  public void onTextChanged2(String text) {
    int code = this.code;
    int scrut = code;
    // Codes 1, 3 and 7 are parsed as amounts. Code 0, 2, 5 and any unlisted code store the
    // equipment list.
    switch (scrut) {
      case 1:
        this.activity.contractData.taxAmount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        break;
      case 3:
        this.activity.contractData.rentAmount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        break;
      case 4:
        this.activity.contractData.noticeInfo = text;
        break;
      case 6:
        this.activity.contractData.cellarInfo = text;
        break;
      case 7:
        double amount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        // The int cast truncates toward zero, so 2.9 becomes 2.
        this.activity.contractData.durationMonths = (int) amount;
        break;
      case 8:
        this.activity.contractData.payeeAddress = text;
        break;
      default:
        this.activity.contractData.meterInfo = text;
        break;
    }
  }
}
