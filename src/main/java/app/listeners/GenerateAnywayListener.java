package app.listeners;

import android.content.DialogInterface;

import com.elrara.bailliko.LoyersActivity;

/**
 * "Générer quand même" for a month not yet reached: generates that month's receipts.
 */
public final class GenerateAnywayListener implements DialogInterface.OnClickListener {
    public final LoyersActivity activity;
    public final int month;
    public final int year;

    public GenerateAnywayListener(LoyersActivity activity, int month, int year) {
        this.activity = activity;
        this.month = month;
        this.year = year;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        activity.generateQuittances(month, year);
    }
}
