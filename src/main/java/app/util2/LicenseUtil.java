/*
 * Works out the current license plan and the trial state from values in the app's private
 * preferences. A still-valid server plan takes priority; otherwise plan falls back to yearly
 * tokens stored on the device. isLicensed accepts either a plan or a trial with days left.
 * trialDaysLeft records the install date on its first call.
 */
package app.util2;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;

public final class LicenseUtil {
    public static String plan(Context c) {
        String srv = serverPlan(c);
        if (!"NONE".equals(srv)) {
            return srv;
        }
        // Only tokens of the exact form PLAN:year for the current year count, such as "SOLO:"
        // followed by this year; a token with extra colons splits into more than two parts and is
        // skipped.
        String year = String.valueOf(FormatUtils.currentYear());
        boolean pro = false;
        boolean solo = false;
        try {
            Set<String> set = c.getSharedPreferences(
                    "bailliko_prefs", Context.MODE_PRIVATE).getStringSet(
                            "lic_direct", null);
            if (set != null) {
                for (String token : set) {
                    String[] parts = token.split(":");
                    if (parts.length == 2
                            && parts[1].equals(year)) {
                        if ("PRO".equals(parts[0])) {
                            pro = true;
                        }
                        if ("SOLO".equals(parts[0])) {
                            solo = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // PRO wins when both kinds of token are present. If reading the set throws, the method
        // falls through to NONE unless a flag had already been set.
        return pro ? "PRO" : (solo ? "SOLO" : "NONE");
    }

    public static String serverPlan(Context c) {
        String formule = c.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("srv_formule", "NONE");
        String expire = c.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("srv_expire", "");
        if ("SOLO".equals(formule) || "PRO".equals(formule)) {
            // This is a plain string comparison: an expiry equal to today still counts as valid,
            // and an empty expiry sorts before any non-empty date, giving NONE.
            if (expire.compareTo(FormatUtils.todayIso()) >= 0) {
                return formule;
            }
        }
        return "NONE";
    }

    public static boolean isLicensed(Context c) {
        // The trial is only checked when plan is NONE, so only that path can store the install
        // date.
        return !"NONE".equals(plan(c)) || trialDaysLeft(c) > 0;
    }

    public static int trialDaysLeft(Context c) {
        String ins = c.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("install_date", "");
        if (ins.isEmpty()) {
            ins = FormatUtils.todayIso();
            c.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).edit()
                    .putString("install_date", ins).apply();
        }
        // An install made 3 days ago leaves 12 days. A server trial end wins only when it is
        // sooner: local 12 against server 5 returns 5.
        int trialDays = 15 - FormatUtils.daysBetween(
                ins, FormatUtils.todayIso());
        String trialEnd = c.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE)
                .getString("srv_trial_end", "");
        if (!trialEnd.isEmpty()) {
            int fromServer = FormatUtils.daysBetween(
                    FormatUtils.todayIso(), trialEnd);
            if (fromServer < trialDays) {
                return fromServer;
            }
        }
        return trialDays;
    }

    public interface LicenseCallback {
        void onResult(String plan, boolean success);
    }
}
