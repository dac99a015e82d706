/*
 * Handles confirmation of the year-unlock dialog. The typed code is compared with a value derived
 * from the device identifier, scope and year. On a match the year joins the stored set of unlocked
 * years and the report is refreshed. A wrong code only shows a toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.bailliko.FiscaliteActivity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.util2.DeviceUtils;
import app.util2.AppSettings;

// Valide le code de déblocage saisi pour l'année et l'enregistre
public final class UnlockYearListener implements DialogInterface.OnClickListener { public final FiscaliteActivity activity; public final EditText codeField; public final int year; public final String scope;
        public UnlockYearListener(FiscaliteActivity activity, String scope, int year, EditText codeField) { this.activity=activity; this.scope=scope; this.year=year; this.codeField=codeField; }
        @Override
        public final void onClick(DialogInterface d, int w) {
            String saisi = codeField.getText().toString();
            boolean ok = false;
            if (saisi != null) {
                // Case, spaces and dashes do not matter, e.g. "ab12c-3de4f" becomes "AB12C3DE4F".
                String normalise = saisi.toUpperCase(Locale.FRANCE).replaceAll("[^A-Z0-9]", "");
                // Code attendu : hachage FNV-1a de « identifiant|portée|année », brassé puis encodé en base 32 sur 10 caractères
                String source = DeviceUtils.getDeviceId() + "|" + scope + "|" + year;
                long h = -3750763034362895579L;
                for (int k = 0; k < source.length(); k++) {
                    h = (h ^ source.charAt(k)) * 1099511628211L;
                }
                // Three xor-shift and multiply rounds spread the hash bits before encoding.
                long h1 = (h ^ h >>> 33) * -49064778989728563L;
                long h2 = (h1 ^ h1 >>> 33) * -4265267296055464877L;
                long h3 = h2 ^ h2 >>> 33;
                StringBuilder attendu = new StringBuilder();
                for (int k = 0; k < 10; k++) {
                    // Each step uses the low 5 bits as an index into the 32-character alphabet,
                    // then shifts them off unsigned, so ten steps consume 50 of the 64 bits.
                    attendu.append("ABCDEFGHJKMNPQRSTUVWXYZ234567890".charAt((int) Long.remainderUnsigned(h3, 32L)));
                    h3 = Long.divideUnsigned(h3, 32L);
                }
                // The dash added after five characters is removed again, so the normalised input
                // is compared with the ten characters as built.
                ok = normalise.equals((attendu.substring(0, 5) + "-" + attendu.substring(5)).replace("-", ""));
            }
            if (!ok) { Toast.makeText(activity, "Code invalide", Toast.LENGTH_LONG).show(); return; }
            // The stored set is copied into a fresh one before adding, because the set returned by
            // getStringSet should not be modified. A missing or unreadable entry starts empty.
            Set<String> u = new HashSet<>();
            try { Set<String> cur = AppSettings.getPrefs(activity).getStringSet("cloture_unlock", null);
                if (cur != null) u.addAll(cur); } catch (Exception ignored) {}
            u.add(String.valueOf(year));
            // commit writes synchronously, so the year is stored before the report refreshes.
            AppSettings.getPrefs(activity).edit().putStringSet("cloture_unlock", u).commit();
            Toast.makeText(activity, "Ann\u00e9e " + year + " d\u00e9bloqu\u00e9e", Toast.LENGTH_LONG).show();
            activity.refreshReport();
        }
    }
