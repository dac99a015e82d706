/*
 * Builds a text summary of the property chosen by the bien_id intent extra and shows it in one
 * TextView, closing the screen when no property is found. The property's leases are read once and
 * reused for the occupant, for the current-year rent received and due from each lease's
 * quittances, for the month-by-month vacancy and for any notice. Expenses, diagnostics and loans
 * come from their own queries. Every section is appended to one StringBuilder in display order,
 * and the text is set once at the end.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.model.Depense;
import app.model.Diagnostic;
import app.model.Invoice;
import app.model.Lease;
import app.model.Party;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.LoanSchedule;
import app.util2.ThemeHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;


import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/** Synthèse d'un bien : état locatif, loyers, dépenses, rendement, vacance dérivée des baux. */
public class BienSyntheseActivity extends BaseActivity {
    @Override public void onCreate(Bundle b){
        super.onCreate(b); ThemeHelper.applyTheme(this); setContentView(R.layout.activity_synthese);
        BailDatabase database=new BailDatabase(this);
        // A missing extra reads as -1; when findBien returns null the activity finishes before any
        // text is built.
        Property property=database.findBien(getIntent().getLongExtra("bien_id",-1));
        if(property==null){ finish(); return; }
        setTitle("📊 "+ property.getSummary());
        TextView tv = findViewById(R.id.tvSynthese); int year= FormatUtils.currentYear();
        StringBuilder sb=new StringBuilder();
        sb.append("📊 SYNTHÈSE — ").append(property.getSummary()).append("\n").append(property.getFullAddress()).append("\n\n");
        java.util.ArrayList<Lease> baux=database.listBauxByBien(property.propertyId);
        // When several leases are active and not archived, the last one in listBauxByBien order is
        // kept.
        Lease active=null; for(Lease bail : baux) if(bail.isActive() && !bail.isArchived()) active= bail;
        if(active!=null){
            Tenant tenant=database.findLocataire(active.tenantId);
            sb.append("👤 Occupé par ").append(tenant==null ? "?" : tenant.getDisplayName()).append(" (").append(active.legalRegime).append(")\nLoyer : ").append(FormatUtils.formatEuro(active.getTotalMonthlyRent())).append(" /mois\n\n");
        } else sb.append("🏚 Bien vacant (aucun bail actif)\n\n");
        // Both totals run over every lease of the property, archived ones included, and count the
        // current year only.
        double encaisse=0,du=0;
        for(Lease bail : baux){
            ArrayList<RentCall> quittances=new ArrayList<>();
            SQLiteDatabase readableDatabase=database.getReadableDatabase();
            // Quittances are fetched per lease, keyed by its id. The sort order has no
            // effect on the sums below.
            Cursor cursor=readableDatabase.query("quittances",null,"bail_id=?",new String[]{String.valueOf(bail.id)},null,null,"annee DESC, mois DESC");
            while(cursor.moveToNext()) quittances.add(BailDatabase.quittanceFromCursor(cursor));
            cursor.close();
            // Each payment is capped at its own amount due, so a 700 quittance paid 750 adds 700
            // to both sums, and an overpayment never offsets another quittance's shortfall.
            for(RentCall q: quittances) if(q.year==year){ du+=q.totalAmount; encaisse+=Math.min(q.paidAmount, q.totalAmount); }
        }
        sb.append("💶 LOYERS ").append(year).append("\nEncaissés : "); FormatUtils.appendEuro(encaisse, sb, " / "); sb.append(FormatUtils.formatEuro(du));
        // Skipped when nothing is due, which avoids dividing by zero; 1400 received of 2100 due
        // prints (67%).
        if(du>0) sb.append(String.format(Locale.FRANCE," (%.0f%%)",encaisse/du*100));
        // Floored at zero, although the cap above already keeps encaisse at or below du.
        sb.append("\nImpayés : ").append(FormatUtils.formatEuro(Math.max(0,du-encaisse))).append("\n\n");
        // Charges
        double charges=0; for(Depense depense : database.listDepenses(year, property.propertyId,"toutes")) charges+= depense.amount;
        sb.append("🔧 DÉPENSES ").append(year).append(" : ").append(FormatUtils.formatEuro(charges)).append("\nRésultat : ");
        // The result is rent actually received minus expenses, not rent due, and it can be
        // negative.
        FormatUtils.appendEuro(encaisse-charges, sb, "\n\n🎯 RENDEMENT BRUT : ");
        // Rendement brut : loyer annuel rapporté à la valeur du bien, ou à défaut au second montant du bien
        double valeur=property.marketValue>0 ? property.marketValue : property.purchasePrice;
        // Annualises the active lease's monthly rent: 750 × 12 = 9000 over a value of 150000 gives
        // 6,0% with the French decimal comma. With no active lease or no positive value, a dash
        // message is printed instead.
        if(valeur>0 && active!=null) sb.append(String.format(Locale.FRANCE,"%.1f%%",active.getTotalMonthlyRent()*12/valeur*100));
        else sb.append("— (valeur ou bail manquant)");
        // Only marketValue is shown here, so a fallback to purchasePrice prints "—".
        sb.append("\n(Valeur : ").append(property.marketValue>0 ? FormatUtils.formatEuro(property.marketValue) : "—").append(")\n\n");
        // Vacance année en cours : un mois est occupé si au moins un bail le recouvre
        int vacants=0;
        for(int m=1;m<=12;m++){
            // Each month is compared as yyyy-MM-dd strings from day 01 to day 28, so lease dates
            // need that ISO form for the lexicographic test to hold. A lease starting after the
            // 28th does not occupy its first month.
            String mb= String.format(Locale.FRANCE,"%04d-%02d-01",year,m), me=String.format(Locale.FRANCE,"%04d-%02d-28",year,m);
            boolean occupe=false;
            for(Lease bail : baux){
                // A missing start sorts before any date and a missing end sorts after any date, so
                // an open-ended lease covers every month from its start. A lease ending on the
                // 15th covers that month but not the next, and archived leases count too.
                String debut= bail.startDate==null || bail.startDate.isEmpty() ? "0000" : bail.startDate;
                String fin= bail.endDate==null || bail.endDate.isEmpty() ? "9999" : bail.endDate;
                if(debut.compareTo(me)<=0 && fin.compareTo(mb)>=0){ occupe=true; break; }
            }
            if(!occupe) vacants++;
        }
        sb.append("🏠 VACANCE ").append(year).append(" : ").append(vacants).append(" mois\n\n");
        // Diagnostics
        java.util.ArrayList<Diagnostic> diags=database.listDiagnostics(property.propertyId); String today= FormatUtils.todayIso(); int expires=0;
        // A diagnostic counts as expired when its expiry date falls on or before today by ISO
        // string order; diagnostics with no date never count.
        for(Diagnostic diag : diags) if(diag.dateExpiration!=null && !diag.dateExpiration.isEmpty() && diag.dateExpiration.compareTo(today)<=0) expires++;
        sb.append("🧪 DIAGNOSTICS : ").append(diags.size()).append(" suivi(s)"); if(expires>0) sb.append(" dont ").append(expires).append(" EXPIRÉ(s)"); sb.append("\n\n");
        // If several leases have a notice, the one from the last lease in list order is shown.
        Party conge=null; for(Lease bail : baux){ Party congeBail=database.findConge(bail.id); if(congeBail!=null) conge=congeBail; }
        if(conge!=null) sb.append("✉️ CONGÉ en cours (effet le ").append(FormatUtils.toFrenchDate(conge.effectiveDate)).append(")\n\n");
        java.util.ArrayList<Invoice> emprunts=database.listEmprunts(property.propertyId);
        // Each loan adds its computed monthly payment plus its monthly insurance.
        if(!emprunts.isEmpty()){ double mens=0; for(Invoice loan : emprunts) mens+= LoanSchedule.monthlyPayment(loan.amount, loan.annualRate, loan.durationMonths)+loan.monthlyInsurance; sb.append("🏦 EMPRUNTS : ").append(emprunts.size()).append(" ("); FormatUtils.appendEuro(mens, sb, " /mois)\n"); }
        tv.setText(sb.toString());
    }
}
