/*
 * Item-click handler shared by four list screens. `kind` selects which activity type `host` is
 * cast to and which list the clicked position indexes. Kinds 0 to 2 open a bottom sheet titled by
 * the item and hand the chosen action, together with the item, to another dialog listener. Any
 * other kind delegates to LocatairesActivity.showTenantMenu. A `host` whose type does not match
 * its `kind` fails with ClassCastException on click.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.ui.BaseActivity;
import app.model.Depense;
import app.model.Document2;
import app.model.InsurancePolicy;
import app.model.Tenant;
import app.util2.BottomSheetBuilder;
import app.util2.DialogClickListener;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.LocatairesActivity;

import java.util.ArrayList;

public final class DetailItemClickHandler implements AdapterView.OnItemClickListener {
   public final int kind;
   public final BaseActivity host;

   public DetailItemClickHandler(int activityKind, BaseActivity activity) {
      kind = activityKind;
      host = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
      switch (kind) {
         case 0: {
            DepensesActivity activity = (DepensesActivity) host;
            // The position is used directly as a list index, so `depenses` must be in the same
            // order as the adapter rows.
            Depense depense = (Depense) activity.depenses.get(index);
            String[] actions = {"Modifier", "Supprimer"};
            // The listener receives the sheet button index, so the order of `actions` determines
            // which operation each index triggers.
            DialogInterface.OnClickListener handler = new DialogActionListener(activity, depense, 2);
            BottomSheetBuilder.createBottomSheet(activity, depense.label, actions, handler).show();
            break;
         }
         case 1: {
            DocumentsBienActivity activity = (DocumentsBienActivity) host;
            Document2 document = activity.documents.get(index);
            ArrayList<String> actions = new ArrayList<>();
            actions.add("Voir");
            actions.add("Modifier");
            actions.add("Envoyer par email");
            actions.add("Supprimer");
            // The actions list itself is passed to the listener, which can then map the clicked
            // index back to its label.
            DialogInterface.OnClickListener handler = new MultiActionClickListener(activity, actions, document, 0);
            BottomSheetBuilder.createBottomSheet(activity, document.title, actions.toArray(new String[0]), handler).show();
            break;
         }
         case 2: {
            InventaireActivity activity = (InventaireActivity) host;
            InsurancePolicy selected = activity.articles.get(index);
            String[] actions = {"Modifier", "📸 Photos", "Supprimer"};
            // Code 4 selects this inventory-article behaviour inside DialogClickListener.
            DialogInterface.OnClickListener handler = new DialogClickListener(activity, 4, selected);
            BottomSheetBuilder.createBottomSheet(activity, selected.designation, actions, handler).show();
            break;
         }
         default: {
            LocatairesActivity activity = (LocatairesActivity) host;
            // The position indexes `filteredTenants`, so it must be the list currently shown, not
            // the full tenant list.
            Tenant tenant = activity.filteredTenants.get(index);
            activity.showTenantMenu(tenant);
            break;
         }
      }
   }
}
