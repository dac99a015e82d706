/*
 * Runs once a site check has finished. It closes the progress dialog first, then either opens the
 * order page in a browser or, when the site was unreachable, shows a notice and hands a prefilled
 * order e-mail to the share helper. The offer string sets the price and appears in both the e-mail
 * subject and body. The device identifier is added to the body so the order can be matched to this
 * device.
 */
package app.listeners;

/**
 * Opens the order page when the site is reachable, otherwise prepares an order e-mail.
 */
public final class CommandeEmailRunnable implements Runnable {
  public final com.elrara.bailliko.AbonnementActivity activity;
  public final android.app.ProgressDialog progressDialog;
  public final boolean siteAvailable;
  public final String offer;
  public CommandeEmailRunnable(com.elrara.bailliko.AbonnementActivity abo, android.app.ProgressDialog pd, boolean ok, String versionNumber) {
    this.activity = abo;
    this.progressDialog = pd;
    this.siteAvailable = ok;
    this.offer = versionNumber;
  }
  @Override
  public final void run() {
    int idx = com.elrara.bailliko.AbonnementActivity.MODE_NORMAL;
    com.elrara.bailliko.AbonnementActivity act = this.activity;
    // Any exception from dismissing is swallowed so that the order step below still runs.
    try {
      android.app.ProgressDialog pd = this.progressDialog;
      pd.dismiss();
    } catch (Exception e) {
      // ignore dismiss failures
    }
    boolean ok = this.siteAvailable;
    if (ok) {
      final android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse("https://exemplo.example/commande.html"));
      // If no installed app can handle the view intent, startActivity throws; the toast is shown
      // instead of a crash.
      try {
        act.startActivity(intent);
      } catch (Exception e2) {
        java.lang.String msg = "Impossible d'ouvrir la page de commande";
        android.widget.Toast.makeText(act, msg, android.widget.Toast.LENGTH_LONG).show();
      }
    } else {
      android.widget.Toast.makeText(act, "Site EXEMPLO indisponible — commande par email", android.widget.Toast.LENGTH_LONG).show();
      java.util.Calendar cal = java.util.Calendar.getInstance();
      // Field 1 is Calendar.YEAR, so the subject and body carry the current calendar year.
      java.lang.String year = String.valueOf(cal.get(1));
      java.lang.String version = this.offer;
      // Only the exact string "SOLO" gets the lower price. Any other offer, including null, gets
      // the higher one, because equals is called on the literal.
      java.lang.String price = "SOLO".equals(version) ? "59 €" : "119 €";
      java.lang.String to = "contact@exemplo.example";
      java.lang.String subject = "Commande licence Bailliko " + version + " " + year;
      java.lang.String body = "Bonjour,\n\nJe souhaite commander une licence Bailliko " + version + " pour l'année " + year + " (" + price + ").\n\nIdentifiant de mon appareil : " + app.util2.DeviceUtils.getAndroidId(act) + "\n\nMerci de m'indiquer les modalités de paiement.\n\nCordialement.";
      app.util2.ShareHelper.composeEmail(act, to, subject, body);
    }
  }
}
