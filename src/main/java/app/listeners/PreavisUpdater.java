/*
 * Recomputes the notice period for ending the lease from the form's current choices and the
 * lease's legal regime. It shows or hides the controls that apply and writes the resulting period
 * and effective date into the result view. Each run reads every control afresh, so it can be
 * called after any change.
 */
package app.listeners;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrara.bailliko.BailDetailActivity;

import java.util.Locale;

import app.util2.FormatUtils;

/** Met à jour la suggestion de préavis et l'aperçu de la date d'effet selon la nature du bail. */
public final class PreavisUpdater implements Runnable {

    public final BailDetailActivity activity;
    public final Spinner typeSpinner;
    public final Spinner periodSpinner;
    public final CheckBox checkBox;
    public final TextView labelView;
    public final Spinner monthsSpinner;
    public final TextView resultView;
    public final String[] prelimArgs;

    /** Mémorise les contrôles du formulaire de congé. */
    public PreavisUpdater(BailDetailActivity activity, Spinner typeSpinner, Spinner periodSpinner,
                              CheckBox checkBox, TextView labelView, Spinner monthsSpinner,
                              String[] motifArgs, TextView resultView, String[] prelimArgs) {
        this.activity = activity;
        this.typeSpinner = typeSpinner;
        this.periodSpinner = periodSpinner;
        this.checkBox = checkBox;
        this.labelView = labelView;
        this.monthsSpinner = monthsSpinner;
        this.resultView = resultView;
        this.prelimArgs = prelimArgs;
    }

    @Override
    public void run() {
        boolean ecriture = typeSpinner.getSelectedItemPosition() == 1;
        // 8 is View.GONE and 0 is View.VISIBLE: the period spinner shows for position 0, and the
        // checkbox, label and months spinner show for position 1.
        periodSpinner.setVisibility(ecriture ? 8 : 0);
        checkBox.setVisibility(ecriture ? 0 : 8);
        labelView.setVisibility(ecriture ? 0 : 8);
        monthsSpinner.setVisibility(ecriture ? 0 : 8);

        int months;
        if (ecriture) {
            // && binds tighter than ||, so any mobility regime, any regime containing "Meublé", or
            // a valid motif gives 1 month, and anything else gives 3. With the box unchecked and
            // months position 8, a "Nu" regime gives 3.
            boolean motifOk = checkBox.isChecked() || monthsSpinner.getSelectedItemPosition() < 8;
            String regime = activity.lease.legalRegime;
            boolean court = regime != null && regime.toLowerCase(Locale.FRANCE).contains("mobilit")
                    || (regime != null && regime.contains("Meublé"))
                    || motifOk;
            months = court ? 1 : 3;
        } else {
            String regime = activity.lease.legalRegime;
            if (regime != null && regime.toLowerCase(Locale.FRANCE).contains("mobilit")) {
                // -1 marks that no notice applies; it is turned into a warning below. The "Meublé"
                // test that follows matches only that capitalised spelling.
                months = -1;
            } else if (regime != null && regime.contains("Meublé")) {
                months = 3;
            } else {
                months = 6;
            }
        }

        if (months < 0) {
            resultView.setText("⚠️ Congé bailleur impossible en cours de bail mobilité.");
        } else {
            // prelimArgs[0] is the start date and is read on each run, so the array must have at
            // least one entry.
            String end = FormatUtils.addMonthsToDate(months, prelimArgs[0]);
            StringBuilder sb = new StringBuilder();
            sb.append("Préavis : ").append(months).append(" mois → effet le ")
                    .append(FormatUtils.toFrenchDate(end));
            String regime = activity.lease.legalRegime;
            if (ecriture && regime != null && regime.contains("Meublé")) {
                sb.append(" (meublé : toujours 1 mois)");
            }
            resultView.setText(sb.toString());
        }
    }
}
