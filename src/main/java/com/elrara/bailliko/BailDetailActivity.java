/*
 * Shows one lease, read from the database by the "bail_id" intent extra, as a detail screen with a
 * title, a block of lease facts, the list of its inventory reports (EtatLieux), a deposit summary
 * and a set of action buttons. onCreate loads the lease, fills the text and hands each button a
 * listener object built with this activity and an integer. onResume reloads the lease and the
 * report list each time the screen comes back. The public fields database, lease, edls and
 * edlAdapter are the state these calls share. parseEuros, fillPaymentRecord and fillCongeRecord
 * turn user input into amounts or record fields without writing to the database.
 */
package com.elrara.bailliko;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.text.TextFormats;

import app.db.BailDatabase;
import app.listeners.ActionClickListener4;
import app.listeners.BailActionClickListener;
import app.listeners.BailDetailActionClickListener;
import app.listeners.BailDetailActionListener;
import app.listeners.BailDetailClickListener;
import app.listeners.BailDetailClickListener2;
import app.listeners.BailDetailClickListener3;
import app.listeners.ItemActionListener;
import app.model.EtatLieux;
import app.model.Lease;
import app.model.Party;
import app.model.Property;
import app.model.RentPayment;
import app.model.Tenant;
import app.text.TextHelper;
import app.text.TextJoiner;
import app.ui.BaseActivity;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;


import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fiche d'un bail : loyer, bien, locataire, garants, documents, édl entrée/sortie, quittances. */
public class BailDetailActivity extends BaseActivity {

    public BailDatabase database;
    public Lease lease;
    /**
     * Raw list of EtatLieux, null until onResume first fills it; the adapter's getCount reports 0
     * while it is null.
     */
    public ArrayList edls;
    public BaseAdapter edlAdapter;

    /**
     * Sums every amount written before "€", "euro" or "euros" in free text, ignoring case; null or
     * empty text gives 0. Digits may be split by spaces and may end with a comma or dot and one or
     * two decimals, so "loyer 1 200,50 € et 30 euros" yields 1200.50 + 30 = 1230.5.
     */
    public static double parseEuros(String text) {
        if (text == null || text.isEmpty()) return 0;
        // French number formatting can separate thousands with no-break or narrow no-break spaces;
        // turning them into plain spaces lets the regex's space class and the later space removal
        // handle them.
        String normalized = text.replace("\u00A0", " ").replace("\u202F", " ");
        Matcher matcher = Pattern
                .compile("(\\d[\\d ]*(?:[.,]\\d{1,2})?)\\s*(€|euros?)",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(normalized);
        double total = 0;
        while (matcher.find()) {
            // Spaces are dropped and the decimal comma becomes a dot so Double.parseDouble accepts
            // it, e.g. "1 200,50" becomes "1200.50".
            String montant = matcher.group(1).replace(" ", "").replace(",", ".");
            // A fragment that fails to parse adds nothing and the scan goes on.
            try { total += Double.parseDouble(montant); } catch (Exception ignoredParse) { }
        }
        // Rounds the sum to cents, which also removes binary noise: 0.1 + 0.2 =
        // 0.30000000000000004, times 100 rounds to 30, giving 0.3.
        return Math.round(total * 100) / 100.0;
    }

    /**
     * Opens EtatLieuxActivity for this lease with the given type; edl_id is passed only when edlId
     * is positive, so a value of 0 or less sends no edl_id extra at all.
     */
    public final void openEtatLieux(long edlId, String type) {
        Intent intent = new Intent(this, EtatLieuxActivity.class);
        intent.putExtra("bail_id", lease.id);
        intent.putExtra("type", type);
        if (edlId > 0) {
            intent.putExtra("edl_id", edlId);
        }
        startActivity(intent);
    }

    /**
     * The label depends on whether the database holds a notice (Party) for this lease, and shows
     * its effectiveDate in French format when it does.
     */
    public final void updateCongeButton() {
        Party conge = database.findConge(lease.id);
        Button btn = (Button) findViewById(R.id.btnConge);
        btn.setText(conge == null ? "✉️ Congé / préavis"
                : "✉️ Congé (effet le " + FormatUtils.toFrenchDate(conge.effectiveDate) + ")");
    }

    /**
     * Copies seven form fields into p in a fixed pairing that the parameter names do not describe:
     * montant to initialAmount, depuis to paymentDate, mensuel to refundedAmount, indexe to
     * deductions, assurance to reason, cpl to refundDate and trimestre to notes. Dates go through
     * TextFormats.isoDate. These are the RentPayment fields updateDepotText reads; nothing is
     * saved here.
     */
    public static void fillPaymentRecord(RentPayment p, EditText montant, EditText depuis,
                                         EditText mensuel, EditText indexe, EditText assurance,
                                         EditText cpl, EditText trimestre) {
        p.initialAmount = TextJoiner.numberOf(montant);
        p.paymentDate = TextFormats.isoDate(depuis);
        p.refundedAmount = TextJoiner.numberOf(mensuel);
        p.deductions = TextJoiner.numberOf(indexe);
        p.reason = TextHelper.textOf(assurance);
        p.refundDate = TextFormats.isoDate(cpl);
        p.notes = TextHelper.textOf(trimestre);
    }

    /**
     * Builds the deposit summary from lease.depositAmount and the RentPayment returned by
     * findDepotGarantie. With no record the text ends with the "en conservation" status. With one,
     * the payment date follows the paid amount when set, then the refunded amount with its date
     * when refundDate is set, and, only when deductions are above 0, the deducted amount plus the
     * reason when it is not empty.
     */
    public final void updateDepotText() {
        TextView tv = (TextView) findViewById(R.id.tvDepot);
        RentPayment restitution = database.findDepotGarantie(lease.id);
        String line = "Montant versé : ".concat(FormatUtils.formatEuro(lease.depositAmount));
        if (restitution != null && !restitution.paymentDate.isEmpty()) {
            StringBuilder builder = TextJoiner.builderOf(line, " le ");
            line = TextHelper.appendDate(restitution.paymentDate, builder);
        }
        String text;
        if (restitution == null) {
            text = TextHelper.concat(line, "\nStatut : en conservation");
        } else {
            StringBuilder builder = TextJoiner.builderOf(line, "\nRestitué : ")
                    .append(FormatUtils.formatEuro(restitution.refundedAmount));
            String dateRestitution = restitution.refundDate.isEmpty() ? ""
                    : TextHelper.appendDate(restitution.refundDate, new StringBuilder(" le "));
            text = builder.append(dateRestitution).toString();
            // A record whose deductions are 0 shows no "Retenues" line, even if reason is filled.
            if (restitution.deductions > 0) {
                StringBuilder retenues = TextJoiner.builderOf(text, "\nRetenues : ")
                        .append(FormatUtils.formatEuro(restitution.deductions));
                String motif = restitution.reason.isEmpty() ? ""
                        : TextJoiner.join(restitution.reason, ")", new StringBuilder(" ("));
                text = retenues.append(motif).toString();
            }
        }
        tv.setText(text);
    }

    /**
     * Fills a notice record from the dialog controls and returns false, after a Toast, when the
     * notice is refused. Type position 1 means the tenant gives notice and any other position
     * means the landlord does. The notice length in months follows from who gives it,
     * lease.legalRegime and the reduction inputs.
     */
    public final boolean fillCongeRecord(Party p, Spinner type, Spinner locataires, Spinner motif,
                                         CheckBox preavisReduit, String[] motifs,
                                         String depuis, String notes) {
        boolean enCoursLocataire = type.getSelectedItemPosition() == 1;
        int mois = 3;
        if (enCoursLocataire) {
            // The last entry of motifs counts as no reduction reason; any earlier motif, or a
            // checked box, makes the notice reduced.
            boolean reduit = preavisReduit.isChecked()
                    || motif.getSelectedItemPosition() < motifs.length - 1;
            String regime = lease.legalRegime;
            // && binds tighter than ||, so this reads as mobility OR "Meublé" OR reduced, each
            // giving 1 month; otherwise the tenant's notice stays 3 months. "mobilit" is tested on
            // the lowercased regime, while "Meublé" needs exact case.
            if (regime != null && regime.toLowerCase(Locale.FRANCE).contains("mobilit")
                    || regime != null && regime.contains("Meublé") || reduit) {
                mois = 1;
            }
            p.reason = motif.getSelectedItem().toString();
        } else {
            // bailleur : délai selon le type de bail, impossible en bail mobilité
            String regime = lease.legalRegime;
            // Example: "Bail mobilité" gives -1 (refused), "Vide (loi du 06/07/1989)" gives 6
            // months, and a regime containing "Meublé" keeps 3 months; a null regime also gives 6.
            if (regime != null && regime.toLowerCase(Locale.FRANCE).contains("mobilit")) {
                mois = -1;
            } else if (regime == null || !regime.contains("Meublé")) {
                mois = 6;
            }
            // The landlord's reason is the selected entry of the locataires spinner.
            p.reason = locataires.getSelectedItem().toString();
        }
        // p.reason has already been written when this returns false, so a refused call still
        // leaves p partly changed.
        if (mois < 0) {
            Toast.makeText(this, "Congé bailleur impossible en cours de bail mobilité",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        p.direction = enCoursLocataire ? "Locataire" : "Bailleur";
        p.notificationDate = depuis;
        p.noticeMonths = mois;
        // Effective date = depuis + mois months. effectiveDate is the date shown by
        // updateCongeButton.
        p.effectiveDate = FormatUtils.addMonthsToDate(mois, depuis);
        p.notes = notes == null ? "" : notes;
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_bail_detail);
        database = new BailDatabase(this);
        // A missing extra gives -1; if findBail returns null, the screen ends before any field of
        // lease is read.
        long baiId = getIntent().getLongExtra("bail_id", -1);
        lease = database.findBail(baiId);
        if (lease == null) { finish(); return; }
        Property property = database.findBien(lease.propertyId);
        Tenant primaryTenant = database.findLocataire(lease.tenantId);
        // property and tenant can be null; each is then replaced by an empty string in the title
        // texts.
        setTitle("Bail : " + (primaryTenant == null ? "" : primaryTenant.getDisplayName()));

        // Titre et infos communes
        TextView titre = (TextView) findViewById(R.id.tvTitre);
        TextView infos = (TextView) findViewById(R.id.tvInfos);
        titre.setText((property == null ? "" : property.getSummary()) + "\n"
                + (primaryTenant == null ? "" : primaryTenant.getDisplayName()));
        StringBuilder texte = new StringBuilder();
        texte.append(lease.legalRegime);
        texte.append("  •  ");
        // A lease that is not active shows its stored status in upper case instead of ACTIF.
        texte.append(lease.isActive() ? "ACTIF" : lease.status.toUpperCase());
        texte.append("\nDu ");
        texte.append(FormatUtils.toFrenchDate(lease.startDate));
        // The end date, revision date and notes are each appended only when not empty.
        texte.append(lease.endDate.isEmpty() ? ""
                : TextHelper.appendDate(lease.endDate, new StringBuilder(" au ")));
        texte.append("\nLoyer : ");
        // Each appendEuro call writes an amount followed by the label of the next item, so these
        // three calls and the payment day that follows must stay in this order.
        FormatUtils.appendEuro(lease.rentAmount, texte, "  + charges ");
        FormatUtils.appendEuro(lease.chargesAmount, texte, "\nDépôt de garantie : ");
        FormatUtils.appendEuro(lease.depositAmount, texte, "\nPaiement le ");
        texte.append(lease.paymentDay).append(" de chaque mois\nIRL de référence : T")
                .append(lease.irlQuarter).append(" ").append(lease.irlYear)
                .append(lease.irlIndex > 0 ? " (" + FormatUtils.formatAmount(lease.irlIndex) + ")" : "");
        texte.append(lease.lastRevisionDate.isEmpty() ? ""
                : TextHelper.appendDate(lease.lastRevisionDate, new StringBuilder("\nDernière révision : ")));
        texte.append(!lease.notes.isEmpty() ? "\nNotes : " + lease.notes : "");
        infos.setText(texte.toString());

        // États des lieux
        ListView listEdl = (ListView) findViewById(R.id.listEdl);
        // Rows reuse the recycled view when given one and otherwise inflate item_document; the
        // title uses the type label in lower case and the subtitle the report date. Item ids are
        // the EtatLieux ids.
        edlAdapter = new BaseAdapter() {
            @Override
            public int getCount() { return edls == null ? 0 : edls.size(); }
            @Override
            public Object getItem(int i) { return edls.get(i); }
            @Override
            public long getItemId(int i) { return ((EtatLieux) edls.get(i)).id; }
            @Override
            public View getView(int i, View view, ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(com.elrara.bailliko.BailDetailActivity.this)
                        .inflate(R.layout.item_document, parent, false);
                EtatLieux edl = (EtatLieux) edls.get(i);
                ((TextView) view.findViewById(R.id.tvTitre)).setText(
                        "État des lieux " + edl.getTypeLabel().toLowerCase());
                ((TextView) view.findViewById(R.id.tvSousTitre)).setText(
                        FormatUtils.toFrenchDate(edl.date));
                return view;
            }
        };
        listEdl.setAdapter(edlAdapter);
        listEdl.setOnItemClickListener(new ItemActionListener(0, this));

        // Boutons
        findViewById(R.id.btnModifier).setOnClickListener(new BailDetailActionListener(this, 1));
        findViewById(R.id.btnPdfBail).setOnClickListener(new BailActionClickListener(this, 0));
        findViewById(R.id.btnEdlEntree).setOnClickListener(new ActionClickListener4(1, this));
        findViewById(R.id.btnEdlSortie).setOnClickListener(new BailDetailActionClickListener(this, 0));
        findViewById(R.id.btnRevision).setOnClickListener(new BailDetailClickListener(this, 0));
        findViewById(R.id.btnQuittances).setOnClickListener(new BailDetailClickListener2(this, 0));
        updateCongeButton();
        findViewById(R.id.btnConge).setOnClickListener(new BailDetailClickListener3(this, 0));
        // The deposit text is drawn here and again in every onResume.
        updateDepotText();
        findViewById(R.id.btnDepot).setOnClickListener(new BailDetailActionListener(this, 0));
        findViewById(R.id.btnCompteCaution).setOnClickListener(new BailActionClickListener(this, 1));
        findViewById(R.id.btnGarants).setOnClickListener(new BailDetailActionClickListener(this, 1));
        Button btnRes = (Button) findViewById(R.id.btnResilier);
        // This label and the archive label are set only here, from the lease as loaded in
        // onCreate.
        btnRes.setText(lease.isActive() ? "Résilier le bail" : "Réactiver le bail");
        btnRes.setOnClickListener(new BailDetailClickListener(this, 1));
        Button btnArch = (Button) findViewById(R.id.btnArchiver);
        btnArch.setText(lease.isArchived() ? "📦 Désarchiver le bail" : "📦 Archiver le bail");
        btnArch.setOnClickListener(new BailDetailClickListener2(this, 1));
        findViewById(R.id.btnSupprimer).setOnClickListener(new BailDetailClickListener3(this, 1));
    }

    /**
     * Calling finish() inside onCreate skips onResume, so lease and edlAdapter are set by the time
     * this runs. The lease is re-read by id so that changes saved since the last visit show, and a
     * lease no longer found closes the screen. The report list is re-queried and the deposit text
     * redrawn, but the notice and status button labels are not.
     */
    @Override
    public final void onResume() {
        super.onResume();
        lease = database.findBail(lease.id);
        if (lease == null) { finish(); return; }
        edls = database.listEtatsLieux(lease.id);
        edlAdapter.notifyDataSetChanged();
        updateDepotText();
    }
}
