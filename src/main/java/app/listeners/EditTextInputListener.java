/*
 * Receives a date chosen in a picker and shows it in an EditText in French format. Kind 0 also
 * stores the ISO date as the field's tag, so it can later be read back unformatted.
 */
package app.listeners;

import android.widget.EditText;

import app.util2.FormatUtils;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.LoyersActivity;

public final class EditTextInputListener implements FormatUtils.DateSelectedListener {
   public final int kind;
   public final EditText textField;

   public EditTextInputListener(EditText editText, int activityKind) {
      kind = activityKind;
      textField = editText;
   }

   @Override
   public void onDateSelected(String isoDate) {
      switch (kind) {
         case 0: {
            String[] propertyTypes = BiensActivity.TYPES;
            // The tag is set before the display text so both hold the same date.
            textField.setTag(isoDate);
            textField.setText(FormatUtils.toFrenchDate(isoDate));
            break;
         }
         default: {
            textField.setText(FormatUtils.toFrenchDate(isoDate));
            break;
         }
      }
   }
}
