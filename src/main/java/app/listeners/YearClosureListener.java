/*
 * Closes a fiscal year once the confirmation dialog is accepted. The year is stored in the app
 * settings, a toast confirms it, and the fiscal report is refreshed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.util2.AppSettings;
import com.elrara.bailliko.FiscaliteActivity;

public final class YearClosureListener implements  DialogInterface.OnClickListener {
    public final FiscaliteActivity activity;
    public final int year;
    public YearClosureListener(FiscaliteActivity activity, int year){
        this.activity=activity;
        this.year=year;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
      final int DEFAULT_POSITION = FiscaliteActivity.DEFAULT_POSITION;
      SharedPreferences.Editor edit = AppSettings.getPrefs(activity).edit();
      // commit() writes synchronously, so the value is stored before refreshReport runs. The
      // single "cloture_annee" key holds one year, and a new closure overwrites it.
      edit.putInt("cloture_annee", year).commit();
      Toast.makeText(activity, "Année " + year + " clôturée", Toast.LENGTH_LONG).show();
      activity.refreshReport();
    }
}
