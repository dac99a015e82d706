/*
 * Stores the dark-theme switch state and switches AppCompat's default night mode to match.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.util2.AppSettings;

import com.elrara.bailliko.SettingsActivity;

public final class ThemeToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public ThemeToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        SettingsActivity self = activity;
        // The preference is written synchronously first, so it is already saved when the mode
        // change is applied.
        AppSettings.getPrefs(self).edit().putBoolean("theme_sombre", isChecked).commit();
        // 2 : mode nuit, 1 : mode jour
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(isChecked
            ? 2
            : 1);
    }
}
