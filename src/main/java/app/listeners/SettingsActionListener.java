package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.elrara.bailliko.SettingsActivity;

import app.model.Lease;
import app.model.Tenant;
import app.util2.BottomSheetBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public final class SettingsActionListener
		implements View.OnClickListener {

	public final int action;
	public final SettingsActivity activity;

	public SettingsActionListener(SettingsActivity settingsActivity, int i) {
		this.action = i;
		this.activity = settingsActivity;
	}

	// Implémentation de View.OnClickListener.onClick
	@Override
	public final void onClick(View view) {
		int action = this.action;
		SettingsActivity settingsActivity = this.activity;
		if (action != 0) {
			Calendar instance = Calendar.getInstance();
			// The cutoff is three years before now. Zero-padded yyyy-MM-dd keeps string comparison
			// in date order, and month index 0 prints as "01".
			instance.add(Calendar.YEAR, -3);
			Locale locale = Locale.FRANCE;
			Object[] objArr = new Object[3];
			objArr[0] = Integer.valueOf(instance.get(Calendar.YEAR));
			objArr[1] = Integer.valueOf(instance.get(Calendar.MONTH) + 1);
			objArr[2] = Integer.valueOf(instance.get(Calendar.DAY_OF_MONTH));
			String format = String.format(locale, "%04d-%02d-%02d", objArr);
			// Fiches dont tous les baux sont clos avant la date limite (trois ans)
			ArrayList arrayList = new ArrayList();
			Iterator it = settingsActivity.database.listLocataires().iterator();
			while (it.hasNext()) {
				Tenant locataire = (Tenant) it.next();
				Iterator it2 = settingsActivity.database.listBaux().iterator();
				boolean hasLease = false;
				boolean allEnded;
				while (true) {
					if (!it2.hasNext()) {
						allEnded = true;
						break;
					}
					Lease baux = (Lease) it2.next();
					if (baux.tenantId != locataire.id) {
						continue;
					}
					// A lease counts as ended only if it is "resilie" or archived,
					// and its end date is a non-empty value at or before the cutoff. Any other
					// lease for this tenant rules the tenant out.
					if ("resilie".equals(baux.status) || baux.isArchived()) {
						String str = baux.endDate;
						if (str != null && !str.isEmpty() && baux.endDate.compareTo(format) <= 0) {
							hasLease = true;
							continue;
						}
					}
					allEnded = false;
					hasLease = true;
					break;
				}
				// Without leases, only an archived tenant can remain a candidate.
				if (!hasLease && !locataire.isArchived()) {
					allEnded = false;
				}
				// Net effect: a tenant is listed if every lease has ended, or if the tenant has no
				// lease but is archived.
				if (allEnded && (hasLease || locataire.isArchived())) {
					arrayList.add(locataire);
				}
			}
			if (arrayList.isEmpty()) {
				Toast.makeText(settingsActivity, "Aucune fiche \u00e0 purger", Toast.LENGTH_LONG).show();
			} else {
				StringBuilder sb = new StringBuilder("Anonymisation (nom et contacts effac\u00e9s, documents et signature supprim\u00e9s, historique comptable conserv\u00e9) :\n\n");
				Iterator it3 = arrayList.iterator();
				while (it3.hasNext()) {
					sb.append("\u2022 ");
					sb.append(((Tenant) it3.next()).getDisplayName());
					sb.append("\n");
				}
				// Code 11 tells DialogActionListener to purge the listed tenants once the user
				// confirms.
				new AlertDialog.Builder(settingsActivity).setTitle("\ud83d\uddd1\ufe0f Purger " + arrayList.size() + " fiche(s) ?").setMessage(sb.toString()).setPositiveButton("Purger", new DialogActionListener(settingsActivity, arrayList, 11)).setNegativeButton("Annuler", null).show();
			}
		} else {
			BottomSheetBuilder.createBottomSheet(settingsActivity, "Type de sauvegarde", new String[]{"Standard (lisible)", "\ud83d\udd12 Chiffr\u00e9e (mot de passe)"}, new DialogActionListener2(2, settingsActivity)).show();
		}
	}
}
