/*
 * Routes one click handler to one of many screen actions by an integer mode, casting the stored
 * ref to the activity type that mode expects and calling into it. Depending on the mode, it opens
 * dialogs (license code entry, confirmation of interest as an expense), starts other activities,
 * builds and opens a PDF report, toggles the tenant archive view, requests calendar permission or
 * saves a drawn signature. Mode and ref must be paired when the listener is built, since a
 * mismatched ref fails with ClassCastException on click. Cases cover 0 to 14, and any other value
 * falls to the default branch.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.AccueilPremiumActivity;
import com.elrara.bailliko.BailEditActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.BiensPremiumActivity;
import com.elrara.bailliko.ComptabiliteActivity;
import com.elrara.bailliko.ContratBailActivity;
import com.elrara.bailliko.DiagnosticsActivity;
import com.elrara.bailliko.DocumentsProspectActivity;
import com.elrara.bailliko.EcheancierActivity;
import com.elrara.bailliko.InventaireActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.LoyersPremiumActivity;
import com.elrara.bailliko.SettingsActivity;
import com.elrara.bailliko.SignatureActivity;

import java.io.FileOutputStream;

import app.model.Depense;
import app.util2.BottomSheetBuilder;
import app.util2.CalendarExporter;
import app.util2.FormatUtils;
import app.util2.ImagePickerClickListener;
import app.util2.LoanSchedule;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import app.util2.SignatureStorage;

// Listener de clic partagé : le mode choisit l'action selon l'écran qui le porte
    public final class ActionClickListener2 implements android.view.View.OnClickListener {
        /**
         * mode selects the branch in onClick, and ref is the object that branch casts, so the two
         * are chosen together by whoever creates the listener.
         */
        public final int mode; public final Object ref;
        public ActionClickListener2(int mode, Object ref) { this.mode=mode; this.ref=ref; }
        @Override public final void onClick(android.view.View v) {
            switch(mode){
                // The input field is built here and handed to DialogClickHandler mode 0, so the
                // typed code is read there only when Valider is pressed.
                case 0: { AbonnementActivity ab=(AbonnementActivity)ref; EditText code=new EditText(ab); code.setHint("Code \u00e0 10 caract\u00e8res (XXXXX-XXXXX)"); code.setPadding(48, 24, 48, 24);
                    new AlertDialog.Builder(ab).setTitle("\ud83d\udd11 Code de licence").setView(code)
                        .setPositiveButton("Valider", new DialogClickHandler(ab, code, 0)).setNegativeButton("Annuler", null).show(); } break;
                case 1: { Context ctx=(AccueilPremiumActivity)ref; ctx.startActivity(new Intent(ctx, BiensPremiumActivity.class)); } break;
                // The picker opens on the ISO value of the start date field, and the chosen date
                // goes to MainRefreshCallbacks built on the same activity.
                case 2: BailEditActivity a2=(BailEditActivity)ref; FormatUtils.showDatePicker(a2, app.text.TextFormats.isoDate(a2.startDateField), new MainRefreshCallbacks(a2)); break;
                case 3: { Context ctx=(BauxActivity)ref; ctx.startActivity(new Intent(ctx, BailEditActivity.class)); } break;
                case 4:
                    // Builds the report for the selected year, names it in a toast and opens it. A
                    // failure in either generation or opening is caught and only its message is
                    // shown.
                    try { java.io.File pdf = PdfGenerator.generateReport(
                        (ComptabiliteActivity)ref, ((ComptabiliteActivity)ref).db, ((ComptabiliteActivity)ref).getSelectedYear());
                        Toast.makeText((ComptabiliteActivity)ref, "Rapport : " + pdf.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf((ComptabiliteActivity)ref, pdf);
                    } catch (Exception ex) { Toast.makeText((ComptabiliteActivity)ref, "Erreur : " + ex.getMessage(), Toast.LENGTH_LONG).show(); } break;
                case 5: { ContratBailActivity a5 = (ContratBailActivity)ref;
                    // A tenantId of zero or below means no tenant is linked, so there is no
                    // signature file to address. Otherwise the tenant's file path is passed to the
                    // signature screen.
                    if (a5.bail.tenantId <= 0) Toast.makeText(a5, "Aucun locataire rattach\u00e9", Toast.LENGTH_SHORT).show();
                    else a5.openSignatureScreen(SignatureStorage.getTenantSignatureFile(a5, a5.bail.tenantId), "Signature du locataire"); } break;
                case 6: ((DiagnosticsActivity)ref).showDiagnosticDialog(null); break;
                case 7: { DocumentsProspectActivity a7=(DocumentsProspectActivity)ref;
                    // Offers camera or gallery; ImagePickerClickListener mode 2 handles the chosen
                    // row for this screen.
                    BottomSheetBuilder.createBottomSheet(a7, "Scanner un document",
                        new String[]{"\ud83d\udcf7 Prendre une photo", "\ud83d\uddbc Choisir une image"},
                        new ImagePickerClickListener(2, a7)).show(); } break;
                case 8:
                    // With no spinner selection or a non-numeric item, the click does nothing.
                    EcheancierActivity af=(EcheancierActivity)ref; Object it=af.spAnnee.getSelectedItem(); if (it==null) return; int y=0; try { y=Integer.parseInt(it.toString()); } catch (Exception e){ return; }
                    // Sums that year's interest from the schedule and rounds to cents, e.g.
                    // 410.126 + 300.0 = 710.126, times 100 gives 71012.6, rounded to 71013, so
                    // 710.13.
                    double si=0; for (LoanSchedule.ScheduleRow r:af.schedule) if (r.year==y) si+=r.interest; si=Math.round(si*100.0)/100.0;
                    // A zero or negative total means nothing to record, so no dialog is shown.
                    if (si<=0) { Toast.makeText(af,"Aucun int\u00e9r\u00eat en "+y,Toast.LENGTH_SHORT).show(); return; }
                    // The label is the duplicate key: an existing expense with exactly this label
                    // for that year, property and category blocks a second insert.
                    final String lib="Int\u00e9r\u00eats "+y+" - "+af.loan.name;
                    boolean deja=false; for (Depense d0:af.db.listDepenses(y, af.loan.propertyId, "Int\u00e9r\u00eats d'emprunt")) if (lib.equals(d0.label)){deja=true;break;}
                    if (deja) { Toast.makeText(af,"D\u00e9j\u00e0 ajout\u00e9 en d\u00e9penses",Toast.LENGTH_SHORT).show(); return; }
                    final double sio=si;
                    new AlertDialog.Builder(af).setTitle("Ajouter aux d\u00e9penses ?")
                        .setMessage("Ajouter "+FormatUtils.formatEuro(si)+" d'int\u00e9r\u00eats "+y+" en d\u00e9penses du bien ?\n(Ils seront d\u00e9duits dans la comptabilit\u00e9)")
                        .setPositiveButton("Ajouter", new InterestExpenseClickListener(af, y, lib, sio))
                        .setNegativeButton("Annuler", null).show();
                    break;
                case 9: ((InventaireActivity)ref).showArticleDialog(null); break;
                // The search field becomes visible (0) when switching to archives and gone (8)
                // when returning to the active list, where its text is also cleared before the
                // filter is reapplied.
                case 11: LocatairesActivity al=(LocatairesActivity)ref; boolean sAr=al.showArchived; al.showArchived=!sAr;   al.searchField.setVisibility(sAr?8:0); if(!al.showArchived)al.searchField.setText(""); al.applyFilter(); break;
                case 13: { Context ctx=(SettingsActivity)ref; ctx.startActivity(new Intent(ctx, AbonnementActivity.class)); } break;
                case 10:
                    // With calendar write permission already granted the event is added at once.
                    // Otherwise the permission is requested and the answer reaches the activity's
                    // permission callback under request code 302.
                    if (androidx.core.content.ContextCompat.checkSelfPermission((IrlActivity) ref, "android.permission.WRITE_CALENDAR") == android.content.pm.PackageManager.PERMISSION_GRANTED) ((IrlActivity)ref).addToCalendar();
                    else androidx.core.app.ActivityCompat.requestPermissions((IrlActivity)ref, CalendarExporter.PERMISSIONS, 302); break;
                case 12: ((LoyersPremiumActivity)ref).showPaymentDialog(-1); break;
                case 14: SignatureActivity a14=(SignatureActivity)ref;
                    // isDrawing false means nothing new was drawn: an existing signature file is
                    // accepted as it is, and without one the user is asked to draw.
                    if (!a14.sigView.isDrawing) { if (a14.file.exists()) { a14.setResult(Activity.RESULT_OK); a14.finish(); } else Toast.makeText(a14,"Dessinez votre signature au doigt",Toast.LENGTH_SHORT).show(); }
                    else { android.graphics.Bitmap bm=a14.sigView.getBitmap(); boolean ok; try(FileOutputStream f0=new FileOutputStream(a14.file)){ ok=bm.compress(android.graphics.Bitmap.CompressFormat.PNG,100,f0); }catch(Exception ex){ok=false;}
                        // Only a successful write returns RESULT_OK and closes the screen. On
                        // failure the screen stays open so the user can try again.
                        if (ok){Toast.makeText(a14,"Signature enregistr\u00e9e",Toast.LENGTH_SHORT).show(); a14.setResult(Activity.RESULT_OK); a14.finish(); } else Toast.makeText(a14,"Erreur d'enregistrement",Toast.LENGTH_SHORT).show(); } break;
                // Any mode without its own case lands here, so ref must then be a z4.k_2.
                default: ((z4.k_2)ref).t(); break;
            }
        }
    }
