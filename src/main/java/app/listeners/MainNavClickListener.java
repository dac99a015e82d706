package app.listeners;

import android.content.Intent;
import android.view.View;

import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.MainActivity;
import com.elrara.bailliko.RelancesActivity;
import com.elrara.bailliko.TresorerieActivity;

import app.util2.ShareHelper;

/** Tiroir de navigation de l'écran principal : écouteur de clic effectuant une action différente selon la valeur mémorisée (ouvrir Biens, refermer le tiroir, ouvrir Trésorerie, afficher la suggestion, ouvrir Relances). */
public final class MainNavClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public MainNavClickListener(MainActivity mainActivity, int actionCode) {
        action = actionCode;
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0–3 are explicit; any other value opens Relances.
        switch (action) {
            case 0:
                // Unlike codes 2 and the default, this path starts Biens without closing the
                // drawer.
                Intent intent = new Intent(activity, BiensActivity.class);
                activity.startActivity(intent);
                break;
            case 1:
                activity.drawerLayout.close();
                break;
            case 2:
                activity.openFromDrawer(TresorerieActivity.class);
                break;
            case 3:
                // The drawer is closed before the suggestion dialog is shown.
                activity.drawerLayout.close();
                ShareHelper.showSuggestionDialog(activity);
                break;
            default:
                activity.openFromDrawer(RelancesActivity.class);
                break;
        }
    }
}
