package app.listeners;

/**
 * Writes an edited value into the contract field chosen by the code.
 */
public final class ContratTextListener implements com.elrara.bailliko.ContratBailActivity.StringCallback, com.elrara.bailliko.ContratBailActivity.TextCallback {
  public final int code;
  public final com.elrara.bailliko.ContratBailActivity activity;
  public ContratTextListener(com.elrara.bailliko.ContratBailActivity act, int reqCode) {
    this.code = reqCode;
    this.activity = act;
  }
  @Override
  public void onValueSelected(String text) {
    // The same code is read differently by the two callbacks. For example, 0 means the tenant's
    // name here but the birth date in onTextChanged2.
    int code = this.code;
    int scrut = code;
    // 0 writes the name, 2 the phone, and any other code the e-mail.
    switch (scrut) {
      case 0:
        this.activity.contractData.tenantName = text;
        break;
      case 2:
        this.activity.contractData.tenantPhone = text;
        break;
      default:
        this.activity.contractData.tenantEmail = text;
        break;
    }
  }
  @Override
  public void onTextChanged2(String text) {
    int code = this.code;
    int scrut = code;
    // Codes 1, 3 and 7 are parsed as amounts. Code 0, 2, 5 and any unlisted code store the birth
    // date.
    switch (scrut) {
      case 1:
        this.activity.contractData.monthlyRent = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        break;
      case 3:
        this.activity.contractData.landlordId = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        break;
      case 4:
        this.activity.contractData.landlordName = text;
        break;
      case 6:
        this.activity.contractData.landlordPhone = text;
        break;
      case 7:
        double amount = com.elrara.bailliko.ContratBailActivity.parseAmount(text);
        // The int cast truncates toward zero, so 2.9 becomes 2.
        this.activity.contractData.quantity = (int) amount;
        break;
      case 8:
        this.activity.contractData.tenantBirthPlace = text;
        break;
      default:
        this.activity.contractData.tenantBirthDate = text;
        break;
    }
  }
}
