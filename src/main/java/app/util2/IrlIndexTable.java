package app.util2;

import app.db.BailDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Indices de référence des loyers (INSEE, base 100 au 4e trimestre 1998) : table fournie, relevés synchronisés et saisies personnelles. */
public final class IrlIndexTable {
    /** Valeurs publiées par l'INSEE, clé "année-trimestre" (fichier irl_publies.csv : année;T1;T2;T3;T4). */
    public static final HashMap knownValues = new HashMap();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                IrlIndexTable.class.getResourceAsStream("irl_publies.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] year = line.split(";");
                for (int quarter = 1; quarter < year.length; quarter++) {
                    knownValues.put(year[0] + "-" + quarter, Double.parseDouble(year[quarter].replace(',', '.')));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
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
