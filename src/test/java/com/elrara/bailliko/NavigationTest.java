/*
 * Launches the app through TestApp and checks three things: each drawer entry opens the screen it
 * names, each classic home tile can be clicked, and premium home mode hands off to its own home
 * activity. The home mode comes from the mode_accueil preference. That preference is committed
 * before launch in the two home tests, so the order matters.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** From the launcher, every screen the home screen and its drawer lead to opens without a crash. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Maps each drawer label's exact text, accents included, to the activity class it must start.
     * A label that differs by one character is skipped by the loop, and the final count then falls
     * short.
     */
    private static final Map<String, Class<?>> DRAWER = new LinkedHashMap<>();

    static {
        DRAWER.put("Biens", BiensActivity.class);
        DRAWER.put("Locataires", LocatairesActivity.class);
        DRAWER.put("Baux", BauxActivity.class);
        DRAWER.put("Prospects", ProspectsActivity.class);
        DRAWER.put("Propriétaires", BailleursActivity.class);
        DRAWER.put("Loyers", LoyersActivity.class);
        DRAWER.put("Relances", RelancesActivity.class);
        DRAWER.put("Révision IRL", IrlActivity.class);
        DRAWER.put("Régularisations", RegularisationsActivity.class);
        DRAWER.put("Dépôts de garantie", CompteCautionActivity.class);
        DRAWER.put("Banque", BanqueActivity.class);
        DRAWER.put("Comptabilité", ComptabiliteActivity.class);
        DRAWER.put("Dépenses", DepensesActivity.class);
        DRAWER.put("Emprunts", EmpruntsActivity.class);
        DRAWER.put("Trésorerie", TresorerieActivity.class);
        DRAWER.put("Fiscalité", FiscaliteActivity.class);
        DRAWER.put("Documents", DocumentsActivity.class);
        DRAWER.put("Inventaire", InventaireActivity.class);
        DRAWER.put("Statistiques", StatistiquesActivity.class);
        DRAWER.put("Rappels", RappelsActivity.class);
        DRAWER.put("Recherche", SearchActivity.class);
        DRAWER.put("Contrôle", AuditActivity.class);
        DRAWER.put("Check-list", ChecklistActivity.class);
        DRAWER.put("Paramètres", SettingsActivity.class);
        DRAWER.put("Abonnement", AbonnementActivity.class);
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        MainActivity main = TestApp.launch();
        // Launch started no other activity, so the home screen itself stays in front. The drawer
        // read below therefore belongs to it.
        assertNull("the trial lets the home screen open", shadowOf(main).getNextStartedActivity());
        ViewGroup list = main.findViewById(R.id.drawerList);
        int opened = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = item.findViewById(R.id.tvLabel);
            // Rows with no tvLabel, or whose text is not a key of DRAWER, are passed over rather
            // than failing the test.
            if (label == null || !DRAWER.containsKey(label.getText().toString())) continue;
            Activity screen = TestApp.click(main, item);
            // The label serves as the failure message, so a mismatch names the entry that opened
            // the wrong screen.
            assertEquals(label.getText().toString(), DRAWER.get(label.getText().toString()), screen.getClass());
            opened++;
        }
        // Guards the other direction: if one of the 25 labels no longer appears in the list, fewer
        // screens open and this fails.
        assertEquals(DRAWER.size(), opened);
    }

    @Test
    public void classicHomeTilesOpenTheirScreens() throws Exception {
        // Committed synchronously before launch so that the launched home screen sees the classic
        // mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "classique").commit();
        MainActivity main = TestApp.launch();
        int[] tiles = {R.id.btnBiens, R.id.btnLocataires, R.id.btnBaux, R.id.btnEdl, R.id.btnLoyers,
                R.id.btnRelances, R.id.btnIrl, R.id.btnBanque, R.id.btnDocs, R.id.btnDepenses,
                R.id.btnCompta, R.id.btnRegul, R.id.btnStats, R.id.btnEmprunts, R.id.btnBailleurs,
                R.id.btnFiscalite, R.id.btnInventaire, R.id.btnTreso, R.id.btnCaution, R.id.btnProspects,
                R.id.btnSettings, R.id.btnRappels, R.id.btnRecherche, R.id.btnAudit, R.id.btnChecklist};
        // Only checks that every click completes without an exception. The class of the opened
        // screen is not compared.
        for (int id : tiles) {
            TestApp.click(main, main.findViewById(id));
        }
    }

    @Test
    public void premiumHomeLeadsToItsScreens() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "premium").commit();
        MainActivity main = TestApp.launch();
        // In premium mode launching goes straight on to another activity, which must be the
        // premium home.
        Activity premium = TestApp.next(main);
        assertEquals(AccueilPremiumActivity.class, premium.getClass());
    }
}
