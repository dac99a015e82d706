package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.BaseActivity;

import org.json.JSONObject;

/**
 * <p>Accès centralisé aux préférences globales (SharedPreferences "bailliko_prefs").</p>
 */
public final class AppSettings {

    // ══════════════════════════════════════════════════════════════════════
    //  SharedPreferences — Paramètres globaux (bailliko_prefs)
    // ══════════════════════════════════════════════════════════════════════

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
    }

    /** Nom du bailleur */
    public static String getBusinessName(Context ctx) {
        return getPrefs(ctx).getString("b_nom", "");
    }

    /** Adresse du bailleur */
    public static String getBusinessAddress(Context ctx) {
        return getPrefs(ctx).getString("b_adr", "");
    }

    /** Email du bailleur */
    public static String getBusinessEmail(Context ctx) {
        return getPrefs(ctx).getString("b_mail", "");
    }

    /** Téléphone du bailleur */
    public static String getBusinessPhone(Context ctx) {
        return getPrefs(ctx).getString("b_tel", "");
    }

    /** Met à jour les 5 informations bailleur dans bailliko_prefs. */
    public static boolean saveBusinessInfo(Context ctx,
            String nom, String adresse, String email, String tel, String siret) {
        return ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("b_nom",   nom)
                .putString("b_adr",   adresse)
                .putString("b_mail",  email)
                .putString("b_tel",   tel)
                .putString("b_siret", siret)
                .commit(); // commit() synchrone
    }

    // ══════════════════════════════════════════════════════════════════════
    //  PIN — Hachage SHA-256 salé
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Hache le PIN avec un sel statique.
     * Préfixe "!" de fallback si SHA-256 indisponible.
     */
    public static String hashPin(String pin) {
        String salt = "PIN_SALT_PLACEHOLDER";
        try {
            java.security.MessageDigest md =
                    java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((salt + "|" + pin).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte h : hash) sb.append(
                    String.format(java.util.Locale.FRANCE, "%02x", h));
            return sb.toString();
        } catch (Exception e) {
            // Fallback si SHA-256 indisponible (ne devrait pas arriver sur Android)
            return "!" + pin;
        }
    }

    /**
     * Vérifie un PIN saisi par l'utilisateur contre le hash stocké.
     * Retourne {@code false} si aucun PIN n'est enregistré.
     */
    public static boolean checkPin(Context ctx, String pin) {
        String stored = ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("pin_hash", "");
        return !stored.isEmpty() && stored.equals(hashPin(pin));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Mode d'accueil
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Retourne le mode d'accueil actuel.
     * Valeurs possibles : "tiroir" (défaut), "premium", "classique".
     *
     * Lit d'abord la clé "mode_accueil", puis se replie sur l'ancienne
     * clé "accueil_classique" (boolean) si la valeur n'est pas reconnue.
     */
    public static String getHomeMode(BaseActivity a) {
        String raw = a.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("mode_accueil", "");
        if ("classique".equals(raw) || "tiroir".equals(raw) || "premium".equals(raw)) return raw;
        // Repli sur l'ancienne clé boolean
        if (a.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getBoolean("accueil_classique", false)) return "classique";
        return "tiroir";
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Sérialisation JSON
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Construit le JSONObject des préférences/paramètres globaux.
     */
    public static JSONObject toSettingsJson(Context ctx) {
        JSONObject o = new JSONObject();
        try {
            o.put("b_nom",       getBusinessName(ctx));
            o.put("b_adr",       getBusinessAddress(ctx));
            o.put("b_mail",      getBusinessEmail(ctx));
            o.put("b_tel",       getBusinessPhone(ctx));
            o.put("b_siret",
                    ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getString("b_siret", ""));
            o.put("notif",        ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("notif", true));
            o.put("theme_sombre", ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("theme_sombre", false));
            o.put("backup_auto",  ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("backup_auto", false));
            o.put("rev_auto",    ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("rev_auto", true));
            o.put("accent",      ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("accent", 0));
            o.put("rappro_auto", ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("rappro_auto", true));
            o.put("cloture_annee", ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("cloture_annee", 0));
            org.json.JSONArray ua = new org.json.JSONArray();
            try {
                java.util.Set<String> us = ctx.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                        .getStringSet("cloture_unlock", null);
                if (us != null) for (String v : us) ua.put(v);
            } catch (Exception ignored2) {}
            o.put("cloture_unlock", ua);
        } catch (Exception ignored) {}
        return o;
    }
}
