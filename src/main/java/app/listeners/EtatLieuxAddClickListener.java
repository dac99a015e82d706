/*
 * Handles the add buttons on EtatLieuxActivity. With action 0, a predefined room key gets an
 * automatic numbered name and is added at once, while the key "AUTRE" opens a dialog asking for a
 * free room name, handled by ActionDialogHandler. Any other action opens a dialog for a custom
 * element name, handled by RenameClickHandler. In every branch the key is passed on to the
 * activity or to the handler.
 */
package app.listeners;

import com.elrara.bailliko.EtatLieuxActivity;

import app.text.TextJoiner;

public final class EtatLieuxAddClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final EtatLieuxActivity activity;
    public final String key;

    public EtatLieuxAddClickListener(EtatLieuxActivity activity, String key, int action) {
        this.action = action;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (action) {
            case 0:
                if (!"AUTRE".equals(key)) {
                    String label;
                    // A key that matches none of the listed ones falls back to the generic label
                    // Pièce rather than failing.
                    if ("CHAMBRE".equals(key)) {
                        label = "Chambre";
                    } else if ("SDB".equals(key)) {
                        label = "Salle de bain";
                    } else if ("WC".equals(key)) {
                        label = "WC";
                    } else if ("CELLIER".equals(key)) {
                        label = "Cellier";
                    } else if ("GARAGE".equals(key)) {
                        label = "Garage";
                    } else {
                        label = "Pièce";
                    }
                    // Premier nom libre « <libellé> n », sinon suffixe horodaté
                    String name = null;
                    // Tries "<label> 1" through "<label> 49" and keeps the first name the activity
                    // does not report as taken. For example, with Chambre 1 and Chambre 2 already
                    // present, the new room becomes Chambre 3.
                    for (int n = 1; n < 50; n++) {
                        String candidate = label + " " + n;
                        if (!activity.isRoomNameTaken(candidate)) {
                            name = candidate;
                            break;
                        }
                    }
                    if (name == null) {
                        name = TextJoiner.builderOf(label, " ").append(System.currentTimeMillis()).toString();
                    }
                    activity.addCustomRoom(key, name);
                    return;
                }
                // Only the AUTRE key reaches this point. The EditText is the dialog's only view,
                // and ActionDialogHandler (action 1) receives it along with the key when Ajouter
                // is pressed.
                android.widget.EditText nom = new android.widget.EditText(activity);
                nom.setHint("Nom de la pièce (ex : Bureau, Véranda...)");
                new android.app.AlertDialog.Builder(activity).setTitle("Nouvelle pièce").setView(nom)
                        .setPositiveButton("Ajouter", new app.listeners.ActionDialogHandler(activity, nom, key, 1))
                        .setNegativeButton("Annuler", null).show();
                return;

            default:
                android.widget.EditText saisie = new android.widget.EditText(activity);
                saisie.setHint("Nom de l'élément (ex : Store banne)");
                new android.app.AlertDialog.Builder(activity).setTitle("Élément personnalisé").setView(saisie)
                        .setPositiveButton("Ajouter", new app.listeners.RenameClickHandler(activity, saisie, key))
                        .setNegativeButton("Annuler", null).show();
                return;
        }
    }
}
