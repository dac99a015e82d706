package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.util2.FormatUtils;
import app.util2.OcrResultCallback;
import com.elrara.bailliko.EtatLieuxActivity;

/**
 * Click listener for EtatLieux buttons bound to an input field.
 *
 * mode 0 → show the date picker for the field
 * other  → start voice input for the field
 */
public final class EtatLieuxClickListener implements View.OnClickListener {

    public final int mode;
    public final EtatLieuxActivity activity;
    public final EditText editText;

    public EtatLieuxClickListener(EtatLieuxActivity activity,
                                   EditText editText, int mode) {
        this.mode   = mode;
        this.activity   = activity;
        this.editText   = editText;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 0 falls to voice input, so every click on a bound field does
        // something.
        switch (mode) {
            case 0:
                // The picker starts from the date of the current état des lieux; the callback is
                // handed the activity and this same field.
                FormatUtils.showDatePicker(activity,
                        activity.currentEdl.date,
                        new OcrResultCallback(
                                activity,
                                editText));
                break;
            default:
                activity.startDictation(editText);
                break;
        }
    }
}
