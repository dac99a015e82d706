/*
 * Handles a click in one of three dialogs, picked by the kind given to the constructor. Kind 0
 * runs an action on a property, kind 1 sends a reminder letter, and any other kind checks a
 * password pair before a backup export. The host activity and the two untyped payloads, data and
 * item, are cast according to kind, so each caller must pass the matching activity and object
 * types or a ClassCastException follows. For kind 0, most actions either start another activity
 * with the property id as the bien_id extra or open a further dialog whose buttons hand off to
 * other listener classes.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.bailliko.BienSyntheseActivity;
import com.elrara.bailliko.BiensActivity;
import com.elrara.bailliko.CompteursActivity;
import com.elrara.bailliko.DiagnosticsActivity;
import com.elrara.bailliko.DocumentsBienActivity;
import com.elrara.bailliko.LoyersActivity;
import com.elrara.bailliko.R;
import com.elrara.bailliko.SettingsActivity;

import app.model.Bailleur;
import app.model.Lease;
import app.model.Property;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.AppSettings;
import app.util2.ImportTask;
import app.util2.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import app.text.TextJoiner;

/**
 * One instance serves one dialog. All fields are set once in the constructor, and kind alone
 * decides which branch of onClick runs.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the property actions, 1 the reminder letter, and any other value the backup
     * password check.
     */
    public final int kind;

    public final app.ui.BaseActivity host;

    /**
     * For kind 0 this is the Property, for kind 1 the ReminderLetter, and otherwise the first
     * password field.
     */
    public final Object data;

    /**
     * For kind 0 this is the list of linked leases, used only for its size in the delete message.
     * For kind 1 it is the RentCall, which may be null. Otherwise it is the confirmation password
     * field.
     */
    public final Object item;

    public ActionDialogListener(app.ui.BaseActivity host, Object data, Object item, int kind) {
        this.kind = kind;
        this.host = host;
        this.data = data;
        this.item = item;
    }

    @Override
public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                    BiensActivity my = (BiensActivity) host;
                    Property bien = (Property) data;
                    // Unchecked cast: the caller must supply an ArrayList of Lease here.
                    ArrayList<Lease> bauxLies = (ArrayList<Lease>) item;
                    // which is the chosen row of the action list. Rows 0 to 7 map to the branches
                    // below, and any higher index falls through to the delete confirmation.
                    if (which == 0) {
                        my.showBienDialog(bien);
                    } else if (which == 1) {
                        // Parts d'indivision du bien
                        View v = LayoutInflater.from(my).inflate(R.layout.dialog_indivision, null);
                        ListView lv = (ListView) v.findViewById(R.id.listParts);
                        Spinner spB = (Spinner) v.findViewById(R.id.spBailleur);
                        EditText etPart = (EditText) v.findViewById(R.id.etPart);
                        TextView tvTotal = (TextView) v.findViewById(R.id.tvTotal);
                        // The spinner's names are built in the same order as bailleurs, so a
                        // spinner position can be used directly as an index into that list by the
                        // add listener that receives both.
                        ArrayList<Bailleur> bailleurs = my.repo.listBailleurs();
                        ArrayList<String> noms = new ArrayList<>();
                        for (Bailleur bl : bailleurs) {
                            noms.add(bl.name);
                        }
                        spB.setAdapter(new ArrayAdapter<>(my, android.R.layout.simple_spinner_dropdown_item, noms));
                        // This one list is shared by the adapter and both listeners, so entries
                        // they add or remove are the entries the adapter shows.
                        final ArrayList parts = my.repo.listIndivisionByBien(bien.propertyId);
                        final BiensAdapter ad = new BiensAdapter(my, parts);
                        lv.setAdapter(ad);
                        // Run once now to fill the total, then passed to both listeners so they
                        // can run it again after the shares change.
                        final ImportTask refreshTotal = new ImportTask(my, bien, tvTotal, 1);
                        refreshTotal.run();
                        v.findViewById(R.id.btnAjouter).setOnClickListener(new IndivisionAddListener(my, bailleurs, etPart, bien, spB, parts, ad, refreshTotal));
                        lv.setOnItemClickListener(new PartItemClickListener(my, parts, bien, ad, refreshTotal));
                        // A null listener on "Fermer" only closes the dialog; changes are made by
                        // the add and item listeners.
                        new AlertDialog.Builder(my).setTitle("Indivision - " + bien.getSummary()).setView(v).setPositiveButton("Fermer", null).show();
                    } else if (which == 2) {
                        // Each of these four actions opens its screen with the property id as the
                        // bien_id extra.
                        Intent di = new Intent(my, DocumentsBienActivity.class);
                        di.putExtra("bien_id", bien.propertyId);
                        my.startActivity(di);
                    } else if (which == 3) {
                        Intent dg = new Intent(my, DiagnosticsActivity.class);
                        dg.putExtra("bien_id", bien.propertyId);
                        my.startActivity(dg);
                    } else if (which == 4) {
                        Intent bs = new Intent(my, BienSyntheseActivity.class);
                        bs.putExtra("bien_id", bien.propertyId);
                        my.startActivity(bs);
                    } else if (which == 5) {
                        Intent pc = new Intent(my, CompteursActivity.class);
                        pc.putExtra("bien_id", bien.propertyId);
                        my.startActivity(pc);
                    } else if (which == 6) {
                        // Annonce de location prête à publier
                        View av = LayoutInflater.from(my).inflate(R.layout.dialog_annonce, null);
                        final EditText etTit = (EditText) av.findViewById(R.id.etTitreAnnonce);
                        final EditText etTex = (EditText) av.findViewById(R.id.etTexteAnnonce);
                        // The stored ad title is used when it is non-empty.
                        etTit.setText(bien.adTitle != null && !bien.adTitle.isEmpty() ? bien.adTitle : app.util2.AdTitle.defaultFor(bien));
                        String texte;
                        // A non-empty stored ad text is used as the whole ad text and skips
                        // generation.
                        if (bien.adText != null && !bien.adText.isEmpty()) {
                            texte = bien.adText;
                        } else {
                            // Texte généré à partir des caractéristiques du bien
                            StringBuilder sb = new StringBuilder();
                            // A description is trimmed before use. A blank or null description is
                            // replaced by an "À louer :" line built from the default title.
                            if (bien.description != null && !bien.description.trim().isEmpty()) {
                                sb.append(bien.description.trim());
                                sb.append("\n\n");
                            } else {
                                sb.append("À louer : ");
                                sb.append(app.util2.AdTitle.defaultFor(bien));
                                sb.append(".\n\n");
                            }
                            if (bien.kind != null && !bien.kind.isEmpty()) {
                                sb.append("• Type : ");
                                sb.append(bien.kind);
                                sb.append("\n");
                            }
                            if (bien.surface > 0.0) {
                                sb.append("• Surface : ");
                                sb.append(FormatUtils.formatAmount(bien.surface));
                                sb.append(" m²\n");
                            }
                            if (bien.rooms > 0) {
                                sb.append("• Pièces : ");
                                sb.append(bien.rooms);
                                sb.append("\n");
                            }
                            // The rent line appears if either rent or charges is positive. With
                            // rent 600 and charges 50 it reads rent, "+ charges" 50, then "(total"
                            // 650 ")". With charges 0 the charges part is left out but the total
                            // is still added.
                            if (bien.baseRent > 0.0 || bien.baseCharges > 0.0) {
                                sb.append("• Loyer : ");
                                sb.append(FormatUtils.formatEuro(bien.baseRent));
                                if (bien.baseCharges > 0.0) {
                                    sb.append(" + charges ");
                                    sb.append(FormatUtils.formatEuro(bien.baseCharges));
                                }
                                sb.append(" (total ");
                                sb.append(FormatUtils.formatEuro(bien.baseRent + bien.baseCharges));
                                sb.append(")\n");
                            }
                            // appendEuro is given the trailing "\n" to append after the amount,
                            // unlike the lines above that append their own newline.
                            if (bien.deposit > 0.0) {
                                sb.append("• Dépôt de garantie : ");
                                FormatUtils.appendEuro(bien.deposit, sb, "\n");
                            }
                            // City and postal code combine as the city, a space only when the city
                            // is present, then "(", the postal code and ")". So "Lyon" with
                            // "69003" becomes "Lyon (69003)", and a postal code alone starts with
                            // "(".
                            String loc = bien.city != null && !bien.city.isEmpty() ? bien.city : "";
                            if (bien.postalCode != null && !bien.postalCode.isEmpty()) {
                                StringBuilder lb = TextJoiner.builderOf(loc).append(loc.isEmpty() ? "" : " ").append("(");
                                loc = TextJoiner.join(bien.postalCode, ")", lb);
                            }
                            if (!loc.isEmpty()) {
                                sb.append("• Localisation : ");
                                sb.append(loc);
                                sb.append("\n");
                            }
                            // isEmpty is called on all three settings, so each must be non-null.
                            // Present parts are joined with " – ". first tracks whether a
                            // separator is needed, so with no name the phone comes first without
                            // one.
                            String nom = AppSettings.getBusinessName(my);
                            String tel = AppSettings.getBusinessPhone(my);
                            String mail = AppSettings.getBusinessEmail(my);
                            if (!nom.isEmpty() || !tel.isEmpty() || !mail.isEmpty()) {
                                sb.append("\nContact : ");
                                boolean first = true;
                                if (!nom.isEmpty()) {
                                    sb.append(nom);
                                    first = false;
                                }
                                if (!tel.isEmpty()) {
                                    sb.append(first ? "" : " – ");
                                    sb.append(tel);
                                    first = false;
                                }
                                if (!mail.isEmpty()) {
                                    sb.append(first ? "" : " – ");
                                    sb.append(mail);
                                }
                                sb.append("\n");
                            }
                            // trim drops the final newline left by the last bullet or contact
                            // line.
                            texte = sb.toString().trim();
                        }
                        etTex.setText(texte);
                        // The photo count is shown in the button label before any sharing happens.
                        final ArrayList<File> photos = my.collectPhotos(bien.propertyId);
                        Button btnPh = (Button) av.findViewById(R.id.btnPhotosAnnonce);
                        btnPh.setText("\uD83D\uDCF7 Partager les photos (" + photos.size() + ")");
                        // Each of these listeners gets the EditText fields rather than strings, so
                        // it reads whatever the user has edited by the time of the click.
                        av.findViewById(R.id.btnCopierAnnonce).setOnClickListener(new MaterialPickerClickListener(my, etTit, etTex, bien, 0));
                        av.findViewById(R.id.btnPlateformes).setOnClickListener(new BienClickListener(my, 0));
                        btnPh.setOnClickListener(new MultiActionClickListener2(my, photos, etTit, 0));
                        av.findViewById(R.id.btnEnvoyerAppli).setOnClickListener(new AnnonceShareClickListener(my, etTit, etTex, photos, bien));
                        // The dismiss listener receives the property and both fields, so it sees
                        // the final title and text when the dialog closes by any route.
                        new AlertDialog.Builder(my).setTitle("\uD83D\uDCE3 Diffuser l'annonce — " + bien.getSummary())
                            .setView(av).setNegativeButton("Fermer", null)
                            .setOnDismissListener(new BienDismissListener(my, bien, etTit, etTex)).show();
                    } else if (which == 7) {
                        // Archivage / désarchivage du bien
                        if (bien.isArchived()) {
                            // Unarchiving needs no check: clear the flag, save, and refresh the
                            // list.
                            bien.archive = 0;
                            my.repo.updateBien(bien);
                            my.refresh();
                            Toast.makeText(my, "Bien désarchivé", Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: one active and two ended leases block archiving. No active
                            // and two ended leases archive the property and then ask about the two
                            // ended ones.
                            int actifs = 0, termines = 0;
                            // Archived leases are left out of both counts. Any
                            // remaining active lease blocks archiving.
                            for (Lease bx : my.repo.listBauxByBien(bien.propertyId)) {
                                if (bx.isArchived()) continue;
                                if (bx.isActive()) actifs++; else termines++;
                            }
                            if (actifs > 0) {
                                Toast.makeText(my, "Impossible : ce bien a " + actifs + " bail/baux actif(s) — résiliez-les d'abord", Toast.LENGTH_LONG).show();
                            } else {
                                // The property is saved as archived before the follow-up question,
                                // so choosing "Bien seul" still keeps it archived. In that case
                                // this branch does not refresh the list itself.
                                bien.archive = 1;
                                my.repo.updateBien(bien);
                                if (termines > 0) {
                                    new AlertDialog.Builder(my).setTitle("Bien archivé")
                                        .setMessage("Archiver aussi ses " + termines + " bail/baux terminé(s) ?")
                                        .setPositiveButton("Tout archiver", new DeleteConfirmListener(my, bien, 1))
                                        .setNegativeButton("Bien seul", new ConfirmActionListener(1, my)).show();
                                } else {
                                    my.refresh();
                                    Toast.makeText(my, "Bien archivé", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // Deletion itself is passed to ActionDialogListener2 with the linked
                        // leases. The count shown comes from the same list.
                        new AlertDialog.Builder(my).setTitle("Supprimer ce bien ?")
                            .setMessage("Les " + bauxLies.size() + " bail/baux lié(s), quittances, dépenses, documents, emprunts et photos seront aussi supprimés.")
                            .setPositiveButton("Supprimer", new ActionDialogListener2(my, bauxLies, bien, 0))
                            .setNegativeButton("Annuler", null).show();
                    }
                    break;
                }
            case 1: {
                    LoyersActivity mz = (LoyersActivity) host;
                    ReminderLetter rl = (ReminderLetter) data;
                    RentCall rc = (RentCall) item;
                    // Each lookup depends on the one before it: with no rent call the lease is
                    // null, and with no lease the tenant is null. Each later step is guarded
                    // against these nulls.
                    Lease bl = rc == null ? null : mz.db.findBail(rc.leaseId);
                    Tenant lo = bl == null ? null : mz.db.findLocataire(bl.tenantId);
                    try {
                        // Any exception from building the PDF or from sharing it lands in the
                        // single catch below and is shown as a long toast.
                        java.io.File pdf = PdfGenerator.buildRelancePdf(mz, mz.db, rl);
                        // With no tenant found, the email address is empty.
                        String adr = lo == null ? "" : lo.email;
                        // A non-blank custom message is used as is. Otherwise a message is
                        // generated from the level, the period label and the balance, which become
                        // "" and 0 when there is no rent call.
                        String cps = rl.message != null && !rl.message.trim().isEmpty() ? rl.message : PdfGenerator.buildRelanceMessage(rl.level, rc == null ? "" : rc.getPeriodLabel(), rc == null ? 0 : rc.getBalance());
                        // rl.subject must be non-null. When empty, the subject becomes the level
                        // label, followed by " - " and the period when a rent call exists.
                        ShareHelper.sharePdfByEmail(mz, adr, rl.subject.isEmpty() ? rl.getLevelLabel() + (rc == null ? "" : " - " + rc.getPeriodLabel()) : rl.subject, cps, pdf);
                        // Shown once sharePdfByEmail returns without throwing.
                        Toast.makeText(mz, "Relance envoyée", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Toast.makeText(mz, "Erreur : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            default: {
                    SettingsActivity mb = (SettingsActivity) host;
                    EditText p1 = (EditText) data;
                    EditText p2 = (EditText) item;
                    String a1 = p1.getText().toString();
                    String a2 = p2.getText().toString();
                    // Length is checked before equality, so a five-character pair is rejected for
                    // length even when both fields match. exportBackup runs only after both checks
                    // pass.
                    if (a1.length() < 6)
                        Toast.makeText(mb, "6 caractères minimum", Toast.LENGTH_SHORT).show();
                    else if (!a1.equals(a2))
                        Toast.makeText(mb, "Les mots de passe diffèrent", Toast.LENGTH_SHORT).show();
                    else
                        mb.exportBackup(a1, true);
                    break;
                }
        }
    }
}
