/*
 * Builds a yearly rental-income tax report for a year picked in a spinner and shows it in two text
 * views. onCreate fills the spinner with seven years, wires the buttons and runs refreshReport,
 * which also reruns on every spinner selection. refreshReport gets the year from getSelectedYear
 * and checks the year-closure flags in shared preferences. It then builds the owner totals from
 * ChargeSummary, a per-property breakdown, per-SCI sections and a micro-foncier versus real-regime
 * comparison. Nothing is cached between refreshes: every run queries the database again.
 */
package com.elrara.bailliko;

import app.model.Bailleur;
import app.model.Property;
import app.model.RentRevision;
import app.util2.ChargeSummary;
import app.util2.ChargeSummary.ChargeTotals;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;
import app.db.BailDatabase;
import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener4;
import app.listeners.ActionClickListener5;
import app.listeners.ScreenActionClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.content.Context;

public class FiscaliteActivity extends BaseActivity {
    public static final int DEFAULT_POSITION = 0;

    public BailDatabase db;
    public Spinner yearSpinner;
    public TextView linesView;
    public TextView comparisonView;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_fiscalite);
        setTitle("Fiscalité");
        db = new BailDatabase(this);
        yearSpinner = (Spinner) findViewById(R.id.spAnnee);
        linesView = (TextView) findViewById(R.id.tvLignes);
        comparisonView = (TextView) findViewById(R.id.tvComparatif);
        ArrayList<String> years = new ArrayList<>();
        int currentYear = FormatUtils.currentYear();
        // The list runs from next year down to five years back, newest first: for current year Y
        // it holds Y+1, Y, Y-1 … Y-5, seven entries.
        for (int year = currentYear + 1; year >= currentYear - 5; year--) { years.add(String.valueOf(year)); }
        yearSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, years));
        // Index 1 is the current year because index 0 is next year; changing the loop bounds above
        // means revisiting this index.
        yearSpinner.setSelection(1);
        yearSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            // Every selection rebuilds the whole report for the newly chosen year.
            @Override public final void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) { refreshReport(); }
            @Override public final void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
        findViewById(R.id.btnPdf).setOnClickListener(new ActionClickListener5(7, this));
        findViewById(R.id.btnCloturer).setOnClickListener(new ActionClickListener4(7, this));
        // Saisie du code de déblocage (caché quand l'année n'est pas clôturée).
        findViewById(R.id.btnDebloquer).setOnClickListener(new ScreenActionClickListener(9, this));
        // Raccourci vers l'état du patrimoine.
        findViewById(R.id.btnPatrimoine).setOnClickListener(new ActionClickListener(5, this));
        // Builds the first report right away so the screen is filled without waiting for a
        // selection callback.
        refreshReport();
    }

    // Lit l'année actuellement choisie dans le sélecteur ; l'année courante en cas de souci.
    public final int getSelectedYear() {
        // Any failure, such as no selected item or a non-numeric entry, is caught below, so
        // callers always get a usable year.
        try {
            return Integer.parseInt(yearSpinner.getSelectedItem().toString());
        } catch (Exception exception) {
            return FormatUtils.currentYear();
        }
    }

    // Recalcule l'ensemble du récapitulatif (propriétaire puis par bien) et le comparatif
    // micro-foncier / régime réel pour l'année sélectionnée.
    public final void refreshReport() {
        int year = getSelectedYear();
        ChargeTotals own = ChargeSummary.ownerCharges(db, year);
        StringBuilder sb = new StringBuilder();

        // Clôture annuelle : une année close est signalée comme bloquée,
        // sauf si elle a été débloquée par code.
        android.content.SharedPreferences _sp = getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
        // A stored closure year of 0 means no year is closed; otherwise that year and every
        // earlier one count as closed.
        int _cloture = _sp.getInt("cloture_annee", 0);
        boolean _debloque = false;
        // getStringSet throws ClassCastException when the key holds a value of another type; the
        // catch then leaves the year treated as not unlocked.
        try {
            java.util.Set<String> _u = _sp.getStringSet("cloture_unlock", null);
            // Unlocking is per year: the set holds year strings, so unlocking one closed year
            // leaves the other closed years locked.
            _debloque = _u != null && _u.contains(String.valueOf(year));
        } catch (Exception ignored) {}
        // With closure year C, selecting C-2 is closed unless "C-2" is in the unlock set, and C+1
        // is never closed. A closed year that is unlocked gets the unlock banner instead of the
        // lock banner, never both.
        boolean _closed = _cloture > 0 && year <= _cloture && !_debloque;
        if (_cloture > 0 && year <= _cloture && _debloque) {
            sb.append("🔓 ANNÉE ").append(year).append(" DÉBLOQUÉE PAR CODE NORVANE\n\n");
        }

        if (_closed) {
            sb.append("🔒 ANNÉE ").append(year).append(" CLÔTURÉE — modifications bloquées\n\n");
        }
        // Le bouton de déblocage n'apparaît que si l'année est bien clôturée.
        findViewById(R.id.btnDebloquer).setVisibility(_closed ? android.view.View.VISIBLE : android.view.View.GONE);

        // ── Récapitulatif propriétaire (2044 + indivisions + SCI) ──
        // Ventilation par ligne officielle 2044 / 2072.
        sb.append("----- BIENS PRIVÉS (2044) -----\n");
        // Each figure is labelled with its official 2044 line number and comes straight from the
        // owner totals for the selected year.
        sb.append("211  Recettes brutes (loyers hors charges) : ").append(FormatUtils.formatAmount(own.recoverableBase)).append("\n");
        sb.append("\nCHARGES DÉDUCTIBLES (régime réel)\n");
        sb.append("221  Frais d'administration et de gestion : ").append(FormatUtils.formatAmount(own.managementFees)).append("\n");
        sb.append("222  Forfait 20 € × ").append(own.hasRecoverable).append(" local(aux) : ").append(FormatUtils.formatAmount(own.vatRate)).append("\n");
        sb.append("223  Primes d'assurance : ").append(FormatUtils.formatAmount(own.insurance)).append("\n");
        sb.append("224  Travaux & réparations : ").append(FormatUtils.formatAmount(own.repairs)).append("\n");
        sb.append("225  Charges non récupérées (sortie) : ").append(FormatUtils.formatAmount(own.unrecoveredCharges)).append("\n");
        sb.append("226  Indemnités d'éviction : ").append(FormatUtils.formatAmount(own.evictionCompensation)).append("\n");
        sb.append("227  Taxe foncière (hors TEOM) : ").append(FormatUtils.formatAmount(own.propertyTax)).append("\n");
        sb.append("228  Déductions spécifiques : ").append(FormatUtils.formatAmount(own.specificDeduction)).append("\n");
        sb.append("229  Provisions copropriété : ").append(FormatUtils.formatAmount(own.condoCharges)).append("\n");
        sb.append("230  Régularisation provisions N-1 (−) : ").append(FormatUtils.formatAmount(own.condoAdjustmentPrevYear)).append("\n");
        // The 240 total comes from totalCharges() on the totals object, not from summing the lines
        // printed above.
        sb.append("240  Total des charges (hors intérêts) : ").append(FormatUtils.formatAmount(own.totalCharges())).append("\n");
        sb.append("250  Intérêts + assurance emprunteur : ").append(FormatUtils.formatAmount(own.loanTotal)).append("\n");
        // Amounts under half a cent are treated as zero throughout, so rounding noise in doubles
        // does not print empty sub-lines or warnings.
        if (own.loanPaymentsSubtotal > 0.005) {
            sb.append("        dont calculés depuis ").append(own.activeLoans).append(" emprunt(s) : intérêts ")
                    .append(FormatUtils.formatAmount(own.interestPaid)).append(" + assurance ")
                    .append(FormatUtils.formatAmount(own.insurancePaid)).append("\n");
        }
        if (own.interestCharges > 0.005) {
            sb.append("        dont saisis en dépenses : ").append(FormatUtils.formatAmount(own.interestCharges)).append("\n");
        }
        sb.append("\nREVENU FONCIER NET (réel) : ").append(FormatUtils.formatAmount(own.netResult())).append("\n");
        // Dépenses de la ligne « Autre » : à ventiler à la main vers leur rubrique.
        if (own.otherCharges > 0.005) {
            sb.append("\n⚠ Dépenses « Autre » non ventilées : ").append(FormatUtils.formatAmount(own.otherCharges)).append(" (à répartir manuellement)\n");
        }
        // Garde-fou : ne jamais compter les intérêts des prêts ET les « intérêts emprunt » saisis à la main.
        if (own.loanPaymentsSubtotal > 0.005 && own.interestCharges > 0.005) {
            // Shown only when both loan-based interest and manually entered interest are non-zero,
            // since both sources are reported under the 250 heading.
            sb.append("\n⚠ Ligne 250 : intérêts calculés depuis vos emprunts ET saisis en dépenses — risque de double compte, ne gardez qu’une méthode.\n");
        }

        // ── Détail par bien ──
        sb.append("\nDÉTAIL PAR BIEN\n");
        // Stays false when every property is skipped, which triggers the placeholder line after
        // the loop.
        boolean anyByProp = false;
        for (Property property : db.listBiens()) {
            ChargeTotals propertyOwn = ChargeSummary.computeLeaseCharges(db, property.propertyId, year);
            // A property with neither receipts nor costs above half a cent is left out of the
            // breakdown.
            if (propertyOwn.recoverableBase <= 0.005 && propertyOwn.totalCost() <= 0.005) { continue; }
            anyByProp = true;
            // Owner type "PRIVE" maps to private and "SCI_IR" to SCI IR; any other value,
            // including null, is labelled SCI IS.
            String classification = "PRIVE".equals(property.getOwnerType()) ? "Privé" : (("SCI_IR".equals(property.getOwnerType())) ? ("SCI IR " + ChargeSummary.sciName(property)) : ("SCI IS " + ChargeSummary.sciName(property)));
            sb.append("• ").append(property.getSummary()).append(" [").append(classification).append("] : 211=").append(FormatUtils.formatAmount(propertyOwn.recoverableBase)).append("  charges=").append(FormatUtils.formatAmount(propertyOwn.totalCost())).append("  net=").append(FormatUtils.formatAmount(propertyOwn.netResult())).append("\n");
        }
        if (!anyByProp) { sb.append("(aucune recette ni dépense cette année)\n"); }

        // ── SCI ──
        List<String> sciIrList = ChargeSummary.sciNames(db, "SCI_IR");
        List<String> sciIsList = ChargeSummary.sciNames(db, "SCI_IS");
        if (!sciIrList.isEmpty()) {
            sb.append("\n----- SCI À L'IR (2072) -----\n");
            for (String sciName : sciIrList) {
                // Totals for one SCI under income tax; the partner split below recomputes the net
                // per property instead of splitting this total.
                ChargeTotals sciTotals = ChargeSummary.chargesForSci(db, year, "SCI_IR", sciName);
                sb.append(sciName).append(" : recettes=").append(FormatUtils.formatAmount(sciTotals.recoverableBase)).append("  charges=").append(FormatUtils.formatAmount(sciTotals.totalCost())).append("  résultat=").append(FormatUtils.formatAmount(sciTotals.netResult())).append("\n");
                // Quote-part par bailleur (cumulée sur tous les biens de la SCI)
                Map<Long, Double> shareByOwner = new LinkedHashMap<>();
                // Insertion-ordered maps list partners in the order first met across the SCI's
                // properties; nameOf caches each name so the landlord lookup runs once per
                // partner.
                Map<Long, String> nameOf = new LinkedHashMap<>();
                for (Property schProperty : db.listBiens()) {
                    // Only properties with owner type SCI_IR and this exact SCI name contribute.
                    if (!"SCI_IR".equals(schProperty.getOwnerType()) || !ChargeSummary.sciName(schProperty).equals(sciName)) { continue; }
                    ChargeTotals propertyTotals = ChargeSummary.computeLeaseCharges(db, schProperty.propertyId, year);
                    double netByProperty = propertyTotals.netResult();
                    List<RentRevision> entries = db.listIndivisionByBien(schProperty.propertyId);
                    for (RentRevision entry : entries) {
                        // The share is a percentage: a property net of 1 000 with a share of 40
                        // gives 400 to that partner.
                        double amount = netByProperty * entry.share / 100.0;
                        Long key = entry.landlordId;
                        // Amounts add up across properties, e.g. 400 from one property and 150
                        // from another give 550.
                        shareByOwner.put(key, shareByOwner.containsKey(key) ? (shareByOwner.get(key) + amount) : amount);
                        // A partner id with no landlord record is shown as "Associé".
                        if (!nameOf.containsKey(key)) { Bailleur owner = db.findBailleur(key); nameOf.put(key, owner == null ? "Associé" : owner.name); }
                    }
                }
                // Empty when no property of this SCI has indivision entries, so a hint to fill
                // them in replaces the list.
                if (shareByOwner.isEmpty()) {
                    sb.append("  (renseignez les associés et quotes-parts dans Bailleurs > Indivision)\n");
                } else {
                    for (Long id : shareByOwner.keySet()) {
                        // French locale formatting uses a comma decimal separator, e.g. 550.5
                        // prints as "550,50 €".
                        sb.append("  • ").append(nameOf.get(id)).append(" : ").append(String.format(Locale.FRANCE, "%.2f €", shareByOwner.get(id))).append(" à reporter sur sa 2044\n");
                    }
                }
            }
        }
        if (!sciIsList.isEmpty()) {
            sb.append("\n----- SCI À L'IS -----\n");
            for (String isName : sciIsList) {
                ChargeTotals isTotals = ChargeSummary.chargesForSci(db, year, "SCI_IS", isName);
                sb.append(isName).append(" : recettes=").append(FormatUtils.formatAmount(isTotals.recoverableBase)).append("  charges=").append(FormatUtils.formatAmount(isTotals.totalCost())).append("  résultat=").append(FormatUtils.formatAmount(isTotals.netResult())).append("\n");
                // IS results come only from the totals, without depreciation, and are not split
                // per partner.
                sb.append("  (résultat simplifié HORS amortissements — à valider avec votre comptable ; pas de 2044)\n");
            }
        }
        // The report text is set in one call, once it is fully built.
        linesView.setText(sb.toString());
        // ── Comparatif micro-foncier vs réel (calcul indicatif) ──
        boolean microEligible = own.recoverableBase <= 15000.0;
        // Micro-foncier taxes 70 % of receipts, e.g. 10 000 of receipts gives 7 000 taxable.
        double microTaxable = own.recoverableBase * 0.7;
        double realTaxable = own.netResult();
        String conclusion;
        // Order matters: zero or negative receipts are handled first, so the comparison below runs
        // only for receipts above 0 and at most 15 000.
        if (own.recoverableBase <= 0) { conclusion = "Aucune recette : rien à déclarer pour cette année."; }
        else if (!microEligible) { conclusion = "Recettes > 15 000 € : le régime réel (2044) est obligatoire."; }
        else {
            // A negative saving means the real figure is lower: with micro 7 000 and real 5 000,
            // saving is −2 000 and the real regime is reported better by 2 000.
            double saving = realTaxable - microTaxable;
            // Differences within half a euro either way fall through to the equivalent message.
            if (saving < -0.5) { conclusion = String.format(Locale.FRANCE, "Le régime réel semble plus avantageux (revenu imposable inférieur de %s).", FormatUtils.formatAmount(-saving)); }
            else if (saving > 0.5) { conclusion = String.format(Locale.FRANCE, "Le micro-foncier semble plus avantageux (revenu imposable inférieur de %s).", FormatUtils.formatAmount(saving)); }
            else { conclusion = "Les deux régimes donnent un résultat équivalent."; }
        }
        comparisonView.setText("MICRO-FONCIER vs RÉEL\n"
                + "Micro-foncier " + (microEligible ? "(éligible, ≤ 15 000 €)" : "(non éligible, > 15 000 €)") + " : " + FormatUtils.formatAmount(own.recoverableBase) + " − 30 % = " + FormatUtils.formatAmount(microTaxable) + "\n"
                + "Régime réel : " + FormatUtils.formatAmount(realTaxable) + "\n\n" + conclusion);
        // Avertissement si les SCI à l'IR entrent en ligne de compte pour apprécier le seuil 15 000 €.
        if (!sciIrList.isEmpty()) {
            // Added only when at least one SCI at the IR exists, since their shares are left out
            // of the comparison above.
            comparisonView.append("\n\n⚠ Vos quotes-parts de SCI à l'IR s'ajoutent à vos recettes privées pour le seuil micro-foncier de 15 000 €.");
        }
    }
}
