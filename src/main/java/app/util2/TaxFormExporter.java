/*
 * Builds a yearly JSON export of the landlord's properties and loans and writes it to the export
 * directory. exportJson fills header fields and landlord details from preferences. For each
 * non-archived property with nonzero totals from ChargeSummary.computeLeaseCharges, it adds the
 * property details, its totals through summaryToJson and one entry per loan with figures from
 * LoanSchedule. Totals of kept properties are accumulated into a grand total written under
 * synthese.
 */
package app.util2;

import android.content.Context;

import app.db.BailDatabase;
import app.model.Invoice;
import app.model.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaxFormExporter {

    public static File exportJson(Context context, BailDatabase db, int year) throws IOException, JSONException {
        JSONObject root = new JSONObject();
        root.put("format", "bailliko-patrimoine");
        root.put("version", 1);
        root.put("source_app", "Bailliko");
        root.put("annee", year);
        root.put("date_export", FormatUtils.todayIso());

        JSONObject bailleur = new JSONObject();
        bailleur.put("nom", AppSettings.getBusinessName(context));
        bailleur.put("siret", context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getString("b_siret", ""));
        root.put("bailleur", bailleur);
        // annee_cloturee is true only when a closing year above the default 0 is stored and it is
        // at or after the exported year.
        root.put("annee_cloturee",
                context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("cloture_annee", 0) >= year
                && context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getInt("cloture_annee", 0) > 0);

        ChargeSummary.ChargeTotals grand = new ChargeSummary.ChargeTotals();
        JSONArray biens = new JSONArray();
        for (Property b : db.listBiens()) {
            if (b.isArchived()) continue;
            ChargeSummary.ChargeTotals t = ChargeSummary.computeLeaseCharges(db, b.propertyId, year);
            // A property whose recoverable base and total cost are both under half a cent is left
            // out of both the list and the grand total.
            if (t.recoverableBase < 0.005 && t.totalCost() < 0.005) continue;
            ChargeSummary.accumulate(grand, t);

            JSONObject bien = new JSONObject();
            bien.put("id", b.propertyId);
            bien.put("nom", b.name != null ? b.name : "");
            bien.put("type", b.kind != null ? b.kind : "");
            bien.put("adresse", b.street != null ? b.street : "");
            bien.put("cp", b.postalCode != null ? b.postalCode : "");
            bien.put("ville", b.city != null ? b.city : "");
            bien.put("surface", b.surface);
            bien.put("nb_pieces", b.rooms);
            bien.put("id_fiscal", b.taxId != null ? b.taxId : "");
            bien.put("prix_acquisition", b.purchasePrice);
            bien.put("valeur_venale", b.marketValue);
            bien.put("date_acquisition", b.purchaseDate != null ? b.purchaseDate : "");
            bien.put("regime", b.getOwnerType());
            bien.put("sci", b.ownerName != null ? b.ownerName : "");
            bien.put("lignes_2044", summaryToJson(t));

            JSONArray emprunts = new JSONArray();
            for (Invoice e : db.listEmprunts(b.propertyId)) {
                JSONObject ej = new JSONObject();
                ej.put("nom", e.name != null ? e.name : "");
                ej.put("montant", e.amount);
                ej.put("taux_annuel", e.annualRate);
                ej.put("duree_mois", e.durationMonths);
                ej.put("date_debut", e.startDate != null ? e.startDate : "");
                ej.put("assurance_mensuelle", e.monthlyInsurance);
                ej.put("mensualite_hors_assurance", LoanSchedule.monthlyPayment(e.amount, e.annualRate, e.durationMonths));
                ArrayList<LoanSchedule.ScheduleRow> tab = LoanSchedule.buildSchedule(e.amount, e.annualRate, e.durationMonths, e.monthlyInsurance, e.startDate);
                double interets = 0, assurance = 0, balance = e.amount;
                boolean trouve = false;
                // The balance comes from the last row, in schedule order, dated in or before the
                // year. Interest and insurance add up only the rows of that year. A schedule
                // starting after the year leaves the full amount as balance.
                for (LoanSchedule.ScheduleRow sr : tab) {
                    if (sr.year <= year) { balance = sr.balance; trouve = true; }
                    if (sr.year == year) { interets += sr.interest; assurance += sr.insurance; }
                }
                if (!trouve) balance = e.amount;
                // Rounding to cents: 1234.567 becomes 123456.7, rounds to 123457, then is divided
                // back to 1234.57.
                ej.put("capital_restant_du_fin_annee", Math.round(balance * 100.0) / 100.0);
                ej.put("interets_annee", Math.round(interets * 100.0) / 100.0);
                ej.put("assurance_annee", Math.round(assurance * 100.0) / 100.0);
                emprunts.put(ej);
            }
            bien.put("emprunts", emprunts);
            biens.put(bien);
        }
        root.put("biens", biens);

        JSONObject synt = summaryToJson(grand);
        synt.put("nb_locaux", grand.hasRecoverable);
        root.put("synthese", synt);

        // The name comes from TextFormats.withCount with a fixed prefix, the year and .json, and
        // an existing file with that name is overwritten.
        File out = new File(PdfGenerator.getExportDir(context), app.text.TextFormats.withCount("Bailliko_PatrimoinePilot_", year, ".json"));
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // The JSON is indented by two spaces and written as UTF-8. The stream is closed even
            // when writing fails, and IO or JSON errors go to the caller.
            fos.write(root.toString(2).getBytes("UTF-8"));
        } finally {
            fos.close();
        }
        return out;
    }

    /**
     * Maps a ChargeTotals onto keys prefixed by line numbers, copying stored fields as they are.
     * Three values are computed: totalCharges(), netResult() and net_micro_foncier, which is 70 %
     * of recoverableBase, so 10000 gives 7000.
     */
    public static JSONObject summaryToJson(ChargeSummary.ChargeTotals t) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("211_recettes_brutes", t.recoverableBase);
        o.put("221_frais_gestion", t.managementFees);
        o.put("222_forfait_20", t.vatRate);
        o.put("223_assurances", t.insurance);
        o.put("224_travaux", t.repairs);
        o.put("225_charges_non_recuperees", t.unrecoveredCharges);
        o.put("226_eviction", t.evictionCompensation);
        o.put("227_taxe_fonciere", t.propertyTax);
        o.put("228_deductions_specifiques", t.specificDeduction);
        o.put("229_provisions_copro", t.condoCharges);
        o.put("230_regularisation_n1", t.condoAdjustmentPrevYear);
        o.put("240_total_charges_hors_interets", t.totalCharges());
        o.put("250_interets_assurance", t.loanTotal);
        o.put("250_auto", t.loanPaymentsSubtotal);
        o.put("250_saisi", t.interestCharges);
        o.put("net_reel", t.netResult());
        o.put("net_micro_foncier", t.recoverableBase * 0.7);
        return o;
    }
}
