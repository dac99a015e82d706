/*
 * Opens the summary screen for one property from the premium property list. The property id is
 * captured at construction and passed under the "bien_id" extra, so each row needs its own
 * listener instance.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrara.bailliko.BienSyntheseActivity;
import com.elrara.bailliko.BiensPremiumActivity;

public final class BienSyntheseClickListener implements View.OnClickListener {
    public final BiensPremiumActivity biensActivity;
    public final long bienId;

    public BienSyntheseClickListener(BiensPremiumActivity biensActivity, long bienId) {
        this.biensActivity = biensActivity;
        this.bienId = bienId;
    }

    @Override
    public final void onClick(View view) {
        int filterAll = BiensPremiumActivity.FILTER_ALL;
        Context context = this.biensActivity;
        Intent intent = new Intent(context, BienSyntheseActivity.class);
        intent.putExtra("bien_id", this.bienId);
        context.startActivity(intent);
    }
}
