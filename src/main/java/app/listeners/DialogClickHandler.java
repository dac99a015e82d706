/*
 * Dispatches dialog clicks for five activities on the kind fixed at construction, casting owner
 * and data to the types that kind expects. The license branch normalises the typed code and
 * recomputes candidate codes from the device identifier, app key, plan and a window of years. On a
 * match it records the plan and year in shared preferences and refreshes the status. The other
 * branches either write straight to the database and reload the list, or map the which index to
 * edit, PDF, e-mail and a nested delete confirmation handled by another listener. PDF and mail
 * errors are caught and shown as toasts.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.ui.BaseActivity;
import app.db.BailDatabase;
import app.model.Depense;
import app.model.Lease;
import app.model.Occupant;
import app.model.MeterReading;
import app.model.Tenant;
import app.util2.DeviceUtils;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.DepensesActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.RappelsActivity;
import com.elrara.bailliko.RegularisationsActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Listener de dialogue partagé par plusieurs activités, le comportement
 * dépend de {@code kind} :
 *
 * - kind=0 : AbonnementActivity — validation d'un code de licence
 * - kind=1 : DepensesActivity — suppression d'une dépense
 * - kind=2 : LocatairesActivity — archivage du locataire et de ses baux
 * - kind=3 : RappelsActivity — basculer / modifier / supprimer un rappel
 * - autre  : RegularisationsActivity — modifier / PDF / email / supprimer
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0 to 3 takes the charge-regularisation branch.
     */
    public final int kind;
    public final BaseActivity owner;
    // kind=0 → EditText (saisie) ; kind=1 → Depense ; kind=2 → Tenant ;
    // kind=3 → Occupant (rappel) ; autre → Regularisation
    public final Object data;

    /**
     * Nothing is checked at construction; each branch casts owner and data when the click arrives.
     */
    public DialogClickHandler(BaseActivity owner, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (kind) {
            case 0: {
                AbonnementActivity act = (AbonnementActivity) owner;
                EditText input = (EditText) data;
                // The device identifier is part of every candidate payload, so a code is only
                // expected to match on the device it was computed for.
                String deviceId = DeviceUtils.getDeviceId(act);
                String code = input.getText().toString();
                String[] result = null;
                if (code != null) {
                    // Upper-casing and dropping every character outside A–Z and 0–9 lets the user
                    // type dashes, spaces or lower case: "ab12c-de34f" becomes "AB12CDE34F".
                    String normalized = code.toUpperCase(Locale.FRANCE).replaceAll("[^A-Z0-9]", "");
                    // For current year Y, the loops check Y-1, Y and Y+1 for SOLO and then for
                    // PRO, six candidates in all.
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    String[] plans = {"SOLO", "PRO"};
                    search:
                    for (String plan : plans) {
                        for (int y = year - 1; y <= year + 1; y++) {
                            // The fields are joined with "|" in a fixed order; changing any part
                            // of this string changes every candidate code.
                            String payload = "LIC|" + DeviceUtils.getAppKey() + "|" + deviceId + "|" + plan + "|" + y;
                            // Hachage FNV-1a 64 bits puis mélange final
                            long hash = -3750763034362895579L;
                            for (int k = 0; k < payload.length(); k++) {
                                hash = 1099511628211L * (hash ^ payload.charAt(k));
                            }
                            // These final rounds spread the hash bits before they are cut into
                            // characters.
                            long mixed = (hash ^ (hash >>> 33)) * -49064778989728563L;
                            mixed = (mixed ^ (mixed >>> 33)) * -4265267296055464877L;
                            mixed = (mixed >>> 33) ^ mixed;
                            // 10 caractères en base 32
                            StringBuilder sb = new StringBuilder();
                            // Each of the ten steps uses the low 5 bits as an index into the
                            // 32-character alphabet and then shifts them off. The unsigned
                            // operations keep the index between 0 and 31 even when mixed is
                            // negative, and 50 of the 64 bits are used.
                            for (int k = 0; k < 10; k++) {
                                sb.append("ABCDEFGHJKMNPQRSTUVWXYZ234567890"
                                        .charAt((int) Long.remainderUnsigned(mixed, 32L)));
                                mixed = Long.divideUnsigned(mixed, 32L);
                            }
                            // The dash inserted after five characters is removed again, so the
                            // comparison is between the ten plain characters and the normalised
                            // input.
                            if ((sb.substring(0, 5) + "-" + sb.substring(5)).replace("-", "").equals(normalized)) {
                                result = new String[]{plan, String.valueOf(y)};
                                // The labelled break leaves both loops at once, keeping the first
                                // plan and year that match.
                                break search;
                            }
                        }
                    }
                }
                if (result != null) {
                    try {
                        android.content.SharedPreferences sp = act.getSharedPreferences("bailliko_prefs", android.content.Context.MODE_PRIVATE);
                        // The stored set is copied into a new set before adding, because
                        // SharedPreferences expects the instance returned by getStringSet to stay
                        // unmodified.
                        java.util.Set<String> codes = new java.util.HashSet<>();
                        java.util.Set<String> existing = sp.getStringSet("lic_direct", null);
                        if (existing != null) codes.addAll(existing);
                        // Entries take the form plan:year; because this is a set, a code activated
                        // twice is stored once.
                        codes.add(result[0] + ":" + result[1]);
                        sp.edit().putStringSet("lic_direct", codes).apply();
                    } catch (Exception ignored) {}
                    Toast.makeText(act, "Licence " + result[0] + " " + result[1] + " activée", Toast.LENGTH_LONG).show();
                    act.refreshStatus();
                } else {
                    Toast.makeText(act, "Code invalide", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                DepensesActivity act = (DepensesActivity) owner;
                Depense dep = (Depense) data;
                // The expense is deleted by id, then the list is refreshed from the data store.
                act.dataStore.getWritableDatabase().delete("depenses", "id=?", new String[]{String.valueOf(dep.id)});
                act.refreshList();
                return;
            }
            case 2: {
                LocatairesActivity act = (LocatairesActivity) owner;
                Tenant l = (Tenant) data;
                // Only leases that are neither archived nor active get archive = 1 and are saved;
                // active leases are left unchanged.
                for (Lease b : act.db.listBauxByLocataire(l.id)) {
                    if (!b.isArchived() && !b.isActive()) {
                        b.archive = 1;
                        act.db.updateBail(b);
                    }
                }
                // Rebuilds the filtered list after the lease updates.
                act.applyFilter();
                Toast.makeText(act, "Locataire et baux archivés", Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                RappelsActivity act = (RappelsActivity) owner;
                Occupant r = (Occupant) data;
                // Index 0 toggles done (0 becomes 1 and any non-zero value becomes 0), writes the
                // whole reminder row back by id and reloads the list.
                if (w == 0) {
                    r.done = r.done == 0 ? 1 : 0;
                    act.db.getWritableDatabase().update("rappels", BailDatabase.rappelValues(r),
                            "id=?", new String[]{String.valueOf(r.id)});
                    act.loadRappels();
                    return;
                }
                // Index 1 opens the edit dialog; any other index asks for deletion through
                // ItemActionDialogListener with code 4.
                if (w == 1) {
                    act.showRappelDialog(r);
                    return;
                }
                new AlertDialog.Builder(act)
                        .setTitle("Supprimer ce rappel ?")
                        .setPositiveButton("Supprimer", new ItemActionDialogListener(act, r, 4))
                        .setNegativeButton("Annuler", null)
                        .show();
                return;
            }
            default: {
                RegularisationsActivity act = (RegularisationsActivity) owner;
                MeterReading reg = (MeterReading) data;
                // Indexes: 0 edits, 1 builds and opens the PDF, 2 e-mails it to the tenant, and
                // any other index asks for deletion through DeleteConfirmListener with code 5.
                if (w == 0) {
                    act.showRegularisationDialog(reg);
                } else if (w == 1) {
                    try {
                        File f = PdfGenerator.generateRegularisationPdf(act, act.db, reg);
                        Toast.makeText(act, "PDF généré : " + f.getName(), Toast.LENGTH_LONG).show();
                        ShareHelper.openPdf(act, f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur PDF : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (w == 2) {
                    // The tenant is found through the lease; a missing lease or tenant gives an
                    // empty greeting name and an empty recipient rather than an error.
                    Lease lease = act.db.findBail(reg.leaseId);
                    Tenant locataire = lease == null ? null : act.db.findLocataire(lease.tenantId);
                    try {
                        File f = PdfGenerator.generateRegularisationPdf(act, act.db, reg);
                        // A tolerance of 0.005 treats rounding residue as zero: a balance of 12.40
                        // is reported as an overpayment to refund, -12.40 as 12.40 still owed, and
                        // 0.003 as exact coverage.
                        double balance = reg.getBalance();
                        String body = "Bonjour " + (locataire == null ? "" : locataire.firstName)
                                + ",\n\nVeuillez trouver ci-joint le décompte de régularisation des charges pour l'année "
                                + reg.year + ".\nProvisions versées : " + FormatUtils.formatAmount(reg.provisions)
                                + "\nCharges réelles : " + FormatUtils.formatAmount(reg.actualCharges) + "\n"
                                + (balance > 0.005
                                        ? "Trop-perçu de " + FormatUtils.formatAmount(balance) + " : cette somme vous sera remboursée."
                                        : balance < -0.005
                                        ? "Complément de " + FormatUtils.formatAmount(-balance)
                                                + " restant dû : merci de le régler avec votre prochain loyer."
                                        : "Vos provisions couvrent exactement les charges.")
                                + "\n\nCordialement.";
                        ShareHelper.sharePdfByEmail(act, locataire != null ? locataire.email : "",
                                "Décompte de charges " + reg.year, body, f);
                    } catch (Exception e) {
                        Toast.makeText(act, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    new AlertDialog.Builder(act)
                            .setTitle("Supprimer ?")
                            .setPositiveButton("Supprimer", new DeleteConfirmListener(act, reg, 5))
                            .setNegativeButton("Annuler", null)
                            .show();
                }
                return;
            }
        }
    }

}
