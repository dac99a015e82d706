/*
 * One click handler shared by two screens: the kind picks the action and the meaning of the three
 * untyped fields. Kind 0, on the property screen, copies an ad built from two text fields to the
 * clipboard and saves both texts on the property. Any other kind, on the inspection screen, opens
 * a multi-choice dialog of floor coverings, pre-ticked from the element's current value. Its
 * buttons hand off to MaterialChoiceListener and FreeTextPickerListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.model.Property;
import app.util2.TextUtils2;
import app.util2.RecognizedTextCallback;

import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.EtatLieuxActivity;

public final class MaterialPickerClickListener implements View.OnClickListener {
    public final BaseActivity host;
    public final Object data;
    public final Object item;
    public final Object extra;
    public final int kind;

    public MaterialPickerClickListener(BaseActivity host, Object data, Object item, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.data = data;
        this.item = item;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object extra = this.extra;
        Object item = this.item;
        Object data = this.data;
        BaseActivity host = this.host;
        switch (kind) {
            case 0: {
                BiensActivity activity = (BiensActivity) host;
                EditText text = (EditText) data;
                EditText text2 = (EditText) item;
                Property property = (Property) extra;
                String[] propertyTypes = BiensActivity.TYPES;
                // The ad is the trimmed first field, a blank line, then the trimmed second field.
                String announce = text.getText().toString().trim() + "\n\n" + text2.getText().toString().trim();
                ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("annonce", announce));
                activity.saveTexts(property, text, text2);
                Toast.makeText(activity, "Annonce copiée — collez-la sur la plateforme", Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                EtatLieuxActivity activity = (EtatLieuxActivity) host;
                EtatLieuxActivity.ElementRef element = (EtatLieuxActivity.ElementRef) data;
                String[] values = (String[]) item;
                TextView valueView = (TextView) extra;
                String category = element.room;
                String key = element.element;
                String current = values[0];
                // values is a one-slot holder for the element's current value. The callback
                // receives it together with the view that displays it, so both can be updated
                // after a choice.
                RecognizedTextCallback callback = new RecognizedTextCallback(activity, values, valueView);
                String[] coverings = TextUtils2.floorCoverings;
                boolean[] checked = new boolean[12];
                // A missing value is treated as empty so the split below always has a string to
                // work on.
                if (current == null) {
                    current = "";
                }
                // Pre-check the coverings already present in the comma-separated value
                for (int k = 0; k < 12; k++) {
                    // A value of "a, B" splits into "a" and " B". Each part is trimmed and
                    // compared ignoring case, so labels spelled "A" or "b" would both be ticked.
                    for (String part : current.split(",")) {
                        if (coverings[k].equalsIgnoreCase(part.trim())) {
                            checked[k] = true;
                            break;
                        }
                    }
                }
                // The same checked array goes to ChoiceCheckListener and MaterialChoiceListener,
                // so the ticks made in the dialog are what "Valider" reads. The free-text dialog
                // starts from the current value.
                new AlertDialog.Builder(activity).setTitle("Revêtement / matière").setMultiChoiceItems(coverings, checked, new ChoiceCheckListener(checked)).setPositiveButton("Valider", new MaterialChoiceListener(activity, coverings, checked, category, key, callback)).setNeutralButton("✎ Libre", new FreeTextPickerListener(activity, current, category, key, callback)).setNegativeButton("Annuler", null).show();
                return;
            }
        }
    }
}
