/*
 * Routes a main-screen menu click by action code. Documents and rents open with a plain
 * startActivity. Accounting, statistics and settings go through the activity's openFromDrawer. Two
 * codes show the suggestion dialog or the alerts dialog instead of opening a screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.elrara.bailliko.ComptabiliteActivity;
import com.elrara.bailliko.DocumentsActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.StatistiquesActivity;

import app.util2.ShareHelper;

public final class MainMenuListener
		implements View.OnClickListener {

	/**
	 * Codes 0 to 5 pick fixed targets; any other value opens the rents screen.
	 */
	public final int action;
	public final MainActivity activity;

	public MainMenuListener(MainActivity activity, int i) {
		this.action = i;
		this.activity = activity;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		int action = this.action;
		MainActivity activity = this.activity;
		if (action == 0) {
			activity.startActivity(new Intent(activity, DocumentsActivity.class));
		} else if (action == 1) {
			ShareHelper.showSuggestionDialog(activity);
		} else if (action == 2) {
			activity.openFromDrawer(ComptabiliteActivity.class);
		} else if (action == 3) {
			activity.openFromDrawer(StatistiquesActivity.class);
		} else if (action == 4) {
			activity.openFromDrawer(SettingsActivity.class);
		} else if (action == 5) {
			activity.showAlertsDialog();
		} else {
			activity.startActivity(new Intent(activity, LoyersActivity.class));
		}
	}
}
