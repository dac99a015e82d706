/*
 * Builds a twelve-month cash view that can start at any month. For each column it adds the active
 * leases' monthly rent, weighted by AppUtils.monthCoverage, as receipts. It adds the payment plus
 * insurance of every loan schedule row in that month as expenses. YearlySummary maps column
 * indexes to calendar months and gives totals and the count of deficit months.
 */
package app.util2;

import app.db.BailDatabase;
import app.model.Invoice;
import app.model.Lease;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class YearlySummaryBuilder {

    public static final class YearlySummary {
        public int startMonth;   // 1-12 : mois de début de la première colonne
        public int startYear;
        public double[] receipts;  // 12 valeurs : loyers du mois
        public double[] expenses;  // 12 valeurs : mensualités d'emprunt du mois, assurance comprise

        /**
         * startMonth must be 1 to 12, and columns wrap into the next year. For example, startMonth
         * 10 and index 3 give (9 + 3) % 12 + 1 = 1 in startYear + 1.
         */
        public int monthOf(int index) { return ((startMonth - 1 + index) % 12) + 1; }
        public int yearOf(int index) { return startYear + ((startMonth - 1 + index) / 12); }

        public double totalReceipts() { double t = 0; for (double v : receipts) t += v; return t; }
        public double totalExpenses() { double t = 0; for (double v : expenses) t += v; return t; }

        public int countDeficitMonths() {
            int n = 0;
            // A month counts as a deficit only when expenses exceed receipts by more than half a
            // cent, so rounding noise is ignored.
            for (int i = 0; i < 12; i++) if (receipts[i] - expenses[i] < -0.005) n++;
            return n;
        }
    }

    public static YearlySummary buildYearlySummary(BailDatabase db, int startMonth, int startYear) {
        YearlySummary s = new YearlySummary();
        s.receipts = new double[12];
        s.expenses = new double[12];
        s.startMonth = startMonth;
        s.startYear = startYear;

        ArrayList<Lease> baux = db.listActiveBaux();
        // emprunts : tableaux d'amortissement de tous les emprunts, tous biens confondus
        ArrayList<ArrayList<LoanSchedule.ScheduleRow>> tabs = new ArrayList<ArrayList<LoanSchedule.ScheduleRow>>();
        // Schedules are built once, before the month loop, and rescanned for every column.
        for (Invoice e : db.listEmprunts(-1)) {
            tabs.add(LoanSchedule.buildSchedule(e.amount, e.annualRate, e.durationMonths, e.monthlyInsurance, e.startDate));
        }

        for (int col = 0; col < 12; col++) {
            int m = s.monthOf(col);
            int y = s.yearOf(col);
            String mStart = String.format(Locale.FRANCE, "%04d-%02d-01", y, m);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.set(y, m - 1, 1);
            int daysInMonth = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            String mEnd = String.format(Locale.FRANCE, "%04d-%02d-%02d", y, m, daysInMonth);

            // recettes : loyers du mois, pondérés par la couverture du mois
            double rev = 0;
            for (Lease b : baux) {
                double rent = b.getTotalMonthlyRent();
                String note = b.startDate;
                double coverage = AppUtils.monthCoverage(m, y, note, b.endDate);
                // Each lease's share is rounded to cents before summing, and the month total is
                // rounded again.
                rev += Math.round((rent * coverage) * 100.0) / 100.0;
            }
            s.receipts[col] = Math.round(rev * 100.0) / 100.0;
            // dépenses : mensualités d'emprunt (avec assurance) ce mois-ci, tous biens confondus
            double exp = 0;
            for (ArrayList<LoanSchedule.ScheduleRow> tab : tabs) {
                for (LoanSchedule.ScheduleRow r : tab) {
                    // A loan with no row in this month adds nothing, so months before its start or
                    // after its last row cost 0.
                    if (r.year == y && r.month == m) exp += r.payment + r.insurance;
                }
            }
            s.expenses[col] = Math.round(exp * 100.0) / 100.0;
        }
        return s;
    }
}
