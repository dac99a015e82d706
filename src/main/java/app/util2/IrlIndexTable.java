package app.util2;

import app.db.BailDatabase;

import java.util.HashMap;

/** Indices de référence des loyers (INSEE, base 100 au 4e trimestre 1998) : table fournie, relevés synchronisés et saisies personnelles. */
public final class IrlIndexTable {
    /** Valeurs publiées par l'INSEE, clé "année-trimestre". */
    public static final HashMap knownValues = new HashMap();

    static {
        double[][] published = {
                {2019, 129.38, 129.72, 129.99, 130.26},
                {2020, 130.57, 130.57, 130.59, 130.52},
                {2021, 130.69, 131.12, 131.67, 132.62},
                {2022, 133.93, 135.84, 136.27, 137.26},
                {2023, 138.61, 140.59, 141.03, 142.06},
                {2024, 143.46, 145.17, 144.51, 144.64},
                {2025, 145.47}};
        for (double[] year : published) {
            for (int quarter = 1; quarter < year.length; quarter++) {
                knownValues.put((int) year[0] + "-" + quarter, year[quarter]);
            }
        }
    }

    /** Un indice trimestriel ; {@code provisional} marque une valeur saisie par l'utilisateur. */
    public static final class IndexRow {
        public final int year;
        public final int quarter;
        public final double value;
        public final boolean provisional;

        public IndexRow(int year, int quarter, double value, boolean provisional) {
            this.year = year;
            this.quarter = quarter;
            this.value = value;
            this.provisional = provisional;
        }
    }

    /** Indice du trimestre : saisie personnelle, sinon relevé INSEE synchronisé, sinon table fournie ; null s'il manque. */
    public static Double findValue(BailDatabase db, int year, int quarter) {
        if (db != null) {
            for (Object o : db.listIrlCustom()) {
                double[] row = (double[]) o;
                if ((int) row[0] == year && (int) row[1] == quarter) return row[2];
            }
            for (Object o : db.listIrlOfficial()) {
                double[] row = (double[]) o;
                if ((int) row[0] == year && (int) row[1] == quarter) return row[2];
            }
        }
        return (Double) knownValues.get(year + "-" + quarter);
    }
}
