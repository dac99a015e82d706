/*
 * Writes all-day UTC events into the device's primary visible calendar. It exports two things:
 * monthly loan-payment totals for the next twelve months, and the next rent-revision date of each
 * lease. Both exports first resolve the calendar id and build a start instant at UTC midnight.
 * They then skip any event whose calendar, title and start already match, insert the rest and
 * count them. A count of zero is raised as an exception with a readable message, so callers see
 * "nothing new" as a failure.
 */
package app.util2;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import app.db.BailDatabase;
import app.model.Invoice;
import app.model.Lease;

import com.elrara.bailliko.EcheancierGlobalActivity;
import com.elrara.bailliko.IrlActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public final class CalendarExporter {

    /** Permissions d'agenda nécessaires à l'export. */
    public static final String[] PERMISSIONS = {
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Sorting by IS_PRIMARY descending puts the primary calendar first among visible ones, so the
     * first row is returned. With no primary flagged, some visible calendar is still picked. A
     * null cursor and an empty result raise distinct exceptions.
     */
    public static long findPrimaryCalendarId(app.ui.BaseActivity activity) throws Exception {
        ContentResolver cr = activity.getContentResolver();
        Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI,
            new String[]{ CalendarContract.Calendars._ID },
            CalendarContract.Calendars.VISIBLE + "=1", null,
            CalendarContract.Calendars.IS_PRIMARY + " DESC");
        if (c == null) throw new Exception("Agenda inaccessible");
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        throw new Exception("Aucun agenda trouvé sur le téléphone");
    }

    /** Indique si l'événement existe déjà (même agenda + mêmes titre+date de début). */
    public static boolean eventExists(ContentResolver cr, long calendarId, String title, long start) {
        // Title and start must match exactly, so a renamed event or a shifted start is not seen as
        // a duplicate. Any query failure answers false, which lets the caller insert anyway.
        Cursor c = null;
        try {
            c = cr.query(CalendarContract.Events.CONTENT_URI,
                new String[]{ CalendarContract.Events._ID },
                CalendarContract.Events.CALENDAR_ID + "=? AND "
                    + CalendarContract.Events.TITLE + "=? AND "
                    + CalendarContract.Events.DTSTART + "=?",
                new String[]{ String.valueOf(calendarId), title, String.valueOf(start) }, null);
            return c != null && c.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    public static void insertEvent(app.ui.BaseActivity activity, long calendarId, String title, String description, long startUtcMillis) {
        ContentValues ce = new ContentValues();
        ce.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        ce.put(CalendarContract.Events.TITLE, title);
        ce.put(CalendarContract.Events.DESCRIPTION, description);
        ce.put(CalendarContract.Events.DTSTART, startUtcMillis);
        // The event spans exactly 24 hours (86 400 000 ms) from the given start, matching the
        // all-day flag and UTC zone set next. Both exporters pass a UTC midnight here.
        ce.put(CalendarContract.Events.DTEND, startUtcMillis + 86_400_000L);
        ce.put(CalendarContract.Events.ALL_DAY, 1);
        ce.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, ce);
    }

    /**
     * Exporte vers l'agenda le total mensuel des échéances d'emprunts des 12 prochains mois.
     * Idempotent grâce à {@link #eventExists}.
     *
     * @return le nombre d'événements créés ; lance une exception (message lisible) si aucun agenda
     *         ou aucune échéance à exporter
     */
    public static int exportLoanSchedule(EcheancierGlobalActivity activity, BailDatabase db) throws Exception {
        // The calendar is resolved first, so a phone without a calendar fails before any schedule
        // is computed.
        long calendarId = findPrimaryCalendarId(activity);

        // Total mensualités + assurances par mois, à partir de l'échéancier global glissant.
        int mois0 = FormatUtils.currentMonth();
        int an0 = FormatUtils.currentYear();
        // Holds one accumulator per month offset 0 to 11 from the current month; the inner
        // dimension holds a single running total.
        double[][] par = new double[12][1];
        for (Iterator i = db.listEmprunts(-1L).iterator(); i.hasNext();) {
            Invoice inv = (Invoice) i.next();
            ArrayList rows = LoanSchedule.buildSchedule(inv.amount, inv.annualRate,
                inv.durationMonths, inv.monthlyInsurance, inv.startDate);
            for (Iterator it = rows.iterator(); it.hasNext();) {
                LoanSchedule.ScheduleRow s = (LoanSchedule.ScheduleRow) it.next();
                // delta counts months from the current month. With current month 11, a row dated
                // month 2 of the next year gives 1·12 + (2 − 11) = 3. Rows before now or 12 or
                // more months ahead are dropped.
                int delta = (s.year - an0) * 12 + (s.month - mois0);
                if (delta < 0 || delta >= 12) continue;
                par[delta][0] += s.payment + s.insurance;
            }
        }

        ContentResolver cr = activity.getContentResolver();
        int crees = 0;
        for (int o = 0; o < 12; o++) {
            // Offsets whose total is 0.005 or less are skipped, so months without payments get no
            // event.
            if (par[o][0] <= 0.005) continue;
            // idx turns the 1-based current month into a 0-based Calendar month and adds the
            // offset. With mois0 = 11 and o = 3, idx = 13, giving Calendar month 1 (February) of
            // the following year.
            int idx = (mois0 - 1) + o;
            int m = idx % 12;
            int an = an0 + idx / 12;
            Calendar debut = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            debut.set(an, m, 1, 0, 0, 0);
            debut.set(Calendar.MILLISECOND, 0);
            long startUtcMillis = debut.getTimeInMillis();

            // The title is the same for every month, so deduplication rests on the start instant
            // alone. Re-running the export only creates the months not yet present.
            String title = "Échéances emprunts (Bailliko)";
            if (eventExists(cr, calendarId, title, startUtcMillis)) continue; // déjà exporté
            String desc = "Total mensualités + assurances : " + FormatUtils.formatAmount(par[o][0])
                + " (détail dans Bailliko → Emprunts → Échéancier global).";
            insertEvent(activity, calendarId, title, desc, startUtcMillis);
            crees++;
        }
        if (crees == 0) throw new Exception("Aucune échéance à exporter (ou déjà exportées)");
        return crees;
    }

    /**
     * Exporte vers l'agenda la prochaine révision IRL de chaque bail
     * (prise d'effet = premier jour du mois suivant l'anniversaire).
     */
    public static int exportIrlRevisions(IrlActivity activity, BailDatabase db) throws Exception {
        long calendarId = findPrimaryCalendarId(activity);
        String today = FormatUtils.todayIso();
        int currentYear = FormatUtils.currentYear();
        int crees = 0;
        for (Iterator i = db.listBaux().iterator(); i.hasNext();) {
            Lease lease = (Lease) i.next();
            // The anchor comes from details.phone when it has at least 10 characters, otherwise
            // from the lease's start date. Leases with neither are skipped.
            String anchor = lease.startDate;
            app.model.LeaseDetails details = db.findContrat(lease.id);
            if (details != null && details.phone != null && details.phone.length() >= 10) anchor = details.phone;
            if (anchor == null || anchor.length() < 10) continue;
            // Dates here are yyyy-MM-dd strings, the layout the substrings parsed below assume, so
            // string comparison orders them by date. effect is the take-effect date for this
            // year's anniversary; an empty result skips the lease.
            String effect = FormatUtils.nextMonthFirstDayInYear(currentYear, anchor);
            if (effect.isEmpty()) continue;
            // periodStart is the anchor's anniversary in this year. The previous-year pair is
            // built the same way, to catch a revision that came due last year.
            String periodStart = FormatUtils.clampDayToMonth(currentYear, anchor);
            int prev = currentYear - 1;
            String prevPeriodStart = FormatUtils.clampDayToMonth(prev, anchor);
            String prevEffect = FormatUtils.nextMonthFirstDayInYear(prev, anchor);
            String refDate = lease.lastRevisionDate == null ? "" : lease.lastRevisionDate;
            // True when last year's anniversary falls after the anchor, its take-effect date has
            // been reached, and no revision is recorded on or after that anniversary.
            boolean currentApplied = !prevPeriodStart.isEmpty() && !prevEffect.isEmpty()
                && prevPeriodStart.compareTo(anchor) > 0 && today.compareTo(prevEffect) >= 0
                && (refDate.isEmpty() || refDate.compareTo(prevPeriodStart) < 0);
            // True when this year's anniversary has passed, its take-effect date is strictly
            // before today, and no revision is recorded on or after this year's anniversary.
            boolean lastApplied = !periodStart.isEmpty() && today.compareTo(periodStart) >= 0
                && effect.compareTo(today) < 0 && (refDate.isEmpty() || refDate.compareTo(periodStart) < 0);
            String nextEffect;
            // A due but unrecorded revision is scheduled for the first day of next month.
            // Otherwise this year's take-effect date is used if still ahead, else next year's.
            if (currentApplied || lastApplied) {
                nextEffect = FormatUtils.nextMonthFirstDay(today);
                if (nextEffect.isEmpty()) continue;
            } else {
                if (effect.compareTo(today) >= 0) nextEffect = effect;
                else nextEffect = FormatUtils.nextMonthFirstDayInYear(currentYear + 1, anchor);
            }
            // Guards against an empty result and against any date already in the past.
            if (nextEffect.isEmpty() || nextEffect.compareTo(today) < 0) continue;

            // Fields are read at fixed positions 0–4, 5–7 and 8–10. Calendar months are 0-based,
            // hence mo − 1 below.
            int y = Integer.parseInt(nextEffect.substring(0, 4));
            int mo = Integer.parseInt(nextEffect.substring(5, 7));
            int d = Integer.parseInt(nextEffect.substring(8, 10));
            app.model.Property p = db.findBien(lease.propertyId);
            // Putting the property summary in the title keeps events of different leases on the
            // same date distinct for eventExists.
            String title = "Révision IRL (Bailliko) - " + (p == null ? "bail" : p.getSummary());
            Calendar debut = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            debut.set(y, mo - 1, d, 0, 0, 0);
            debut.set(Calendar.MILLISECOND, 0);
            long startUtcMillis = debut.getTimeInMillis();
            if (eventExists(activity.getContentResolver(), calendarId, title, startUtcMillis)) continue;
            String desc = "Prise d'effet de la révision du loyer (premier jour du mois suivant la date anniversaire, module IRL de Bailliko).";
            insertEvent(activity, calendarId, title, desc, startUtcMillis);
            crees++;
        }
        if (crees == 0) throw new Exception("Aucune révision à exporter (ou déjà exportées)");
        return crees;
    }

}
