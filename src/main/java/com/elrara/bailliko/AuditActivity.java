package com.elrara.bailliko;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;

import app.db.BailDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;

import app.listeners.ListItemClickListener;

import app.util2.FormatUtils;
import app.util2.ThemeHelper;

/**
 * Audit global de cohérence des données.
 * Détecte les quittances en double, les baux sans bien ou sans locataire,
 * les baux sans quittance ce mois-ci, etc.
 */
public class AuditActivity extends BaseActivity {

    /**
     * Each entry is {icon, title, subtitle, tab}. The adapter reads indexes 0 to 2.
     */
    public final ArrayList<String[]> issues = new ArrayList<>();

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_audit);
        setTitle("🩺 Audit de cohérence");

        BailDatabase db = new BailDatabase(this);

        // 1: quittances en doublon (même bail, même mois, même année)
        ArrayList<RentCall> allQuit = db.listQuittancesFiltered(0, 0, "tous");
        Map<String, Integer> counts = new HashMap<>();
        for (RentCall q : allQuit) {
            // Key is leaseId-month-year. Each key seen more than once adds 1, so three identical
            // rows count as one duplicate, not two.
            String key = q.leaseId + "-" + q.month + "-" + q.year;
            counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
        }
        int duplicatesCount = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > 1) duplicatesCount++;
        }
        if (duplicatesCount > 0) {
            addIssue("❌", duplicatesCount + " quittance(s) en double",
                     "Même bail + mois + année générés plusieurs fois",
                     "loyers");
        }

        // 2 : quittances orphelines (bail supprimé) et quittances à montant nul
        int orphelines = 0;
        int zeroAmount = 0;
        for (RentCall q : allQuit) {
            // This makes one findBail lookup per rent call.
            if (db.findBail(q.leaseId) == null) orphelines++;
            if (q.totalAmount <= 0) zeroAmount++;
        }
        if (orphelines > 0) addIssue("❌", orphelines + " quittance(s) orpheline(s)", "Bail introuvable — supprimez ou régénérez", "loyers");
        if (zeroAmount > 0) addIssue("⚠️", zeroAmount + " quittance(s) à 0 €", "Montant nul ou négatif", "loyers");

        // 3 : baux incomplets et biens avec plusieurs baux actifs
        int bauxOrphelins = 0;
        Map<Long, Integer> bauxParBien = new HashMap<>();
        for (Lease bail : db.listBaux()) {
            // A lease counts once even if both its property and its tenant are missing.
            if (db.findBien(bail.propertyId) == null || db.findLocataire(bail.tenantId) == null) bauxOrphelins++;
            // Only active, unarchived leases are tallied per property.
            if (bail.isActive() && !bail.isArchived()) {
                bauxParBien.put(bail.propertyId, bauxParBien.containsKey(bail.propertyId) ? bauxParBien.get(bail.propertyId) + 1 : 1);
            }
        }
        if (bauxOrphelins > 0) addIssue("❌", bauxOrphelins + " bail/baux incomplet(s)", "Bien ou locataire introuvable", "baux");
        int biensMultiBail = 0;
        for (Integer nb : bauxParBien.values()) if (nb > 1) biensMultiBail++;
        if (biensMultiBail > 0) addIssue("⚠️", biensMultiBail + " bien(s) avec 2+ baux actifs", "Vérifiez les dates / résiliez l'ancien", "baux");

        // 4 : baux actifs sans quittance ce mois
        int m = FormatUtils.currentMonth();
        int y = FormatUtils.currentYear();
        int sansQuittance = 0;
        for (Lease bail : db.listActiveBaux()) {
            // Rent calls are looked up by the lease id for the current month and year.
            if (db.findQuittanceByMonth(bail.id, m, y) == null) sansQuittance++;
        }
        if (sansQuittance > 0) addIssue("⚠️", sansQuittance + " bail(s) sans quittance ce mois-ci", "Pensez à générer les loyers du mois", "loyers");

        // 5 : locataires sans email (impossible d'envoyer par email)
        int sansEmail = 0;
        for (Tenant t : db.listLocataires()) {
            // Archived tenants are skipped. Null or empty email counts, but whitespace-only does
            // not.
            if (!t.isArchived() && (t.email == null || t.email.isEmpty())) sansEmail++;
        }
        if (sansEmail > 0) addIssue("ℹ️", sansEmail + " locataire(s) sans email", "Envoi de quittance impossible", "locataires");

        // 6 : biens sans aucun prix renseigné (rendement impossible à calculer)
        int biensSansValeur = 0;
        for (Property p : db.listBiens()) {
            if (!p.isArchived() && p.marketValue <= 0 && p.purchasePrice <= 0) biensSansValeur++;
        }
        if (biensSansValeur > 0) addIssue("ℹ️", biensSansValeur + " bien(s) sans valeur", "Rendement incalculable — saisie conseillée", "biens");

        TextView titre = findViewById(R.id.tvTitre);
        // Issues are computed once in onCreate, so the list does not change after returning from
        // another tab.
        titre.setText(issues.isEmpty()
                ? "✅ Aucun problème détecté"
                : issues.size() + " point(s) à vérifier — touchez pour ouvrir");

        ListView lv = findViewById(R.id.listAudit);
        lv.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return issues.size(); }
            @Override public Object getItem(int i) { return issues.get(i); }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View cv, ViewGroup p) {
                // Recycled rows are reused, so every field is set on each call.
                if (cv == null) cv = LayoutInflater.from(AuditActivity.this).inflate(R.layout.item_document, p, false);
                String[] is = issues.get(i);
                ((TextView) cv.findViewById(R.id.tvTitre)).setText(is[0] + " " + is[1]);
                TextView sub = cv.findViewById(R.id.tvSousTitre);
                sub.setText(is[2]);
                // The colour follows the icon string: red for ❌, orange for ⚠️, grey for anything
                // else.
                int col = "❌".equals(is[0]) ? 0xFFC62828
                       : "⚠️".equals(is[0]) ? 0xFFEF6C00
                       : 0xFF555555;
                sub.setTextColor(col);
                return cv;
            }
        });
        lv.setOnItemClickListener(new ListItemClickListener(0, this));
    }

    public final void addIssue(String icon, String title, String sub, String tab) {
        issues.add(new String[]{ icon, title, sub, tab });
    }
}
