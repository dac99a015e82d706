package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Copies edited text into the current état des lieux, trimmed: kind 0 sets the off-peak electricity
 * reading, any other kind the kitchen comment. `value` must not be null.
 */
public final class EtatLieuxFieldListener implements EtatLieuxActivity.TextCallback {
   public final int kind;
   public final EtatLieuxActivity activity;

   public EtatLieuxFieldListener(EtatLieuxActivity host, int activityKind) {
      kind = activityKind;
      activity = host;
   }

   @Override
   public void onChanged(String value) {
      switch (kind) {
         case 0:
            activity.currentEdl.electricityOffPeakMeter = value.trim();
            break;
         default:
            activity.currentEdl.kitchenComment = value.trim();
            break;
      }
   }
}
