/*
 * When clicked, opens the synthesis screen for one property, passing the property id stored at
 * construction as a long extra under "bien_id"; the home activity given to the constructor starts
 * the screen.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrara.bailliko.AccueilPremiumActivity;
import com.elrara.bailliko.BienSyntheseActivity;

/**
 * Clic sur un bien : ouvre sa synthèse.
 */
public final class BienOpenListener implements android.view.View.OnClickListener {
    public final AccueilPremiumActivity activity;
    /**
     * Fixed per listener, so each property view needs its own instance.
     */
    public final long bienId;

    public BienOpenListener(AccueilPremiumActivity activity, long bienId) {
        this.activity = activity;
        this.bienId = bienId;
    }

    @Override
    public final void onClick(View view) {
        AccueilPremiumActivity activity2 = this.activity;
        long j = this.bienId;
        Context baseContext = activity2;
        Intent intent = new Intent(baseContext, BienSyntheseActivity.class);
        intent.putExtra("bien_id", j);
        baseContext.startActivity(intent);
    }
}
