/*
 * Handles one button on the lease detail screen, and the int action chosen at construction decides
 * what it does. Action 0 looks at the lease's legal regime. An unfurnished ("vide"), furnished
 * ("meubl") or mobility ("mobilit") lease opens the contract entry screen. Any other regime, or
 * none, generates the lease PDF right away and opens it. Every other action value opens the
 * deposit account screen.
 */
package app.listeners;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.CompteCautionActivity;
import com.elrara.bailliko.ContratBailActivity;

public final class BailActionClickListener implements android.view.View.OnClickListener {

   /**
    * Only 0 is told apart; every other value takes the default branch to CompteCautionActivity.
    */
   public final int action;
   public final BailDetailActivity activity;

   public BailActionClickListener(BailDetailActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(android.view.View view) {
      switch (action) {
         case 0: {
            // Baux vide, meublé ou mobilité : saisie du contrat ; sinon PDF direct.
            String regime = activity.lease.legalRegime;
            String lowerRegime;
            // A null regime becomes the empty string, which contains none of the tested words, so
            // a lease without a regime goes straight to PDF generation.
            if (regime == null) {
               lowerRegime = "";
            } else {
               lowerRegime = regime.toLowerCase();
            }
            // The tests look for substrings in the lowercased text, so "Meublé" becomes "meublé",
            // contains "meubl" and opens the contract screen. A regime such as "commercial"
            // matches nothing and produces the PDF.
            if (!lowerRegime.contains("vide") && !lowerRegime.contains("meubl")
                  && !lowerRegime.contains("mobilit")) {
               try {
                  java.io.File pdfFile = app.util2.PdfGenerator.generateLeasePdf(
                        activity, activity.database, activity.lease);
                  android.widget.Toast.makeText(activity,
                        "PDF g\u00e9n\u00e9r\u00e9 : " + pdfFile.getName(),
                        android.widget.Toast.LENGTH_LONG).show();
                  app.util2.ShareHelper.openPdf(activity, pdfFile);
               } catch (Exception exception) {
                  android.widget.Toast.makeText(activity,
                        "Erreur PDF : " + exception.getMessage(),
                        android.widget.Toast.LENGTH_LONG).show();
               }
            } else {
               android.content.Intent contratIntent = new android.content.Intent(activity,
                     ContratBailActivity.class);
               // The contract screen gets the current lease id under the "bail_id" extra.
               contratIntent.putExtra("bail_id", activity.lease.id);
               activity.startActivity(contratIntent);
            }
            break;
         }
         default:
            activity.startActivity(new android.content.Intent(activity,
                  CompteCautionActivity.class));
            break;
      }
   }
}
