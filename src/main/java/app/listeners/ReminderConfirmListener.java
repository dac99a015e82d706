/*
 * Confirms the reminder dialog for a rent call. It builds a ReminderLetter from the two spinners
 * and two text fields, saves it, generates its PDF and opens it. If the chosen channel is "Email",
 * it then offers to send the letter via ActionDialogListener kind 1; otherwise it shows a toast
 * saying the PDF is ready to print.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.ReminderLetter;
import app.model.RentCall;
import app.text.TextHelper;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import com.elrara.bailliko.LoyersActivity;

import java.io.File;

public final class ReminderConfirmListener implements DialogInterface.OnClickListener {
   public final LoyersActivity activity;
   public final RentCall rent;
   public final Spinner levelSpinner;
   public final Spinner channelSpinner;
   public final EditText referenceField;
   public final EditText noteField;

   public ReminderConfirmListener(LoyersActivity activity, RentCall rent, Spinner levelSpinner, Spinner channelSpinner, EditText referenceField, EditText noteField) {
      this.activity = activity;
      this.rent = rent;
      this.levelSpinner = levelSpinner;
      this.channelSpinner = channelSpinner;
      this.referenceField = referenceField;
      this.noteField = noteField;
   }

   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      ReminderLetter reminder = new ReminderLetter();
      reminder.rentCallId = rent.id;
      // Spinner positions start at 0 and levels start at 1, so the first entry gives level 1.
      reminder.level = levelSpinner.getSelectedItemPosition() + 1;
      reminder.sentDate = FormatUtils.todayIso();
      // The channel is stored as the spinner's label, and the exact label "Email" is tested below.
      reminder.channel = channelSpinner.getSelectedItem().toString();
      reminder.subject = TextHelper.textOf(referenceField);
      reminder.message = TextHelper.textOf(noteField);
      // The reminder is inserted before the PDF is built, so a PDF failure still leaves it saved.
      reminder.id = activity.db.insertRelance(reminder);
      File pdf;
      try {
         pdf = PdfGenerator.buildRelancePdf(activity, activity.db, reminder);
      } catch (Exception exception) {
         Toast.makeText(activity, "Erreur PDF : " + exception.getMessage(), Toast.LENGTH_LONG).show();
         return;
      }
      ShareHelper.openPdf(activity, pdf);
      if ("Email".equals(reminder.channel)) {
         // "Plus tard" has no listener and only dismisses the dialog. The email listener receives
         // both the saved reminder and the rent call.
         new AlertDialog.Builder(activity).setTitle("Envoyer la relance ?").setMessage("Courrier enregistré et visualisé. L'envoyer maintenant par email au locataire ?").setPositiveButton("📧 Envoyer", new ActionDialogListener(activity, reminder, rent, 1)).setNegativeButton("Plus tard", null).show();
      } else {
         Toast.makeText(activity, "Relance enregistrée — PDF prêt à imprimer", Toast.LENGTH_LONG).show();
      }
   }
}
