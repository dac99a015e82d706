/*
 * Opens an action sheet for a prospect tapped in an expandable list. The prospect is found through
 * its group and child positions in activity.groupes. The sheet's entries depend on which contact
 * details are present, and ProspectActionListener receives that same list together with the
 * prospect.
 */
package app.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import app.model.Prospect;
import app.text.TextJoiner;
import app.util2.BottomSheetBuilder;
import com.elrara.bailliko.ProspectsActivity;

import java.util.ArrayList;

public final class ProspectsChildClickListener implements ExpandableListView.OnChildClickListener {
    public final ProspectsActivity activity;

    public ProspectsChildClickListener(ProspectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ProspectsActivity activity = this.activity;
        Prospect prospect = activity.groupes.get(groupPosition).prospects.get(childPosition);
        ArrayList actions = new ArrayList();
        actions.add("Modifier");
        actions.add("📁 Dossier documents");
        // Call and email entries appear only when the field is non-empty, so an entry's position
        // changes from one prospect to another. For example, with no phone, "Créer le locataire"
        // is third instead of fourth.
        if (!prospect.phone.isEmpty()) actions.add("📞 Appeler");
        if (!prospect.email.isEmpty()) actions.add("✉️ Envoyer un email");
        actions.add("➕ Créer le locataire");
        actions.add("Supprimer");
        // The title is the first name, a space and the last name, or the last name alone when the
        // first name is empty.
        String title = (prospect.firstName.isEmpty() ? "" : TextJoiner.join(prospect.firstName, " ", new StringBuilder())) + prospect.lastName;
        BottomSheetBuilder.createBottomSheet(activity, title, (String[]) actions.toArray(new String[0]), new ProspectActionListener(activity, actions, prospect)).show();
        // Returning true marks the click as handled.
        return true;
    }
}
