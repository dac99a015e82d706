package app.util2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Moteur pur (sans Android) du tableau d'amortissement d'un emprunt : mensualité constante à taux
 * fixe, arrondis au centime à chaque échéance, colonnes n°, mois/année, mensualité, intérêts,
 * capital remboursé, assurance, capital restant dû.
 */
public final class LoanSchedule {

    private LoanSchedule() {}

    public static final class ScheduleRow {
        public int index;       // n° de l'echeance (1..n)
        public int year;
        public int month;       // 1..12
        public double payment;  // mensualite (capital + interets, arrondie au centime)
        public double interest;
        public double principal;
        public double insurance;
        public double balance;  // capital restant du apres cette echeance

        /** Libelle de la periode au format MM/AAAA. */
        public String monthLabel() {
            return String.format(Locale.FRANCE, "%02d/%04d", month, year);
        }
    }

    public static final class YearTotals {
        public int year;
        public double principal;
        public double interest;
        public double insurance;
        public double payment;
        public double balance;  // capital restant du a la fin de l'annee
    }

    /** Mensualite fixe arrondie au centime. 0 si la duree est nulle. */
    public static double monthlyPayment(double capital, double ratePercent, int months) {
        // A zero or negative duration gives 0. A zero or negative rate falls back to straight
        // division, e.g. 12000 over 24 months gives 500.00.
        if (months <= 0) return 0;
        double taux = ratePercent / 100.0 / 12.0;
        if (taux <= 0) return Math.round((capital / months) * 100.0) / 100.0;
        // Annuity formula C·t / (1 − (1+t)^−n). Example: 1000 at 12 % (t = 0.01) over 2 months
        // gives 507.51.
        double mensualite = (capital * taux) / (1.0 - Math.pow(1.0 + taux, -months));
        return Math.round(mensualite * 100.0) / 100.0;
    }

    /** Construit le tableau d'amortissement (arrondis au centime a chaque ligne). */
    public static ArrayList<ScheduleRow> buildSchedule(double capital, double ratePercent, int months,
                                                       double insuranceMonthly, String startYearMonth) {
        ArrayList<ScheduleRow> rows = new ArrayList<>();
        // A zero duration or non-positive capital yields an empty schedule.
        if (months <= 0 || capital <= 0) return rows;
        double taux = ratePercent / 100.0 / 12.0;
        double mensualite = monthlyPayment(capital, ratePercent, months);
        double capitalRestant = capital;
        Calendar cal = Calendar.getInstance();
        try {
            // Expects "YYYY-MM" at the start. If parsing fails, the calendar keeps the current
            // month and year.
            int y = Integer.parseInt(startYearMonth.substring(0, 4));
            int m = Integer.parseInt(startYearMonth.substring(5, 7)) - 1;
            cal.set(y, m, 1);
        } catch (Exception ignored) {
        }
        for (int i = 1; i <= months; i++) {
            ScheduleRow r = new ScheduleRow();
            r.index = i;
            r.year = cal.get(Calendar.YEAR);
            r.month = cal.get(Calendar.MONTH) + 1;
            double interet = Math.round((capitalRestant * taux) * 100.0) / 100.0;
            double capitalPart = mensualite - interet;
            double mensualiteReelle = mensualite;
            // Derniere echeance : on solde le capital restant du pour eviter un reliquat d'arrondi.
            if (i == months || capitalPart >= capitalRestant) {
                capitalPart = capitalRestant;
                mensualiteReelle = Math.round((capitalRestant + interet) * 100.0) / 100.0;
            }
            capitalPart = Math.round(capitalPart * 100.0) / 100.0;
            capitalRestant = Math.round((capitalRestant - capitalPart) * 100.0) / 100.0;
            if (capitalRestant < 0) capitalRestant = 0;
            r.payment = mensualiteReelle;
            r.interest = interet;
            r.principal = capitalPart;
            // Insurance is a flat monthly amount, kept apart from payment.
            r.insurance = insuranceMonthly;
            r.balance = capitalRestant;
            rows.add(r);
            cal.add(Calendar.MONTH, 1);
            // The loop stops once the balance hits zero, so the list can be shorter than months.
            if (capitalRestant <= 0) break;
        }
        return rows;
    }

    /** Regroupe le tableau par annee. */
    public static ArrayList<YearTotals> summarizeByYear(ArrayList<ScheduleRow> schedule) {
        ArrayList<YearTotals> years = new ArrayList<>();
        YearTotals current = null;
        for (ScheduleRow r : schedule) {
            // Only consecutive rows are grouped, so the schedule must be in date order, as
            // buildSchedule produces it.
            if (current == null || current.year != r.year) {
                current = new YearTotals();
                current.year = r.year;
                years.add(current);
            }
            current.principal += r.principal;
            current.interest += r.interest;
            current.insurance += r.insurance;
            current.payment += r.payment;
            // The year-end balance is the last row's balance; the sums are not rounded.
            current.balance = r.balance;
        }
        return years;
    }
}
