/*
 * Handles a click whose meaning depends on mode, with item and extra cast to the types that mode
 * needs. Mode 0 expects a BiensActivity, a Property and an EditText, and opens a date picker that
 * reports to an EditTextInputListener on that field. Any other mode expects an EtatLieuxActivity,
 * a String title and a File, and starts SignatureActivity. Types that don't match the mode throw a
 * ClassCastException.
 */
package app.listeners;

import android.view.View;

import app.ui.BaseActivity;

/**
 * Listener d'un clic regroupant plusieurs actions de la même forme ; le champ
 * {@code mode} sélectionne l'opération.
 */
public final class MultiActionClickListener3 implements View.OnClickListener {

   /** 0 : sélecteur de date d'un bien ; autre : écran de signature. */
   public final int mode;
   public final BaseActivity activity;
   /**
    * Mode 0 expects a Property; other modes expect the String title.
    */
   public final Object item;
   /**
    * Mode 0 expects the date EditText; other modes expect the File to sign.
    */
   public final Object extra;

   public MultiActionClickListener3(
         BaseActivity activity, Object item, Object extra, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.item = item;
      this.extra = extra;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0: { // Sélecteur de date du bien
            final com.elrara.bailliko.BiensActivity biensActivity =
                  (com.elrara.bailliko.BiensActivity) activity;
            final app.model.Property property = (app.model.Property) item;
            final android.widget.EditText dateInput =
                  (android.widget.EditText) extra;
            String leaseDate = property.purchaseDate;
            // A null or empty purchase date opens the picker on today's ISO date instead.
            if (leaseDate == null || leaseDate
                  .isEmpty())
            {
               leaseDate = app.util2.FormatUtils.todayIso();
            }
            app.util2.FormatUtils.showDatePicker(biensActivity, leaseDate,
                  new EditTextInputListener(dateInput, 0));
            break;
         }
         default: { // Signature
            final com.elrara.bailliko.EtatLieuxActivity edlActivity =
                  (com.elrara.bailliko.EtatLieuxActivity) activity;
            final String title = (String) item;
            final java.io.File docFile = (java.io.File) extra;
            android.content.Intent signIntent = new android.content.Intent(
                  edlActivity, com.elrara.bailliko.SignatureActivity.class);
            signIntent.putExtra("titre", "Signature : " + title);
            // The file is passed as its absolute path string under "fichier"; the title under
            // "titre" gets the "Signature : " prefix.
            signIntent.putExtra("fichier", docFile.getAbsolutePath());
            edlActivity.startActivity(signIntent);
            break;
         }
      }
   }
}
