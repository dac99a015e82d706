/*
 * Opens the document screen for a tenant, saving a new tenant first. When the tenant has no id
 * yet, the form fields are copied in and a last name is required. The tenant is then inserted
 * through db.insertLocataire, and the filtered list is refreshed. A tenant that already has an id
 * skips all of this, so form changes are not written here. In both cases
 * DocumentsLocataireActivity starts with the tenant id under "locataire_id".
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.LocatairesActivity;

import app.model.Tenant;
import app.text.TextHelper;

public final class LocataireSaveClickListener implements View.OnClickListener {

   public final LocatairesActivity activity;
   public final Tenant tenant;
   public final EditText nameField;
   public final Spinner typeSpinner;
   public final String[] documentTypes;
   public final EditText firstNameField;
   public final EditText emailField;
   public final EditText phoneField;
   public final EditText addressField;

   public LocataireSaveClickListener(LocatairesActivity activity, Tenant tenant, EditText nameField, Spinner typeSpinner, String[] documentTypes, EditText firstNameField, EditText emailField, EditText phoneField, EditText addressField) {
      this.activity = activity;
      this.tenant = tenant;
      this.nameField = nameField;
      this.typeSpinner = typeSpinner;
      this.documentTypes = documentTypes;
      this.firstNameField = firstNameField;
      this.emailField = emailField;
      this.phoneField = phoneField;
      this.addressField = addressField;
   }

   @Override
   public final void onClick(View v) {
      LocatairesActivity activity = this.activity;
      // Un nouveau locataire est enregistré avant d'ouvrir ses documents
      if (tenant.id <= 0L) {
         tenant.lastName = TextHelper.textOf(nameField);
         // Spinner position 0 means no civility and stores an empty string. Any other position
         // picks the documentTypes entry at the same index, so position 2 stores documentTypes[2],
         // and the array must match the spinner's order.
         String kind = typeSpinner.getSelectedItemPosition() == 0 ? "" : documentTypes[typeSpinner.getSelectedItemPosition()];
         tenant.civility = kind;
         tenant.firstName = TextHelper.textOf(firstNameField);
         tenant.email = TextHelper.textOf(emailField);
         tenant.phone = TextHelper.textOf(phoneField);
         tenant.address = TextHelper.textOf(addressField);
         // The check runs after the fields are copied, so a rejected tenant still holds the
         // entered values. The return also stops the document screen from opening.
         if (tenant.lastName.isEmpty()) {
            Toast.makeText(activity,
               "Indiquez au moins le nom avant d'ajouter des documents",
               Toast.LENGTH_SHORT).show();
            return;
         }
         // The id returned by insertLocataire becomes the tenant's id. A later click therefore
         // skips the insert and goes straight to the documents.
         tenant.id = activity.db.insertLocataire(tenant);
         activity.applyFilter();
         Toast.makeText(activity, "Locataire enregistr\u00e9",
                 Toast.LENGTH_SHORT).show();
      }
      android.content.Intent docIntent = new android.content.Intent(activity, DocumentsLocataireActivity.class);
      // Carries either the existing id or the one just assigned by the insert.
      docIntent.putExtra("locataire_id", tenant.id);
      activity.startActivity(docIntent);
   }
}
