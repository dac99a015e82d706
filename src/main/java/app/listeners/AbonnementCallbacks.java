/*
 * Serves two callback roles, and the two untyped fields change meaning with the role. For a
 * license result they hold the subscription screen and the expected key. For a picked date they
 * hold a one-slot String array and the field that shows the date.
 */
package app.listeners;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.FormatUtils;
import app.util2.LicenseUtil;

import com.elrara.bailliko.AbonnementActivity;
import com.elrara.bailliko.RappelsActivity;

public final class AbonnementCallbacks implements LicenseUtil.LicenseCallback, FormatUtils.DateSelectedListener {
    public final Object activity;
    public final Object payload;

    public AbonnementCallbacks(Object activity, Object payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onResult(String licenseKey, boolean activated) {
        AbonnementActivity activity = (AbonnementActivity) this.activity;
        String expected = (String) this.payload;
        // A toast appears only for an activated key that differs from the expected one, and the
        // status refresh runs in every case. licenseKey must be non-null whenever activated is
        // true.
        if (activated) {
            if (!licenseKey.equals(expected)) {
                Toast.makeText(activity, "Licence " + licenseKey + " activée", Toast.LENGTH_LONG).show();
            }
        }
        activity.refreshStatus();
    }

    @Override
    public void onDateSelected(String date) {
        String[] holder = (String[]) activity;
        TextView view = (EditText) payload;
        // The slot keeps the date exactly as received, while the field shows it converted by
        // toFrenchDate.
        holder[0] = date;
        view.setText(FormatUtils.toFrenchDate(date));
    }
}
