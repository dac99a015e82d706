/*
 * Combines two unrelated callbacks on one BaseActivity. A license result refreshes the
 * MainActivity dashboard whatever its status or success. A picked date is shown in French form in
 * BailEditActivity's start date field. Each method casts the activity, so only the matching screen
 * may receive that callback.
 */
package app.listeners;

import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.MainActivity;

import app.ui.BaseActivity;
import app.util2.FormatUtils;
import app.util2.LicenseUtil;

public final class MainRefreshCallbacks implements
      FormatUtils.DateSelectedListener,
      LicenseUtil.LicenseCallback
{
   public final BaseActivity activity;

   public MainRefreshCallbacks(BaseActivity activity)
   {
      this.activity = activity;
   }

   /** Résultat reçu : rafraîchit le tableau de bord. */
   @Override
   public void onResult(String status, boolean success)
   {
      ((MainActivity) activity).refreshDashboard();
   }

   /** Sélecteur de date : affiche la date choisie. */
   @Override
   public void onDateSelected(String isoDate)
   {
      ((BailEditActivity)activity).startDateField.setText(
            FormatUtils.toFrenchDate(isoDate));
   }
}
