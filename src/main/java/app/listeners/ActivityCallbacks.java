package app.listeners;

import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.EtatLieuxActivity;
import com.elrara.bailliko.IrlActivity;

import java.util.List;

import app.ui.BaseActivity;
import app.util2.FormatUtils;

/**
 * One object serves three callbacks. Each method casts the activity to a different screen, so
 * register it only where that cast holds.
 */
public final class ActivityCallbacks implements
      FormatUtils.DateSelectedListener,
      EtatLieuxActivity.TextCallback,
      androidx.lifecycle.Observer
{
   public final BaseActivity activity;

   public ActivityCallbacks(BaseActivity activity)
   {
      this.activity = activity;
   }

   /** Liste reçue de l'observateur : rafraîchit l'écran IRL. */
   @Override
   public void onChanged(Object obj)
   {
      ((IrlActivity) activity).onWorkStatesChanged(
            false, (List) obj);
   }

   /**
    * Surrounding whitespace is trimmed before the text is stored as the outdoor comment.
    */
   @Override
   public void onChanged(String text)
   {
      ((EtatLieuxActivity) activity).currentEdl.outdoorComment = text.trim();
   }

   /** Sélecteur de date : affiche la date choisie. */
   @Override
   public void onDateSelected(String isoDate)
   {
      ((BailEditActivity)activity).endDateField.setText(
            FormatUtils.toFrenchDate(isoDate));
   }
}
