/*
 * Handles "Valider" in the covering multi-choice dialog. It joins the ticked labels into a
 * comma-separated string, stores that as the element's material and passes it on to the callback.
 * The checked array is the one the dialog ticks, so it reflects the user's final choice.
 */
package app.listeners;

import android.content.DialogInterface;

import app.util2.TextUtils2;
import app.util2.RecognizedTextCallback;

import com.elrara.bailliko.EtatLieuxActivity;

public final class MaterialChoiceListener implements DialogInterface.OnClickListener {
    public final EtatLieuxActivity activity;
    public final boolean[] checked;
    public final String room;
    public final String item;
    public final RecognizedTextCallback callback;

    public MaterialChoiceListener(EtatLieuxActivity activity, String[] coverings, boolean[] checked, String room, String item, RecognizedTextCallback callback) {
        this.activity = activity;
        this.checked = checked;
        this.room = room;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The labels come from TextUtils2.floorCoverings, not from the constructor argument.
        String[] coverings = TextUtils2.floorCoverings;
        StringBuilder builder = new StringBuilder();
        // Both checked and floorCoverings must hold at least 12 entries. With entries 0 and 3
        // ticked the result is label 0, then ", ", then label 3. With none ticked it is empty.
        for (int k = 0; k < 12; k++) {
            if (this.checked[k]) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(coverings[k]);
            }
        }
        String selected = builder.toString().trim();
        String trimmed = selected.trim();
        boolean isEmpty = trimmed.isEmpty();
        EtatLieuxActivity activity = this.activity;
        String room = this.room;
        String item = this.item;
        // An empty choice creates no new detail, but it clears the material of a detail that
        // already exists for this room and element. The callback is told in either case.
        if (!isEmpty || activity.details.containsKey(EtatLieuxActivity.keyOf(room, item))) {
            activity.getOrCreateDetail(room, item).material = trimmed;
        }
        callback.onSelected(selected);
    }
}
