/*
 * Shows the new-provider text field only when the last entry of the expense dialog's provider
 * spinner is selected, and hides it for every other choice.
 */
package com.elrara.bailliko;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;

public final class PrestataireSelectListener
   implements AdapterView.OnItemSelectedListener
{
   public final EditText newPrestataireField;

   /**
    * Must be the same list that backs the spinner, so that index size - 1 is the new-provider
    * entry.
    */
   public final ArrayList options;

   public PrestataireSelectListener(EditText et, ArrayList al)
   {
      newPrestataireField = et;
      options = al;
   }

   @Override
   public void onItemSelected(AdapterView adapterView, View view, int i, long l)
   {
      // The last option opens the field for a new provider
      newPrestataireField.setVisibility(i == options.size() - 1 ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onNothingSelected(AdapterView adapterView)
   {
   }
}
