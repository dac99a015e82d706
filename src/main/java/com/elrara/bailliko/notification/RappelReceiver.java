/*
 * Runs the landlord reminder pass when the broadcast arrives. The database is opened once and
 * shared by every step. Automatic rent revision runs first. Then, if the "notif" preference is on,
 * notifications follow for overdue rent calls, loan installments, tenant insurance certificates,
 * upcoming lease ends and due reminders. Each step builds an InboxStyle that shows at most five
 * lines and posts to the same channel under its own notification id and pending-intent request
 * code, so the notifications never replace one another. Except for unpaid rent, repeats across
 * runs are prevented by boolean keys in the "bailliko_prefs" SharedPreferences, each built from a
 * record id plus a date or a cycle. buildRevisionReport runs the same revision on demand and
 * returns a per-lease text report. Errors are swallowed at every level.
 */
package com.elrara.bailliko.notification;

import app.model.Lease;
import app.model.LeaseDetails;
import app.model.DocumentRecord;
import app.model.Tenant;
import app.model.RentCall;
import app.model.Occupant;
import app.model.Invoice;
import app.model.Property;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util2.IrlIndexTable;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.AppSettings;
import app.util2.LoanSchedule;

import com.elrara.bailliko.BailDetailActivity;
import com.elrara.bailliko.BauxActivity;
import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.IrlActivity;
import com.elrara.bailliko.LocatairesActivity;
import com.elrara.bailliko.LoyersActivity;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.app.NotificationCompat.Builder;

import app.db.BailDatabase;

/**
 * Rappels : loyers impayés, échéances d'emprunts, assurances habitation,
 * fins de bail, rappels d'échéances et révision automatique des loyers.
 */
public class RappelReceiver extends BroadcastReceiver {

    // Nombre de révisions en attente de leur prise d'effet (rapport).
    public int revisionCount = 0;

    /**
     * Revision is started before the "notif" check, so it still runs, and may post its own
     * notification, when reminders are turned off; revision has its own switch, "rev_auto".
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Declared outside the try so the finally block can close it; it stays null if the
        // constructor throws, and the null check below then skips the close.
        BailDatabase db = null;
        try {
            db = new BailDatabase(context);
            // today is an ISO "yyyy-MM-dd" string, as the substring offsets and the
            // "%04d-%02d-%02d" format show. Every step compares dates with String.compareTo, which
            // orders correctly only in that fixed-width form.
            String today = FormatUtils.todayIso();

            // force=false and no log: the revision waits for each effective date, respects
            // revisions the user chose to ignore, and builds no text report.
            applyRentRevisions(context, db, today, false, null);

            SharedPreferences prefs = AppSettings.getPrefs(context);
            // A missing key counts as enabled, so reminders are on by default.
            if (!prefs.getBoolean("notif", true)) {
                return;
            }
            androidx.core.app.NotificationCompat.InboxStyle inbox = new androidx.core.app.NotificationCompat.InboxStyle();
            // Each unpaid call carries its lease id, year and month; the lease supplies the due
            // day.
            ArrayList<RentCall> unpaid = db.listUnpaidQuittances();
            int count = 0;
            double totalDue = 0;
            for (RentCall quittance : unpaid) {
                // A call whose lease is missing or inactive is not counted in the total either.
                Lease bail = db.findBail(quittance.leaseId);
                if (bail == null || !bail.isActive()) {
                    // Seuls les baux actifs sont relancés.
                    continue;
                }
                // The payment day is clamped to 1..28 so the date exists in every month. For
                // example, paymentDay 31 for February 2024 gives "2024-02-28", and paymentDay 0
                // gives day 01.
                String dueDate = String.format(Locale.FRANCE, "%04d-%02d-%02d",
                        quittance.year, quittance.month,
                        Math.max(1, Math.min(28, bail.paymentDay)));
                // Positive only once today is after the due date; a call due today is not yet
                // late.
                int delay = FormatUtils.daysBetween(dueDate, today);
                if (delay > 0) {
                    Tenant tenant = db.findLocataire(bail.tenantId);
                    double balance = quittance.getBalance();
                    // The total and the count cover every late call, not just the five lines shown
                    // in the inbox.
                    totalDue += balance;
                    count++;
                    // InboxStyle shows at most five lines here, while the title still reports the
                    // full count.
                    if (count <= 5) {
                        // A missing tenant leaves the name part empty, but the line is still
                        // added.
                        inbox.addLine((tenant == null ? "" : tenant.getDisplayName())
                                + " - " + quittance.getPeriodLabel()
                                + " : " + FormatUtils.formatEuro(balance));
                    }
                }
            }
            // With no late rent nothing is posted, and the later notifiers still run.
            if (count > 0) {
                inbox.setBigContentTitle(count + " loyer(s) en retard");
                inbox.setSummaryText("Total : " + FormatUtils.formatEuro(totalDue));
                NotificationManager manager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Returning here also skips the loan, insurance, lease-end and reminder steps
                // below; finally still closes the database.
                if (manager == null) {
                    return;
                }
                // Called on every run. Re-creating a channel with an existing id does not add a
                // second channel; the other steps reuse the same id.
                NotificationChannel channel = new NotificationChannel("bailliko_rappels",
                        "Rappels de loyers", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Rappel quotidien des loyers impayés");
                manager.createNotificationChannel(channel);
                Intent open = new Intent(context, LoyersActivity.class);
                // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 5002 take
                // this intent's content. The request code differs from the other steps' codes so
                // their intents stay apart.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        5002, open, PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                Builder builder = new Builder(context, "bailliko_rappels");
                builder.setSmallIcon(android.R.drawable.ic_dialog_info);
                builder.setContentTitle("Bailliko : " + count + " loyer(s) impayé(s)");
                builder.setContentText("Total en retard : " + FormatUtils.formatEuro(totalDue));
                builder.setStyle(inbox);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // Posting again under id 5001 replaces the previous unpaid-rent notification
                // rather than stacking a new one.
                manager.notify(5001, builder.build());
            }
            // Échéances d'emprunts.
            notifyLoanInstallments(context, db, today);
            // Assurances habitation manquantes/expirées (locataires actifs).
            notifyInsuranceGaps(context, db, today);
            // Fins de bail proches : pensez au congé pour la suite.
            notifyLeaseEnds(context, db, today);
            // Rappels d'échéances.
            notifyDueReminders(context, db, today);
        } catch (Exception error) {
            // silencieux : les rappels ne doivent jamais planter l'app
        } finally {
            // Close failures are caught here so they cannot escape the receiver after the main
            // work.
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Notification synthétique des assurances manquantes ou expirées. */
    public static void notifyInsuranceGaps(Context context, BailDatabase db, String today) {
        // Any exception ends this step silently, so a failure here never reaches onReceive's
        // remaining steps.
        try {
            // The same preferences file holds the de-duplication keys of every step.
            SharedPreferences prefs = context.getSharedPreferences(
                    "bailliko_prefs", Context.MODE_PRIVATE);
            androidx.core.app.NotificationCompat.InboxStyle inbox = new androidx.core.app.NotificationCompat.InboxStyle();
            int count = 0;
            long firstTenantId = -1;
            // Only active leases are checked, one tenant per lease.
            for (Lease bail : db.listActiveBaux()) {
                Tenant tenant = db.findLocataire(bail.tenantId);
                if (tenant == null) {
                    continue;
                }
                // Looks up the tenant's home-insurance document record, if one exists.
                DocumentRecord ass = db.findAssuranceHabitation(tenant.id);
                String line;
                String dejaNotifie;
                // A record with an empty expiry date is handled as missing. Example key: tenant 12
                // in March 2024 gives "notif_ass_manq_12_2024-03".
                if (ass == null || ass.expiryDate.isEmpty()) {
                    line = tenant.getDisplayName() + " : attestation MANQUANTE";
                    // Manquante : un rappel par mois suffit.
                    dejaNotifie = "notif_ass_manq_" + tenant.id + "_" + today.substring(0, 7);
                } else {
                    // Days from today until expiry, negative once the certificate has expired.
                    int delay = FormatUtils.daysBetween(today, ass.expiryDate);
                    // Certificates more than 15 days from expiry are ignored. At 10 days the line
                    // reads "expire dans 10 j"; at -3 it reads "assurance EXPIREE".
                    if (delay > 15) {
                        continue;
                    }
                    line = tenant.getDisplayName() + " : "
                            + (delay < 0 ? "assurance EXPIREE" : "expire dans " + delay + " j");
                    // Keyed by expiry date, so a given certificate date is announced once, whether
                    // first seen as expiring or as expired; a renewal with a new date gets a fresh
                    // reminder.
                    dejaNotifie = "notif_ass_" + tenant.id + "_" + ass.expiryDate;
                }
                // Already announced under this key: the tenant is neither counted nor listed.
                if (prefs.getBoolean(dejaNotifie, false)) {
                    continue;
                }
                // The key is written as soon as the tenant is counted, before the notification is
                // built.
                prefs.edit().putBoolean(dejaNotifie, true).apply();
                count++;
                // Keeps the first counted tenant so that a single-item notification can open that
                // tenant's documents directly.
                if (firstTenantId < 0) {
                    firstTenantId = tenant.id;
                }
                if (count <= 5) {
                    inbox.addLine(line);
                }
            }
            // No new item means no notification, so the previous one is left as it is.
            if (count == 0) {
                return;
            }
            inbox.setBigContentTitle("Assurances habitation à réclamer");
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel("bailliko_rappels",
                    "Rappels de loyers", NotificationManager.IMPORTANCE_DEFAULT));
            // Une attestation à réclamer → droit à la pièce précise en un
            // touch ; plusieurs → la liste.
            Intent open = count == 1
                    ? new Intent(context, DocumentsLocataireActivity.class)
                            .putExtra("locataire_id", firstTenantId)
                    : new Intent(context, LocatairesActivity.class);
            // Request code 5006 keeps this pending intent apart from the other steps' intents, so
            // the "locataire_id" extra is not overwritten by them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    5006, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Builder builder = new Builder(context, "bailliko_rappels");
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : attestation(s) d'assurance à réclamer");
            builder.setContentText(count + " locataire(s) concerné(s) — touchez pour envoyer le rappel");
            builder.setStyle(inbox);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Id 5005 is distinct from the unpaid-rent id, so both notifications can be shown at
            // once.
            manager.notify(5005, builder.build());
        } catch (Exception ignored) {
        }
    }

    /** Notification synthétique des fins de bail dans les prochains mois. */
    public static void notifyLeaseEnds(Context context, BailDatabase db, String today) {
        // Any failure ends this step silently.
        try {
            // Une seule notification par bail et par seuil (90 j, puis 180 j).
            SharedPreferences prefs = context.getSharedPreferences(
                    "bailliko_prefs", Context.MODE_PRIVATE);
            androidx.core.app.NotificationCompat.InboxStyle inbox = new androidx.core.app.NotificationCompat.InboxStyle();
            int count = 0;
            long firstBailId = -1;
            for (Lease bail : db.listActiveBaux()) {
                // Leases without an end date, or whose end date has passed, are skipped; the ISO
                // string comparison acts as a date comparison.
                if (bail.endDate.isEmpty() || bail.endDate.compareTo(today) < 0) {
                    continue;
                }
                // Days left until the lease ends, at least 0 after the check above.
                int delay = FormatUtils.daysBetween(today, bail.endDate);
                int seuil;
                // The delay is bucketed by threshold. For example, 120 days left gives seuil 180,
                // and the same lease later at 85 days gives seuil 90. Its key is then different,
                // so each end date is announced at most twice.
                if (delay <= 90) {
                    seuil = 90;
                } else if (delay <= 180) {
                    seuil = 180;
                } else {
                    seuil = -1; // > 180 j : on attend le prochain seuil
                }
                if (seuil < 0) {
                    continue;
                }
                // The key includes the end date, so a changed end date starts its thresholds
                // afresh.
                String dejaNotifie = "notif_conge_" + bail.id + "_" + bail.endDate + "_" + seuil;
                if (prefs.getBoolean(dejaNotifie, false)) {
                    continue;
                }
                // The key is marked before the line is added, so a lease counted beyond the fifth
                // line is still recorded as notified.
                prefs.edit().putBoolean(dejaNotifie, true).apply();
                count++;
                if (firstBailId < 0) {
                    // A single lease gets a deep link to its detail screen through the "bail_id"
                    // extra.
                    firstBailId = bail.id;
                }
                if (count <= 5) {
                    // The property lookup is done only for the five lines that are displayed.
                    Property bien = db.findBien(bail.propertyId);
                    inbox.addLine((bien == null ? "Bail" : bien.getSummary())
                        + " : fin le " + FormatUtils.toFrenchDate(bail.endDate)
                        + " (J-" + delay + ")");
                }
            }
            if (count == 0) {
                return;
            }
            // The title gives the notice periods as text; the thresholds above do not depend on
            // furnished or unfurnished status.
            inbox.setBigContentTitle("Pensez au congé (6 mois location vide, 3 mois meublée)");
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel("bailliko_rappels",
                    "Rappels de loyers", NotificationManager.IMPORTANCE_DEFAULT));
            // One lease opens its detail screen; several open the list of leases.
            Intent open = count == 1
                    ? new Intent(context, BailDetailActivity.class)
                            .putExtra("bail_id", firstBailId)
                    : new Intent(context, BauxActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    5008, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Builder builder = new Builder(context, "bailliko_rappels");
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : fin(s) de bail proche(s)");
            builder.setContentText(count + " bail(aux) — pensez au congé");
            builder.setStyle(inbox);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Id 5007 is distinct from the other notifications.
            manager.notify(5007, builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Notification synthétique des échéances d'emprunts dont le prélèvement
     * tombe dans les 3 prochains jours ou est déjà passé.
     * Guard par mois (SharedPreferences) — une seule notification par mois.
     */
    public static void notifyLoanInstallments(Context context, BailDatabase db, String today) {
        try {
            // Fixed offsets on the ISO date; a malformed string throws and is silenced by the
            // catch.
            int year = Integer.parseInt(today.substring(0, 4));
            int month = Integer.parseInt(today.substring(5, 7));
            int day = Integer.parseInt(today.substring(8, 10));
            // One guard per calendar month, for example "notif_emp_2024-03". Once it is set, no
            // loan notification is posted again that month.
            String guard = "notif_emp_" + year + "-"
                    + String.format(Locale.FRANCE, "%02d", month);
            SharedPreferences prefs = context.getSharedPreferences(
                    "bailliko_prefs", Context.MODE_PRIVATE);
            if (prefs.getBoolean(guard, false)) {
                return;
            }
            // When there are no loans, the method returns before touching the guard.
            ArrayList<Invoice> loans = db.listEmprunts(-1L);
            if (loans.isEmpty()) {
                return;
            }
            androidx.core.app.NotificationCompat.InboxStyle empInbox = new androidx.core.app.NotificationCompat.InboxStyle();
            int empCount = 0;
            double totalDue = 0;
            for (Invoice loan : loans) {
                // The full amortisation schedule is rebuilt for each loan from its amount, rate,
                // duration, monthly insurance and start date.
                ArrayList<LoanSchedule.ScheduleRow> schedule = LoanSchedule.buildSchedule(loan.amount, loan.annualRate, loan.durationMonths, loan.monthlyInsurance, loan.startDate);
                double due = 0;
                // Keeps the row for the current year and month, payment plus insurance. If several
                // rows match, the last one wins; if none match, due stays 0.
                for (LoanSchedule.ScheduleRow entry : schedule) {
                    if (entry.year == year && entry.month == month) {
                        due = entry.payment + entry.insurance;
                    }
                }
                // Months before the loan starts or after it ends give a due of about zero and are
                // skipped; the half-cent margin absorbs rounding.
                if (due <= 0.005) {
                    continue;
                }
                // A debit day of 0 or less becomes 1; other days are clamped to 1..28. With payDay
                // 10 the loan is reported from day 7 of the month onward, including after the
                // debit.
                int payDay = loan.debitDay <= 0 ? 1 : Math.max(1, Math.min(28, loan.debitDay));
                // Alerte si l'échéance tombe dans les 3 prochains jours ou si
                // on est déjà passé.
                if (day >= payDay - 3) {
                    // The total adds each qualifying loan's installment for the month, insurance
                    // included.
                    totalDue += due;
                    empCount++;
                    if (empCount <= 5) {
                        empInbox.addLine(loan.name + " : " + FormatUtils.formatEuro(due)
                                + " (le " + payDay + ")");
                    }
                }
            }
            // No loan is in its alert window yet, so the guard stays unset and a later run this
            // month checks again.
            if (empCount == 0) {
                return;
            }
            // The month guard is set only when something is about to be notified, just before the
            // notification is built.
            prefs.edit().putBoolean(guard, true).apply();
            empInbox.setBigContentTitle(empCount + " échéance(s) d'emprunt");
            empInbox.setSummaryText("Total : " + FormatUtils.formatEuro(totalDue));
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel("bailliko_rappels",
                    "Rappels de loyers", NotificationManager.IMPORTANCE_DEFAULT));
            Intent open = new Intent(context, EmpruntsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    5004, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Builder builder = new Builder(context, "bailliko_rappels");
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : échéances d'emprunts");
            builder.setContentText("Total à prélever : " + FormatUtils.formatEuro(totalDue));
            builder.setStyle(empInbox);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Id 5003 keeps the loan notification separate from the rent one.
            manager.notify(5003, builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Notification synthétique des rappels dont l'échéance arrive (J-7) ou
     * est dépassée. Une seule notification par rappel.
     */
    public static void notifyDueReminders(Context context, BailDatabase db, String today) {
        // Any failure ends this step silently.
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                "bailliko_prefs", Context.MODE_PRIVATE);
            androidx.core.app.NotificationCompat.InboxStyle inbox = new androidx.core.app.NotificationCompat.InboxStyle();
            int count = 0;
            // Items from listRappels are Occupant records carrying a done flag, a reminder date, a
            // title and an id.
            for (Occupant rappel : db.listRappels()) {
                // Finished reminders and reminders without a date are never notified.
                if (rappel.done != 0
                    || rappel.reminderDate == null || rappel.reminderDate.isEmpty()) {
                    continue;
                }
                // Days until the reminder date, negative when it is overdue.
                int delay = FormatUtils.daysBetween(today, rappel.reminderDate);
                // Announced from seven days ahead; overdue reminders still qualify, once.
                if (delay > 7) {
                    continue;
                }
                // Keyed by id and date, so moving a reminder to a new date makes it eligible
                // again.
                String dejaNotifie = "notif_rappel_" + rappel.id + "_" + rappel.reminderDate;
                if (prefs.getBoolean(dejaNotifie, false)) {
                    continue;
                }
                prefs.edit().putBoolean(dejaNotifie, true).apply();
                count++;
                if (count <= 5) {
                    // Suffix by delay: -2 gives "(EN RETARD)", 0 gives "(AUJOURD'HUI)", 4 gives
                    // "(J-4)".
                    inbox.addLine(rappel.title + " : "
                        + FormatUtils.toFrenchDate(rappel.reminderDate)
                        + (delay < 0 ? " (EN RETARD)"
                            : (delay == 0 ? " (AUJOURD'HUI)" : " (J-" + delay + ")")));
                }
            }
            if (count == 0) {
                return;
            }
            inbox.setBigContentTitle("Rappels d'échéances");
            NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel(
                "bailliko_rappels", "Rappels de loyers",
                NotificationManager.IMPORTANCE_DEFAULT));
            Intent open = new Intent(context,
                com.elrara.bailliko.RappelsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                5010, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Builder builder = new Builder(context, "bailliko_rappels");
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : rappel(s) d'échéance");
            builder.setContentText(count + " rappel(s)");
            builder.setStyle(inbox);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Id 5009 is distinct from the other notifications.
            manager.notify(5009, builder.build());
        } catch (Exception ignored) {
        }
    }

    // ---- Résolution de la date de révision (contrat PUIS bail) ----

    /** Date de révision pour l'année donnée : celle du contrat si elle
     *  existe, sinon celle déduite du bail. */
    public static String getRevisionDate(BailDatabase db, Lease bail, int year) {
        // The contract record, when present, supplies the date through its phone field.
        LeaseDetails details = db.findContrat(bail.id);
        if (details != null) {
            // FormatUtils.clampDayToMonth projects the stored date into the requested year; an
            // empty result means no usable date.
            String date = FormatUtils.clampDayToMonth(year, details.phone);
            // An empty contract date falls back to the lease's start date instead of failing.
            if (!date.isEmpty()) {
                return date;
            }
        }
        // May still return an empty string, which callers report as an invalid revision date.
        return FormatUtils.clampDayToMonth(year, bail.startDate);
    }

    // ---- Lancement manuel ----

    /** Lance la révision des loyers et renvoie le rapport détaillé par bail.
     *  force=true : n'attend pas la prise d'effet et ne tient pas compte des
     *  révisions ignorées par l'utilisateur. */
    public final String buildRevisionReport(Context context, boolean force) {
        // Created outside the try, so a failure to open the database propagates to the caller
        // instead of producing a report.
        BailDatabase db = new BailDatabase(context);
        StringBuilder log = new StringBuilder();
        try {
            // Reset so that the field counts only the revisions pending from this run;
            // applyRentRevisions increments it.
            revisionCount = 0;
            String today = FormatUtils.todayIso();
            applyRentRevisions(context, db, today, force, log);
            // The log also stays empty when the "rev_auto" preference is off, because the revision
            // returns at once; the same message is then shown.
            if (log.length() == 0) {
                log.append("Aucun bail actif à contrôler.");
            }
            return log.toString();
        } finally {
            try {
                db.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Révision AUTOMATIQUE des loyers (IRL) pour chaque bail actif sans
     * garant arrivé à son anniversaire de révision.
     *
     * Logique en deux temps :
     *  - à l'anniversaire, le courrier de révision est généré (une seule fois
     *    par cycle, cf. rev2_doc_) ;
     *  - à la date d'effet, le nouveau loyer est appliqué au bail (cf. rev2_app_).
     * Si l'anniversaire de l'année n'est pas encore atteint, la révision de
     * l'année précédente est reprise tant qu'elle n'a été ni appliquée ni ignorée.
     *
     * @param force true = lancement manuel : n'attend pas la prise d'effet et
     *              ne tient pas compte des révisions ignorées.
     * @param log   rapport détaillé par bail, ou null.
     */
    public final void applyRentRevisions(Context context, BailDatabase db, String today, boolean force, StringBuilder log) {
        try {
            // This switch defaults to on; when it is off nothing is revised and no report is
            // written.
            if (!AppSettings.getPrefs(context).getBoolean("rev_auto", true)) {
                return;
            }
            // Holds the per-cycle state keys "rev2_doc_", "rev2_app_", "rev2_effect_" and
            // "rev_skip_", keyed by lease id and revision year.
            SharedPreferences prefs = context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
            // Only the year is needed; anniversaries are rebuilt for this year or the previous
            // one.
            int todayYear = Integer.parseInt(today.substring(0, 4));
            androidx.core.app.NotificationCompat.InboxStyle inbox = new androidx.core.app.NotificationCompat.InboxStyle();
            // Warnings for the notification, each keyed by cycle plus today, so a given warning is
            // added at most once per day.
            java.util.ArrayList<String> notes = new java.util.ArrayList<>();
            // All leases are loaded, then filtered one by one.
            ArrayList<Lease> baux = db.listBaux();
            int applied = 0;
            for (Lease bail : baux) {
                if (bail == null) {
                    continue;
                }
                // A per-lease try, so an exception on one lease skips only that lease.
                try {
                    // Archived leases are never revised automatically.
                    if (!bail.isActive() || bail.isArchived()) {
                        continue;
                    }
                    Tenant tenant = db.findLocataire(bail.tenantId);
                    // Falls back to the lease number when the tenant is missing.
                    String label = tenant == null ? "bail n°" + bail.id : tenant.getDisplayName();
                    String anniversary = getRevisionDate(db, bail, todayYear);
                    String currentRevision = getRevisionDate(db, bail, todayYear);
                    // The effective date is derived from the revision date by
                    // FormatUtils.nextMonthFirstDayInYear; an empty revision date gives an empty
                    // effective date.
                    String effectiveDate = currentRevision.isEmpty() ? "" : FormatUtils.nextMonthFirstDayInYear(todayYear, currentRevision);
                    // Either date being empty makes the lease unprocessable on this run.
                    if (anniversary.isEmpty() || effectiveDate.isEmpty()) {
                        if (log != null) log.append("✖ ").append(label).append(" : date de révision invalide dans le bail\n");
                        continue;
                    }

                    // By default the cycle is this year's anniversary.
                    int revYear = todayYear;
                    // Before this year's anniversary, last year's cycle may still be outstanding.
                    if (today.compareTo(anniversary) < 0) {
                        // Anniversaire de l'année pas encore atteint : la révision
                        // de l'année précédente peut encore être due.
                        int prevYear = todayYear - 1;
                        String prevAnniversary = getRevisionDate(db, bail, prevYear);
                        String prevRevision = getRevisionDate(db, bail, prevYear);
                        String prevEffective = prevRevision.isEmpty() ? "" : FormatUtils.nextMonthFirstDayInYear(prevYear, prevRevision);
                        String start = bail.startDate == null ? "" : bail.startDate;
                        // Last year's cycle is due only if its anniversary is after the lease
                        // start (or the start is unknown) and its effective date has been reached.
                        // For example, a lease started 2023-06-01 checked on 2024-03-10 has
                        // 2023-06-01 as last anniversary, which is not after the start, so no
                        // revision is due.
                        boolean due = !prevAnniversary.isEmpty() && !prevEffective.isEmpty()
                                && (start.length() < 10 || prevAnniversary.compareTo(start) > 0)
                                && today.compareTo(prevAnniversary) >= 0
                                && prevEffective.compareTo(today) <= 0;
                        // The cycle counts as done if its apply flag is set or if the lease's last
                        // revision date is on or after that anniversary.
                        boolean done = prefs.getBoolean("rev2_app_" + bail.id + "_" + prevYear, false)
                                || (bail.lastRevisionDate != null && !bail.lastRevisionDate.isEmpty()
                                        && bail.lastRevisionDate.compareTo(prevAnniversary) >= 0);
                        // A manual run (force) ignores the user's choice to skip the revision.
                        boolean skipped = !force
                                && prefs.getBoolean("rev_skip_" + bail.id + "_" + prevYear, false);
                        // The lease switches to last year's cycle; otherwise it stays on this
                        // year's, which the delay check below may hold as pending.
                        if (due && !done && !skipped) {
                            revYear = prevYear;
                            anniversary = prevAnniversary;
                            effectiveDate = prevEffective;
                        }
                    }

                    // ---- CYCLE TRAITÉ (une révision par anniversaire) ----
                    String cycle = bail.id + "_" + revYear;
                    // Stores the effective date fixed when the letter is generated, so later runs
                    // reuse it.
                    String effectKey = "rev2_effect_" + cycle;
                    String applyKey = "rev2_app_" + cycle;
                    // Recomputed for the chosen year and used only in the already-applied check.
                    String revisionDate = getRevisionDate(db, bail, revYear);
                    // Only for this year's cycle: a last revision date on or after the anniversary
                    // means the rent was already revised, so the cycle is marked applied and left
                    // alone.
                    if (revYear == todayYear && !revisionDate.isEmpty()
                        && bail.lastRevisionDate != null && !bail.lastRevisionDate.isEmpty()
                        && bail.lastRevisionDate.compareTo(revisionDate) >= 0) {
                        prefs.edit().putBoolean(applyKey, true).apply();
                        if (log != null) {
                            log.append("✔ ").append(label).append(" : révision déjà appliquée pour cet anniversaire\n");
                        }
                        continue;
                    }
                    // An empty string means no effective date has been fixed for this cycle yet.
                    String storedEffect = prefs.getString(effectKey, "");
                    String docKey = "rev2_doc_" + cycle;
                    boolean docEnvoye = prefs.getBoolean(docKey, false);
                    boolean loyerApplique = prefs.getBoolean(applyKey, false);
                    // A stored date takes precedence, so the effective date stays stable between
                    // letter and application.
                    if (!storedEffect.isEmpty()) {
                        effectiveDate = storedEffect;
                    } else if (effectiveDate.compareTo(today) <= 0) {
                        if (docEnvoye && !loyerApplique) {
                            prefs.edit().remove(docKey).apply();
                        }
                        effectiveDate = FormatUtils.laterDateOf(anniversary, today);
                    } else if (docEnvoye) {
                        prefs.edit().putString(effectKey, effectiveDate).apply();
                    }

                    // laterDateOf may leave the date empty; the lease is then reported as invalid.
                    if (effectiveDate.isEmpty()) {
                        if (log != null) log.append("✖ ").append(label).append(" : date de révision invalide dans le bail\n");
                        continue;
                    }

                    // Days until the effective date: 0 or less means the new rent can be applied
                    // now.
                    long delay = FormatUtils.daysBetween(today, effectiveDate);
                    // More than 15 days ahead without force, the lease is only counted as pending.
                    // For example, "J-20" is logged; from 15 days ahead the letter is generated.
                    if (delay > 15 && !force) {
                        revisionCount++;
                        if (log != null) {
                            log.append("⏳ ").append(label).append(" : prise d’effet le ")
                                .append(FormatUtils.toFrenchDate(effectiveDate))
                                .append(" (J-").append(delay).append(")\n");
                        }
                        continue;
                    }
                    // Checked after the delay test, so an ignored revision still appears as
                    // pending while it is far off.
                    if (!force && prefs.getBoolean("rev_skip_" + bail.id + "_" + revYear, false)) {
                        if (log != null) {
                            log.append("🚫 ").append(label).append(" : révision ignorée par l'utilisateur\n");
                        }
                        continue;
                    }

                    // Looks up the index for the lease's quarter in the cycle year; when it is
                    // absent, the previous year's value is tried.
                    Double newIndex = IrlIndexTable.findValue(db, revYear, bail.irlQuarter);
                    int indexYear = revYear;
                    if (newIndex == null) {
                        // Nouvel IRL pas encore saisi : on retient celui de l'année précédente.
                        indexYear = revYear - 1;
                        newIndex = IrlIndexTable.findValue(db, indexYear, bail.irlQuarter);
                    }
                    Tenant current = db.findLocataire(bail.tenantId);
                    String name = current == null ? "bail n°" + bail.id : current.getDisplayName();
                    // With no index for either year the lease waits; the note key includes today,
                    // so the warning returns at most once a day.
                    if (newIndex == null) {
                        String irlKey = "rev_irl_" + cycle + "_" + today;
                        if (!prefs.getBoolean(irlKey, false)) {
                            notes.add("⚠ " + name + " : IRL T" + bail.irlQuarter + " " + revYear
                                    + " manquant — saisissez-le");
                            prefs.edit().putBoolean(irlKey, true).apply();
                        }
                        if (log != null) {
                            log.append("⚠ ").append(name).append(" : nouvel IRL T").append(bail.irlQuarter)
                                .append(" ").append(revYear).append(" manquant\n");
                        }
                        continue;
                    }

                    // The base is always the same quarter of the year before the cycle. A new
                    // index that fell back to that same year therefore equals the base and is
                    // caught by the identical-index check below.
                    String baseLabel = "T" + bail.irlQuarter + " " + (revYear - 1);
                    Double baseIndex = IrlIndexTable.findValue(db, revYear - 1, bail.irlQuarter);
                    if (baseIndex == null) {
                        String refKey = "rev_ref_" + cycle + "_" + today;
                        if (!prefs.getBoolean(refKey, false)) {
                            notes.add("⚠ " + name + " : IRL de référence " + baseLabel
                                    + " manquant — ajoutez-le");
                            prefs.edit().putBoolean(refKey, true).apply();
                        }
                        if (log != null) {
                            log.append("⚠ ").append(name).append(" : IRL de référence ").append(baseLabel)
                                .append(" manquant\n");
                        }
                        continue;
                    }
                    // Unboxed only after the null check above.
                    double baseValue = baseIndex;
                    double newRent = bail.rentAmount;
                    // A base of zero or less leaves the rent unchanged. Otherwise rent × new ÷
                    // base is rounded to cents; for example, 800 × 103.5 ÷ 100 = 828.00.
                    if (!(baseValue <= 0.0)) {
                        newRent = Math.round(newRent * newIndex / baseValue * 100.0) / 100.0;
                    }
                    String newLabel = "T" + bail.irlQuarter + " " + indexYear;
                    // Identical indexes would give no change; the warning key has no date, so it
                    // is shown once per cycle, and the lease is skipped each run.
                    if (Math.abs(newIndex - baseValue) < 0.0001) {
                        String sameKey = "rev2_same_" + cycle;
                        if (!prefs.getBoolean(sameKey, false)) {
                            notes.add("⚠ " + name + " : IRL de base et nouvel IRL identiques (" + newLabel
                                    + ") — vérifiez l'année de référence du bail");
                            prefs.edit().putBoolean(sameKey, true).apply();
                        }
                        if (log != null) {
                            log.append("⚠ ").append(name).append(" : IRL identiques (").append(baseLabel)
                                .append(" = ").append(newLabel).append(")\n");
                        }
                        continue;
                    }

                    // 1) GÉNÉRATION DU COURRIER (une seule fois par cycle).
                    boolean docOk = false;
                    // The letter is generated at most once per cycle; the "rev2_doc_" flag is
                    // cleared only in the passed-effective-date case above.
                    if (!prefs.getBoolean(docKey, false)) {
                        try {
                            // Receives the old and new rent, both indexes with their labels and
                            // the effective date. The final argument is true while the effective
                            // date is still ahead.
                            PdfGenerator.buildRevisionLetter(context, db, bail, bail.rentAmount, newRent,
                                    baseValue, newIndex, baseLabel, newLabel, effectiveDate, true, delay > 0);
                            // The document flag and the effective date are saved in a single edit,
                            // so the stored date matches the letter.
                            SharedPreferences.Editor editor = prefs.edit().putBoolean(docKey, true);
                            editor.putString(effectKey, effectiveDate);
                            editor.apply();
                            // Counts letters and rent applications together, so one lease can add
                            // two in the same run.
                            applied++;
                            if (applied <= 5)
                                inbox.addLine("📄 " + name + " : courrier prêt (" + FormatUtils.formatEuro(bail.rentAmount) + " → " + FormatUtils.formatEuro(newRent) + ")");
                            if (log != null)
                                log.append("📄 ").append(name).append(" : courrier généré (").append(FormatUtils.formatEuro(bail.rentAmount)).append(" → ").append(FormatUtils.formatEuro(newRent)).append(")\n");
                            docOk = true;
                        } catch (Exception ignored) {
                            // échec du courrier : le loyer peut tout de même être appliqué
                        }
                    }

                    // 2) APPLICATION DU LOYER à la date d'effet.
                    if (delay <= 0 && !prefs.getBoolean(applyKey, false)) {
                        // Runs once the effective date is reached and not yet applied for this
                        // cycle, even if the letter failed. The lease is updated in the database
                        // before the apply flag is set.
                        bail.rentAmount = newRent;
                        bail.lastRevisionDate = effectiveDate;
                        bail.irlYear = indexYear;
                        bail.irlIndex = newIndex;
                        db.updateBail(bail);
                        // Marks the cycle applied, so the rent is never raised twice for the same
                        // anniversary.
                        prefs.edit().putBoolean(applyKey, true).apply();
                        applied++;
                        if (applied <= 5)
                            inbox.addLine("✅ " + name + " : loyer appliqué " + FormatUtils.formatEuro(newRent));
                        if (log != null)
                            log.append("✅ ").append(name).append(" : loyer appliqué ").append(FormatUtils.formatEuro(newRent)).append("\n");
                        docOk = true;
                    }

                    // Nothing happened this run. A set document flag means the letter exists and
                    // the lease awaits its effective date; otherwise letter generation failed.
                    if (!docOk && log != null) {
                        if (prefs.getBoolean(docKey, false))
                            log.append("✔ ").append(name).append(" : déjà traité\n");
                        else
                            log.append("⚠ ").append(name).append(" : échec de génération — réessayez\n");
                    }
                } catch (Exception ignored) {
                    // bail suivant
                }
            }
            // Rapport synthétique des cas problématiques (limité à 5 lignes).
            int maxProbs = Math.min(5, 5 - Math.min(applied, 5));
            // Warnings fill whatever is left of five inbox lines: 3 applied items leave room for 2
            // notes, and 5 or more leave none.
            for (int k = 0; k < notes.size() && k < maxProbs; k++) {
                inbox.addLine(notes.get(k));
            }
            // No letter, no applied rent and no new warning: no notification.
            if (applied == 0 && notes.isEmpty()) {
                return;
            }
            inbox.setBigContentTitle("Révision automatique des loyers");
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel("bailliko_rappels",
                    "Rappels de loyers", NotificationManager.IMPORTANCE_DEFAULT));
            // Opens the lease list when something was generated or applied, and the index screen
            // when there are only warnings.
            Intent open = new Intent(context, applied > 0 ? BauxActivity.class : IrlActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    5014, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Builder builder = new Builder(context, "bailliko_rappels");
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("Bailliko : révision automatique (" + applied + ")");
            builder.setContentText("Courriers prêts / loyers appliqués — touchez pour voir");
            builder.setStyle(inbox);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Id 5013 keeps the revision notification separate from the reminder notifications.
            manager.notify(5013, builder.build());
        } catch (Exception ignored) {
            // la révision automatique ne doit jamais interrompre les rappels
        }
    }

}
