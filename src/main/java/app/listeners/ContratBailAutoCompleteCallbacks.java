/*
 * Serves two unrelated callbacks through the same three untyped fields, and the constructor used
 * decides which callback may run. The guarantor constructor stores the activity, a one-element
 * array holding the current value and the guarantor list. onValueSelected then uses these to write
 * a description of the picked guarantor into the contract data, save it and redraw the current
 * step. The date constructor stores a one-element date holder, a one-element boolean flag and an
 * EditText for onDateSelected. Calling the other callback casts the fields to the wrong types and
 * throws a ClassCastException.
 */
package app.listeners;

import com.elrara.bailliko.ContratBailActivity;

import app.util2.FormatUtils;

public final class ContratBailAutoCompleteCallbacks implements
      ContratBailActivity.StringCallback,
      app.util2.FormatUtils.DateSelectedListener {

   public final Object owner;
   public final String[] selected;
   public final Object container;

   /**
    * Used for guarantor selection: owner is the activity, selected[0] is the value already chosen
    * and container is the list of Garant objects.
    */
   public ContratBailAutoCompleteCallbacks(
         ContratBailActivity activity, String[] category, java.util.ArrayList disaster) {
      this.owner = activity;
      this.selected = category;
      this.container = disaster;
   }

   /**
    * Used for date selection: owner is the boolean flag array and container is the field that
    * displays the date.
    */
   public ContratBailAutoCompleteCallbacks(
         String[] category, boolean[] changing, android.widget.EditText field) {
      this.selected = category;
      this.owner = changing;
      this.container = field;
   }

   @Override
   public void onValueSelected(String value) {
      final ContratBailActivity activity = (ContratBailActivity) owner;
      java.util.ArrayList garants = (java.util.ArrayList) container;
      // Choosing the value already held in selected[0] returns at once, without saving or
      // redrawing.
      if (value.equals(selected[0])) {
         return;
      }
      java.util.Iterator it = garants.iterator();
      while (it.hasNext()) {
         app.model.Garant garant = (app.model.Garant) it.next();
         if (!garant.name.equals(value)) continue;
         // Only the first guarantor whose name matches is used, and its empty parts are left out.
         // For example, name "A", type "physique", no address, phone "01" and no reference give "A
         // (physique) - Tél : 01".
         StringBuilder builder = new StringBuilder(garant.name);
         if (!garant.personType.isEmpty()) {
            builder.append(" (").append(garant.personType).append(")");
         }
         if (!garant.address.isEmpty()) {
            builder.append(" - ").append(garant.address);
         }
         if (!garant.phone.isEmpty()) {
            builder.append(" - T\u00e9l : ").append(garant.phone);
         }
         if (!garant.reference.isEmpty()) {
            builder.append(" - R\u00e9f : ").append(garant.reference);
         }
         activity.contractData.heating = builder.toString();
         break;
      }
      // Saving and redrawing also happen when no guarantor in the list matches the value.
      activity.saveContractType();
      activity.showStep(activity.currentStep);
   }

   @Override
   public void onDateSelected(String date) {
      boolean[] changing = (boolean[]) owner;
      android.widget.EditText field = (android.widget.EditText) container;
      // The one-element arrays are shared with whoever created this listener. selected[0] receives
      // the ISO date and changing[0] is reset before the field shows the French form.
      selected[0] = date;
      changing[0] = false;
      field.setText(FormatUtils.toFrenchDate(date));
   }
}
