/*
 * Item-click handler for seven list screens, chosen by `kind`, which fixes the cast of `host` and
 * the list the position indexes. Kinds 0, 3, 4 and 5 open a bottom sheet of actions handled by
 * another listener. Kind 1 opens the lease detail screen. Kind 2 builds a month-by-month payment
 * summary for a tenant over the selected year. The default kind routes a search result to the
 * matching screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.ui.BaseActivity;
import app.model.Bailleur;
import app.model.Diagnostic;
import app.model.Lease;
import app.model.MeterReading;
import app.model.Occupant;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.BottomSheetBuilder;
import app.util2.FormatUtils;
import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BailleursActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.ComptabiliteActivity;
import com.elrara.bailliko.DiagnosticsActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.RappelsActivity;
import com.elrara.bailliko.RegularisationsActivity;
import com.elrara.bailliko.SearchActivity;

import java.util.ArrayList;

public final class ListItemClickHandler implements AdapterView.OnItemClickListener {
   public final int kind;
   public final BaseActivity host;

   public ListItemClickHandler(int activityKind, BaseActivity activity) {
      kind = activityKind;
      host = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
      switch (kind) {
         case 0: {
            BailleursActivity activity = (BailleursActivity) host;
            Bailleur bailleur = (Bailleur) activity.landlords.get(index);
            // The year is read at click time, so the PDF label reflects the currently selected
            // year.
            int year = activity.selectedYear();
            String[] actions = {
                  "Modifier",
                  "Relevé PDF " + year,
                  "Relevé par email",
                  "2044 bailleur (PDF)",
                  "2044 par email",
                  "Supprimer"
            };
            // The handler receives the sheet index, so the order of the six actions above is what
            // it maps to operations.
            DialogInterface.OnClickListener handler = new DialogActionHandler(activity, bailleur, 1);
            BottomSheetBuilder.createBottomSheet(activity, bailleur.name, actions, handler).show();
            break;
         }
         case 1: {
            BauxActivity activity = (BauxActivity) host;
            Lease selected = (Lease) activity.visibleLeases.get(index);
            Intent intent = new Intent(activity, BailDetailActivity.class);
            // Same "bail_id" extra key that BailDetailClickListener uses when it opens
            // IrlActivity.
            intent.putExtra("bail_id", selected.id);
            activity.startActivity(intent);
            break;
         }
         case 2: {
            ComptabiliteActivity activity = (ComptabiliteActivity) host;
            Tenant tenant = (Tenant) activity.tenantRows.get(index);
            int year = activity.getSelectedYear();
            ArrayList<Lease> leases = activity.db.listBauxByLocataire(tenant.id);
            StringBuilder message = new StringBuilder();
            double totalDue = 0, totalPaid = 0;
            // For each month, the amounts due and paid are summed across all of the tenant's
            // leases.
            for (int month = 1; month <= 12; month++) {
               double monthDue = 0, monthPaid = 0;
               for (Lease lease : leases) {
                  // A lease with no rent call for that month adds nothing.
                  RentCall rent = activity.db.findQuittanceByMonth(lease.id, month, year);
                  if (rent != null) {
                     monthDue += rent.totalAmount;
                     // The paid amount is capped at the amount due, so an overpayment does not
                     // hide arrears. For example, 600 paid on 500 due counts as 500.
                     monthPaid += Math.min(rent.paidAmount, rent.totalAmount);
                  }
               }
               // Months with nothing due are left out of both the message and the totals.
               if (monthDue <= 0) continue;
               totalDue += monthDue;
               totalPaid += monthPaid;
               // The 0.005 tolerance absorbs floating-point rounding: 499.996 paid against 500 due
               // is marked ✓.
               String status = (monthPaid >= monthDue - 0.005) ? "  ✓" : "  ✗";
               message.append(FormatUtils.monthName(month)).append(" : ").append(FormatUtils.formatEuro(monthPaid)).append(" / ").append(FormatUtils.formatEuro(monthDue)).append(status).append("\n");
            }
            // totalDue stays 0 only when every month was skipped, which leaves the message with no
            // month lines.
            if (totalDue == 0) message.append("Aucun loyer sur cette année.\n");
            message.append("\nTotal : ").append(FormatUtils.formatEuro(totalPaid)).append(" / ").append(FormatUtils.formatEuro(totalDue));
            new AlertDialog.Builder(activity).setTitle("💶 " + tenant.getDisplayName() + " - " + year).setMessage(message.toString()).setPositiveButton("Fermer", null).show();
            break;
         }
         case 3: {
            DiagnosticsActivity activity = (DiagnosticsActivity) host;
            Diagnostic diagnostic = (Diagnostic) activity.diagnostics.get(index);
            String[] actions = {"Modifier", "Supprimer"};
            DialogInterface.OnClickListener handler = new DialogActionListener(activity, diagnostic, 3);
            BottomSheetBuilder.createBottomSheet(activity, diagnostic.type, actions, handler).show();
            break;
         }
         case 4: {
            RappelsActivity activity = (RappelsActivity) host;
            Occupant occupant = activity.rappels.get(index);
            // A non-zero `done` value offers the undo action in first place. The handler relies on
            // index 0 being this toggle.
            String doneAction = occupant.done != 0 ? "↩️ Marquer à faire" : "✅ Marquer comme fait";
            String[] actions = {doneAction, "Modifier", "Supprimer"};
            DialogInterface.OnClickListener handler = new DialogClickHandler(activity, occupant, 3);
            BottomSheetBuilder.createBottomSheet(activity, occupant.title, actions, handler).show();
            break;
         }
         case 5: {
            RegularisationsActivity activity = (RegularisationsActivity) host;
            MeterReading regularisation = activity.regularisations.get(index);
            String[] actions = {"Modifier", "Décompte PDF", "Envoyer par email", "Supprimer"};
            DialogInterface.OnClickListener handler = new DialogClickHandler(activity, regularisation, 4);
            // Code 4 tells DialogClickHandler to use the four regularisation actions, in this
            // order.
            BottomSheetBuilder.createBottomSheet(activity, "Régularisation " + regularisation.year, actions, handler).show();
            break;
         }
         default: {
            SearchActivity activity = (SearchActivity) host;
            // A result row holds its type in [0] and its numeric id in [3]. A non-numeric [3]
            // makes parseLong throw.
            String[] result = activity.results.get(index);
            if ("bien".equals(result[0])) {
               Intent intent = new Intent(activity, BiensActivity.class);
               intent.putExtra("open_bien_id", Long.parseLong(result[3]));
               activity.startActivity(intent);
            } else if ("loc".equals(result[0])) {
               Intent intent = new Intent(activity, LocatairesActivity.class);
               intent.putExtra("open_locataire_id", Long.parseLong(result[3]));
               activity.startActivity(intent);
            } else {
               // Any other result type opens the rents screen with no target item.
               activity.startActivity(new Intent(activity, LoyersActivity.class));
            }
            break;
         }
      }
   }
}
