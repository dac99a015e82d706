package app.util2;

import app.model.Property;

import java.util.Locale;

/** Titre d'annonce par défaut d'un bien : type, pièces, surface et ville quand ils sont connus. */
public final class AdTitle {

    public static String defaultFor(Property bien) {
        StringBuilder sb = new StringBuilder(bien.kind == null ? "" : bien.kind);
        if (bien.rooms > 0) sb.append(" ").append(bien.rooms).append(" pièces");
        if (bien.surface > 0) sb.append(" ").append(String.format(Locale.FRANCE, "%.0f", bien.surface)).append(" m²");
        if (bien.city != null && !bien.city.isEmpty()) sb.append(" – ").append(bien.city);
        return sb.toString().trim();
    }
}
