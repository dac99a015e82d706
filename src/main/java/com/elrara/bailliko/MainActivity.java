/*
 * Runs the app's home screen: it builds a dashboard of rent figures and alerts from BailDatabase
 * and opens the other sections. onCreate may show a PIN dialog, sends unlicensed users to the
 * subscription screen and can hand over to the premium home screen. Otherwise it starts background
 * checks and builds one of two layouts, a classic card grid or an app bar with a side drawer and
 * charts. refreshDashboard fills the figures and charts and calls buildAlerts, which rebuilds the
 * shared alertsContainer that showAlertsDialog later shows. onResume recreates the activity when
 * accent, tint or home mode no longer match what onCreate read, and otherwise refreshes.
 * generateMonthlyReceipts and sendUnpaidReminders write new receipts and reminder letters to the
 * database.
 */
package com.elrara.bailliko;

import app.model.Diagnostic;
import app.model.DocumentRecord;
import app.model.Lease;
import app.model.Occupant;
import app.model.Party;
import app.model.Property;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.Tenant;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util2.DatabaseWarmUpRunnable;
import androidx.drawerlayout.widget.DrawerLayout;

import app.util.AppUtils;
import app.db.BailDatabase;
import app.moduleinstall.ReminderExportHelper;
import app.util2.ActionClickListener;
import app.util2.DispatchRunnable;
import app.util2.FormatUtils;
import app.util2.InsetsListener;
import app.util2.IrlSyncScheduler;
import app.util2.LicenceCheckTask;
import app.util2.LicenseUtil;
import app.util2.AppSettings;
import app.util2.ThemeHelper;
import app.util2.TrialCheckTask;

import app.listeners.ActionClickListener3;
import app.listeners.ActionClickListener6;
import app.listeners.ActionClickListener7;
import app.listeners.AlertDialogShowListener;
import app.listeners.DrawerBackCallback;
import app.listeners.IrlRevisionClickListener;
import app.listeners.LocataireClickListener;
import app.listeners.MainMenuClickHandler;
import app.listeners.MainMenuClickListener;
import app.listeners.MainMenuClickListener2;
import app.listeners.MainMenuClickListener3;
import app.listeners.MainMenuListener;
import app.listeners.MainNavClickListener;
import app.listeners.MainNavigationClickListener;
import app.listeners.MainRefreshCallbacks;
import app.listeners.MultiActionClickListener4;
import app.listeners.RowActionClickListener;

import com.elrara.bailliko.view.BarChartView;
import com.elrara.bailliko.view.LineChartView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import app.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.view.ViewCompat;

public class MainActivity extends BaseActivity {
    /**
     * Accent read in onCreate and compared in onResume; -1 means not read yet, and onResume skips
     * the accent check while it holds that value.
     */
    public int accentSetting = -1;

    /**
     * True when the home mode is "classique". The two layouts bind different views, so fields
     * bound only in the other branch stay null, and every method that touches them branches on
     * this flag first.
     */
    public boolean classicLayout;

    /**
     * Built in code rather than inflated; buildAlerts refills it and showAlertsDialog moves it
     * into a dialog, so one view instance is shared by both.
     */
    public LinearLayout alertsContainer;
    /**
     * Badge in the app-bar alerts action, set only by onCreateOptionsMenu and left null in the
     * classic layout.
     */
    public TextView alertBadgeText;

    /**
     * Tint read in onCreate, starting at -2 so it can't match the -1 default until onCreate has
     * stored the saved value.
     */
    public int tintSetting = -2;
    /**
     * Home mode seen at creation; onResume recreates the activity when AppSettings reports a
     * different one.
     */
    public String layoutMode = "";
    public static final int DEFAULT_FLAG = 0;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public TextView rentBalanceText;
    public TextView monthLabel;
    public TextView propertiesSummaryText;
    public TextView rentChartTitle;
    public TextView occupancyChartTitle;
    public TextView emptyChartText;
    public BarChartView rentBarChart;
    public LineChartView occupancyLineChart;
    public TextView planLabelText;
    public TextView drawerFiguresText;

    /**
     * Opened in onCreate before any early return; refreshDashboard, buildAlerts,
     * updateDrawerFigures and sendUnpaidReminders all query it.
     */
    public BailDatabase db;

    // Tableau de bord
    public TextView biensCountText;
    public TextView activeLeasesCountText;
    public TextView expectedRentText;
    public TextView collectedText;
    public TextView overdueText;
    public TextView occupancyText;

    // Alertes
    public TextView alertsSummaryText;
    public View alertStripeView;
    public android.app.AlertDialog alertsDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called again from onResume, so the sync is scheduled whenever the screen is created or
        // comes back.
        IrlSyncScheduler.schedulePeriodicSync(this);
        // Thème choisi par l'utilisateur
        ThemeHelper.applyTheme(this);
        classicLayout = "classique".equals(AppSettings.getHomeMode(this));
        // Kept so onResume can compare the mode with the stored setting and rebuild the screen if
        // it changed.
        layoutMode = AppSettings.getHomeMode(this);
        // The layout must match classicLayout, because the two branches below look up ids that
        // exist only in their own layout.
        setContentView(classicLayout ? R.layout.activity_main_classic : R.layout.activity_main);
        // Accent and tint are read once here and compared again in onResume to decide whether to
        // recreate the activity.
        accentSetting = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getInt("accent", 0);
        tintSetting = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getInt("teinte", -1);

        db = new BailDatabase(this);

        // Verrouillage PIN (si un code est défini dans les réglages)
        String pinHash = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getString("pin_hash", "");
        // A non-empty stored hash turns on the lock. The dialog can't be cancelled, and its
        // positive button gets no listener at creation: the dialog, the input field and this
        // activity go to AlertDialogShowListener when the dialog is shown.
        if (!pinHash.isEmpty()) {
            final android.widget.EditText pinInput = new android.widget.EditText(this);
            pinInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pinInput.setHint("Code PIN");
            pinInput.setPadding(48, 24, 48, 24);
            final android.app.AlertDialog pinDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle("🔐 Bailliko verrouillé")
                    .setView(pinInput)
                    .setPositiveButton("Déverrouiller", null)
                    .setCancelable(false)
                    .create();
            pinDialog.setOnShowListener(new AlertDialogShowListener(pinDialog, pinInput, this));
            pinDialog.show();
        }
        // Without a licence, the subscription screen replaces this one and nothing below runs, so
        // no layout or background task is set up.
        if (!LicenseUtil.isLicensed(this)) {
            startActivity(new Intent(this, AbonnementActivity.class));
            finish();
            return;
        }
        // In premium home mode this screen hands over to AccueilPremiumActivity and closes; the
        // "force_legacy" extra keeps it open instead. With a PIN, the hand-over waits for the right
        // code (AccessCodeClickListener).
        if (pinHash.isEmpty() && "premium".equals(AppSettings.getHomeMode(this)) && !getIntent().getBooleanExtra("force_legacy", false)) { startActivity(new Intent(this, AccueilPremiumActivity.class)); finish(); return; }

        // Vérification de l'abonnement en tâche de fond
        MainRefreshCallbacks refreshCallbacks = new MainRefreshCallbacks(this);
        // The check runs on its own thread with the application context, and MainRefreshCallbacks
        // is given this activity so the result can be reported back to it.
        new Thread(new LicenceCheckTask(getApplicationContext(), 0, refreshCallbacks)).start();

        // Vérification de la période d'essai en tâche de fond
        new Thread(new TrialCheckTask(getApplicationContext(), 0)).start();
        // Vérification de mise à jour (au plus une fois par jour, en fond)
        try {
            long now = System.currentTimeMillis();
            // Runs at most once per 24 hours (86,400,000 ms). The timestamp is saved before the
            // thread starts, so a check that fails still waits a full day before the next try. A
            // missing key reads as 0, so the first launch always checks.
            if (now - getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getLong("maj_check", 0L) >= 24L * 60 * 60 * 1000) {
                getSharedPreferences("bailliko_prefs", MODE_PRIVATE).edit().putLong("maj_check", now).apply();
                new Thread(new app.util2.UpdateCheckOrSignatureErrorRunnable(2, this)).start();
            }
        } catch (Exception ignored) {}
        // Android 13+ : demander la permission de notifier
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 6001);
        // Planifier le rappel quotidien
        ReminderExportHelper.scheduleDailyReminder(this);
        // Tâche de fond lancée seulement à la première création de l'écran
        if (savedInstanceState == null) new Thread(new DatabaseWarmUpRunnable(3, this)).start();

        // The classic branch hides the action bar and binds count cards and section buttons. The
        // drawer branch binds the balance text, charts and drawer instead, so the two branches
        // leave different fields null.
        if (classicLayout) {
            // --- Layout classique : liens vers les écrans séparés ---
            try { androidx.appcompat.app.ActionBar ab = getSupportActionBar(); if (ab != null) ab.hide(); } catch (Exception ignored) {}
            // A 14 dp rounded header; the drawer branch calls the same helper with no rounding.
            applyHeaderGradient(findViewById(R.id.headerInner), 14);
            // The status bar takes colorPrimaryVariant; any failure leaves the default colour,
            // because the exception is ignored.
            try { android.util.TypedValue tv2 = new android.util.TypedValue(); getTheme().resolveAttribute(R.attr.colorPrimaryVariant, tv2, true); getWindow().setStatusBarColor(tv2.data); } catch (Exception ignored) {}
            biensCountText = findViewById(R.id.tvBiens);
            activeLeasesCountText = findViewById(R.id.tvBauxActifs);
            expectedRentText = findViewById(R.id.tvLoyerAttendu);
            collectedText = findViewById(R.id.tvEncaisse);
            overdueText = findViewById(R.id.tvRetard);
            occupancyText = findViewById(R.id.tvOccupation);
            // Same setup as in the drawer branch: the container is never attached here and is only
            // shown later through showAlertsDialog.
            alertsContainer = new LinearLayout(this);
            alertsContainer.setOrientation(LinearLayout.VERTICAL);
            alertsContainer.setPadding(32, 16, 32, 16);
            alertsSummaryText = findViewById(R.id.tvAlertes);
            alertStripeView = findViewById(R.id.alertStripe);
            findViewById(R.id.cardAlertes).setOnClickListener(new MainNavigationClickListener(this, 1));
            ((TextView) findViewById(R.id.tvDate)).setText(new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.FRANCE).format(new java.util.Date()));
            // Each call requires the id to exist in the classic layout, since bindCardNavigation
            // sets a listener on findViewById's result without a null check.
            bindCardNavigation(R.id.btnBiens, BiensActivity.class);
            bindCardNavigation(R.id.btnLocataires, LocatairesActivity.class);
            bindCardNavigation(R.id.btnBaux, BauxActivity.class);
            bindCardNavigation(R.id.btnEdl, EdlListActivity.class);
            bindCardNavigation(R.id.btnLoyers, LoyersActivity.class);
            bindCardNavigation(R.id.btnRelances, RelancesActivity.class);
            bindCardNavigation(R.id.btnIrl, IrlActivity.class);
            bindCardNavigation(R.id.btnBanque, BanqueActivity.class);
            bindCardNavigation(R.id.btnDocs, DocumentsActivity.class);
            bindCardNavigation(R.id.btnDepenses, DepensesActivity.class);
            bindCardNavigation(R.id.btnCompta, ComptabiliteActivity.class);
            bindCardNavigation(R.id.btnRegul, RegularisationsActivity.class);
            bindCardNavigation(R.id.btnStats, StatistiquesActivity.class);
            bindCardNavigation(R.id.btnEmprunts, EmpruntsActivity.class);
            bindCardNavigation(R.id.btnBailleurs, BailleursActivity.class);
            bindCardNavigation(R.id.btnFiscalite, FiscaliteActivity.class);
            bindCardNavigation(R.id.btnInventaire, InventaireActivity.class);
            bindCardNavigation(R.id.btnTreso, TresorerieActivity.class);
            bindCardNavigation(R.id.btnCaution, CompteCautionActivity.class);
            bindCardNavigation(R.id.btnProspects, ProspectsActivity.class);
            bindCardNavigation(R.id.btnSettings, SettingsActivity.class);
            bindCardNavigation(R.id.btnRappels, RappelsActivity.class);
            bindCardNavigation(R.id.btnRecherche, SearchActivity.class);
            bindCardNavigation(R.id.btnAudit, AuditActivity.class);
            bindCardNavigation(R.id.btnChecklist, ChecklistActivity.class);
            findViewById(R.id.btnIdees).setOnClickListener(new MainMenuListener(this, 1));
            // Les cartes du tableau de bord mènent à leur section
            bindCardNavigation(R.id.cardBiens, BiensActivity.class);
            bindCardNavigation(R.id.cardBaux, BauxActivity.class);
            bindCardNavigation(R.id.cardAttendu, LoyersActivity.class);
            bindCardNavigation(R.id.cardEncaisse, LoyersActivity.class);
            bindCardNavigation(R.id.cardImpayes, LoyersActivity.class);
            bindCardNavigation(R.id.cardOccupation, StatistiquesActivity.class);
            findViewById(R.id.btnGenererMois).setOnClickListener(new MainMenuClickListener(this, 0));
            findViewById(R.id.btnRappelAuto).setOnClickListener(new MainMenuClickHandler(this, 0));
        } else {
        // Barre d'app + menu latéral (hamburger)
        setTitle("Bailliko");
        // Shows the up affordance, which the drawer toggle uses as the hamburger icon;
        // onOptionsItemSelected handles its clicks.
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer);
        // Registering the toggle as a drawer listener keeps its icon in step with the drawer as it
        // opens and closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Synchronise l'icône du menu avec l'état du tiroir
        drawerToggle.syncState();
        // Gestion du bouton retour
        getOnBackPressedDispatcher().addCallback(this, new DrawerBackCallback(this));

        // Vues du tableau de bord
        expectedRentText = findViewById(R.id.tvLoyerAttendu);
        collectedText = findViewById(R.id.tvEncaisse);
        overdueText = findViewById(R.id.tvRetard);
        rentBalanceText = findViewById(R.id.tvBilanLoyers);
        monthLabel = findViewById(R.id.tvMois);
        propertiesSummaryText = findViewById(R.id.tvBiensResume);
        rentChartTitle = findViewById(R.id.tvTitreChart);
        occupancyChartTitle = findViewById(R.id.tvTitreOccup);
        emptyChartText = findViewById(R.id.tvChartVide);
        rentBarChart = findViewById(R.id.chartLoyers);
        occupancyLineChart = findViewById(R.id.chartOccup);
        // Couleur des graphiques selon le thème (axes et libellés lisibles)
        int chartTextColor = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? 0xFFE8E8E8 : 0xFF424242;
        rentBarChart.setTextColor(chartTextColor);
        // The two bar paints are set directly on the chart, and invalidate redraws it with them.
        rentBarChart.primaryPaint.setColor(0xFFC8E6C9);
        rentBarChart.secondaryPaint.setColor(0xFF2E7D32);
        rentBarChart.invalidate();
        occupancyLineChart.setTextColor(chartTextColor);

        // Bandeau d'alertes
        alertsSummaryText = findViewById(R.id.tvAlertes);
        alertStripeView = findViewById(R.id.alertStripe);
        alertsContainer = new LinearLayout(this);
        alertsContainer.setOrientation(LinearLayout.VERTICAL);
        alertsContainer.setPadding(32, 16, 32, 16);
        findViewById(R.id.cardAlertes).setOnClickListener(new MainMenuListener(this, 5));
        // French month names come out lowercase from SimpleDateFormat, so the next line
        // upper-cases only the first character before display.
        String moisCourant = new SimpleDateFormat("MMMM yyyy", Locale.FRANCE).format(new Date());
        monthLabel.setText(Character.toUpperCase(moisCourant.charAt(0)) + moisCourant.substring(1));

        // Cartes navigables
        bindCardNavigation(R.id.cardAttendu, LoyersActivity.class);
        bindCardNavigation(R.id.cardEncaisse, LoyersActivity.class);
        bindCardNavigation(R.id.cardImpayes, LoyersActivity.class);
        bindCardNavigation(R.id.cardOccupation, StatistiquesActivity.class);
        bindCardNavigation(R.id.cardBilanLoyers, LoyersActivity.class);

        findViewById(R.id.btnGenererMois).setOnClickListener(new MainMenuClickListener3(this, 6));
        findViewById(R.id.btnRappelAuto).setOnClickListener(new MainMenuClickListener2(this, 7));

        // Contenu du menu latéral
        ViewGroup drawerList = findViewById(R.id.drawerList);
        planLabelText = findViewById(R.id.tvFormuleDrawer);
        String plan = LicenseUtil.plan(this);
        int essai = LicenseUtil.trialDaysLeft(this);
        // Plan "NONE" shows the trial days left when there are any, otherwise the no-subscription
        // text; any other plan shows as "Licence " plus its name.
        planLabelText.setText("NONE".equals(plan) ? (essai > 0 ? "Essai gratuit : encore " + essai + " j" : "Sans abonnement") : ("Licence " + plan));
        drawerFiguresText = findViewById(R.id.tvChiffresDrawer);
        // Must come after monthLabel is bound, because updateDrawerFigures copies its text and
        // returns early while it is null.
        updateDrawerFigures();
        // Entries appear in the order they are added; only the dashboard entry is drawn as
        // selected, and each listener gets this activity plus its own code.
        addDrawerItem(drawerList, R.drawable.ic_d_dashboard, "Tableau de bord", true, new MainNavClickListener(this, 1));
        addDrawerSection(drawerList, "Gérer");
        addDrawerItem(drawerList, R.drawable.ic_d_home, "Biens", false, new MainMenuClickListener(this, 2));
        addDrawerItem(drawerList, R.drawable.ic_d_users, "Locataires", false, new MainMenuClickListener3(this, 4));
        addDrawerItem(drawerList, R.drawable.ic_d_doc, "Baux", false, new MainMenuClickListener2(this, 5));
        addDrawerItem(drawerList, R.drawable.ic_d_target, "Prospects", false, new MainNavigationClickListener(this, 4));
        addDrawerItem(drawerList, R.drawable.ic_d_brief, "Propriétaires", false, new MainMenuClickListener(this, 4));
        addDrawerSection(drawerList, "Loyers");
        addDrawerItem(drawerList, R.drawable.ic_d_euro, "Loyers", false, new MainMenuClickHandler(this, 3));
        addDrawerItem(drawerList, R.drawable.ic_d_mail, "Relances", false, new MainNavClickListener(this, 4));
        addDrawerItem(drawerList, R.drawable.ic_d_trend, "Révision IRL", false, new MainMenuClickListener3(this, 5));
        addDrawerItem(drawerList, R.drawable.ic_d_receipt, "Régularisations", false, new MainMenuClickListener2(this, 6));
        addDrawerItem(drawerList, R.drawable.ic_d_key, "Dépôts de garantie", false, new MainMenuClickListener3(this, 1));
        addDrawerSection(drawerList, "Finances");
        addDrawerItem(drawerList, R.drawable.ic_d_bank, "Banque", false, new MainMenuClickListener2(this, 2));
        addDrawerItem(drawerList, R.drawable.ic_d_calc, "Comptabilité", false, new MainMenuListener(this, 2));
        addDrawerItem(drawerList, R.drawable.ic_d_tag, "Dépenses", false, new MainMenuClickListener(this, 1));
        addDrawerItem(drawerList, R.drawable.ic_d_card, "Emprunts", false, new MainMenuClickHandler(this, 1));
        addDrawerItem(drawerList, R.drawable.ic_d_chart, "Trésorerie", false, new MainNavClickListener(this, 2));
        addDrawerItem(drawerList, R.drawable.ic_d_receipt, "Fiscalité", false, new MainMenuClickListener3(this, 2));
        addDrawerSection(drawerList, "Documents");
        addDrawerItem(drawerList, R.drawable.ic_d_folder, "Documents", false, new MainMenuClickListener2(this, 3));
        addDrawerItem(drawerList, R.drawable.ic_d_list, "Inventaire", false, new MainNavigationClickListener(this, 2));
        addDrawerSection(drawerList, "Outils");
        addDrawerItem(drawerList, R.drawable.ic_d_chart, "Statistiques", false, new MainMenuListener(this, 3));
        addDrawerItem(drawerList, R.drawable.ic_d_bell, "Rappels", false, new MainMenuClickHandler(this, 2));
        addDrawerItem(drawerList, R.drawable.ic_d_search, "Recherche", false, new MainMenuClickListener3(this, 3));
        addDrawerItem(drawerList, R.drawable.ic_d_shield, "Contrôle", false, new MainMenuClickListener2(this, 4));
        addDrawerItem(drawerList, R.drawable.ic_d_check, "Check-list", false, new MainNavigationClickListener(this, 3));
        addDrawerSection(drawerList, "Compte");
        addDrawerItem(drawerList, R.drawable.ic_d_sliders, "Paramètres", false, new MainMenuListener(this, 4));
        addDrawerItem(drawerList, R.drawable.ic_d_star, "Abonnement", false, new MainMenuClickListener(this, 3));
        // Zero rounding gives the drawer header square corners.
        applyHeaderGradient(findViewById(R.id.drawerHeader), 0);
        {
            View drawerPane = findViewById(R.id.drawerPane);
            // InsetsListener applies window insets to the drawer pane.
            ViewCompat.setOnApplyWindowInsetsListener(drawerPane, new InsetsListener());
        }
        // Added last, after the "Compte" section, so it ends the drawer list.
        addDrawerItem(drawerList, R.drawable.ic_d_idea, "Suggérer une idée", false, new MainNavClickListener(this, 3));
        }
    }

    /** Couleur primaire du thème courant. */
    public final int getPrimaryColor() {
        // Returns the raw data of the resolved attribute; unlike applyHeaderGradient there is no
        // fallback colour if it isn't a colour.
        android.util.TypedValue tv = new android.util.TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        return tv.data;
    }

    /** Applique un dégradé aux couleurs du thème sur le bandeau d'en-tête. */
    public final void applyHeaderGradient(View v, int arrondiDp) {
        // A null view is allowed, so a layout without the header id does nothing.
        if (v == null) return;
        try {
            android.util.TypedValue tv = new android.util.TypedValue();
            android.util.TypedValue tv2 = new android.util.TypedValue();
            // The theme colour is used only when the attribute resolves to an integer-type value,
            // that is a colour literal; otherwise the fixed fallback applies. colorPrimaryVariant
            // on the next line follows the same rule with its own fallback.
            int c1 = getTheme().resolveAttribute(R.attr.colorPrimary, tv, true) && tv.type >= android.util.TypedValue.TYPE_FIRST_INT && tv.type <= android.util.TypedValue.TYPE_LAST_INT ? tv.data : 0xFF2E7D32;
            int c2 = getTheme().resolveAttribute(R.attr.colorPrimaryVariant, tv2, true) && tv2.type >= android.util.TypedValue.TYPE_FIRST_INT && tv2.type <= android.util.TypedValue.TYPE_LAST_INT ? tv2.data : 0xFF1B5E20;
            // Radius converts from dp to pixels with the screen density: 14 dp at density 3.0
            // gives 42 px.
            v.setBackground(BaillikoApp.createToolbarBackground(arrondiDp * getResources().getDisplayMetrics().density, c1, c2, this));
        } catch (Exception ignored) {}
    }

    /** Branche une carte du tableau de bord vers une section. */
    public final void bindCardNavigation(int viewId, Class<?> target) {
        // Code 3 with the target class is handed to ActionClickListener7. A missing id throws
        // here, because findViewById returns null.
        findViewById(viewId).setOnClickListener(new ActionClickListener7(this, 3, target));
    }

    /** Ajoute une entrée au menu latéral. */
    public final void addDrawerItem(ViewGroup drawerList, int iconRes, String label,
                               boolean selected, View.OnClickListener listener) {
        // Inflating with attachToRoot false uses the drawer list's layout params without
        // attaching; the explicit addView at the end attaches the item.
        View item = getLayoutInflater().inflate(R.layout.item_drawer, drawerList, false);
        ImageView icon = item.findViewById(R.id.ivIcon);
        TextView text = item.findViewById(R.id.tvLabel);
        icon.setImageResource(iconRes);
        text.setText(label);
        // A selected entry gets a bold label and both label and icon take the theme's primary
        // colour; unselected entries keep the layout defaults.
        if (selected) {
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
            text.setTextColor(getPrimaryColor());
            icon.setColorFilter(getPrimaryColor());
        }
        item.setOnClickListener(listener);
        drawerList.addView(item);
    }

    /**
     * Met à jour la carte de chiffres clés du menu latéral :
     * loyers du mois + encaissé, et le solde Reste à percevoir / Excédent.
     * Reprend le libellé du mois du tableau de bord.
     */
    public final void updateDrawerFigures() {
        try {
            // Looks the view up again in case it hasn't been bound yet. It then returns when the
            // view, the month label or the database is missing, as in the classic layout where
            // monthLabel stays null.
            if (drawerFiguresText == null) drawerFiguresText = findViewById(R.id.tvChiffresDrawer);
            if (drawerFiguresText == null || monthLabel == null || db == null) return;
            double attendu = db.sumActiveRent();
            double encaisse = db.sumPaidByMonthYear(FormatUtils.currentMonth(), FormatUtils.currentYear());
            // Positive means rent still due, negative means more collected than expected. Within
            // ±0.005 the month counts as settled, so rounding noise doesn't show. Example: 1200
            // expected and 900 collected leave 300, shown as "Reste estimé" with 300.
            double reste = attendu - encaisse;
            String solde = (reste > 0.005) ? ("Reste estimé : " + FormatUtils.formatEuro(reste))
                    : (reste < -0.005) ? ("Excédent : " + FormatUtils.formatEuro(-reste))
                    : "Loyers du mois soldés";
            drawerFiguresText.setText(monthLabel.getText().toString()
                    + "\nEncaissé : " + FormatUtils.formatEuro(encaisse) + " / " + FormatUtils.formatEuro(attendu)
                    + "\n" + solde);
        } catch (Exception ignored) {}
    }

    /** Ajoute une ligne dans la liste des alertes. Si action=null : ligne neutre. */
    public final void addAlertRow(String text, View.OnClickListener action) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(15);
        tv.setPadding(0, 6, 0, 6);
        // A null action gives a plain text row; otherwise the row becomes clickable, gets the
        // theme's selectable ripple, and the action is wrapped in MultiActionClickListener4 with
        // code 6.
        if (action != null) {
            tv.setClickable(true);
            tv.setFocusable(true);
            android.util.TypedValue rip = new android.util.TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rip, true);
            tv.setBackgroundResource(rip.resourceId);
            tv.setOnClickListener(new MultiActionClickListener4(this, action, 6));
        }
        // Rows build up until buildAlerts clears the container again.
        alertsContainer.addView(tv);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu in the classic layout, so alertBadgeText stays
        // null there.
        if (classicLayout) return false;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem alertesItem = menu.findItem(R.id.action_alertes);
        View actionView = alertesItem.getActionView();
        // The badge lives in the action view, which takes clicks itself, so its listener is set on
        // that view rather than handled in onOptionsItemSelected.
        alertBadgeText = actionView.findViewById(R.id.tvBadge);
        actionView.setOnClickListener(new MainMenuClickListener2(this, 0));
        // The badge only exists once the menu is built, so the dashboard is refreshed again here
        // to fill in its count.
        refreshDashboard();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Le clic sur l'hamburger ouvre/ferme le menu latéral
        if (!classicLayout && drawerToggle != null && item != null && item.getItemId() == android.R.id.home) {
            DrawerLayout toggleDrawer = drawerLayout;
            // 8388611 is the value of Gravity.START, so this acts on the start-side drawer. Lock
            // mode 2 (locked open) keeps a visible drawer open, and mode 1 (locked closed) keeps a
            // hidden one closed.
            int lockMode = toggleDrawer.getDrawerLockMode(8388611);
            boolean startVisible = toggleDrawer.isDrawerVisible(8388611);
            if (startVisible && lockMode != 2) { toggleDrawer.closeDrawer(8388611); }
            else if (lockMode != 1) {
                toggleDrawer.openDrawer(8388611);
            }
            // The home click is consumed here, so the superclass never sees it in the drawer
            // layout.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Ouvre la fiche détail d'un bail. */
    public final void openLeaseDetail(long bailId) {
        Intent i = new Intent(this, BailDetailActivity.class);
        // The detail screen receives the lease id under "bail_id".
        i.putExtra("bail_id", bailId);
        startActivity(i);
    }

    /** Ferme le menu latéral puis ouvre l'écran demandé. */
    public final void openFromDrawer(Class<?> target) {
        // drawerLayout is set only in the drawer branch of onCreate, so this is meant for drawer
        // entries, not the classic layout.
        drawerLayout.close();
        startActivity(new Intent(this, target));
    }

    /** Rafraîchit les chiffres, graphiques et alertes du tableau de bord. */
    public final void refreshDashboard() {
        // The classic branch fills only counts, amounts, occupancy and alerts, then returns before
        // the chart code, whose views are null in that layout.
        if (classicLayout) {
            int mois0 = FormatUtils.currentMonth(), annee0 = FormatUtils.currentYear();
            java.util.List<Property> biens0 = new java.util.ArrayList<>();
            // Archived properties are left out of both the property count and the occupancy base.
            for (Property b0 : db.listBiens()) if (!b0.isArchived()) biens0.add(b0);
            ArrayList<Lease> baux0 = db.listActiveBaux();
            biensCountText.setText(String.valueOf(biens0.size()));
            activeLeasesCountText.setText(String.valueOf(baux0.size()));
            expectedRentText.setText(FormatUtils.formatEuro(db.sumActiveRent()));
            double encaisse0 = db.sumPaidByMonthYear(mois0, annee0);
            collectedText.setText(FormatUtils.formatEuro(encaisse0));
            collectedText.setTextColor(getPrimaryColor());
            int nImpayes0 = db.countUnpaidQuittances();
            overdueText.setText(FormatUtils.formatEuro(db.sumUnpaidBalance()));
            overdueText.setTextColor(nImpayes0 > 0 ? 0xFFC62828 : getPrimaryColor());
            java.util.Set<Long> occupes0 = new java.util.HashSet<>();
            // A property counts as occupied when at least one active lease points at it, however
            // many leases it has.
            for (Lease bx0 : baux0) occupes0.add(bx0.propertyId);
            int occ0 = 0;
            for (Property b0 : biens0) if (occupes0.contains(b0.propertyId)) occ0++;
            // Occupancy is a whole percentage: 2 occupied out of 3 properties gives 66.67, rounded
            // to 67. With no properties it shows 0 rather than dividing by zero.
            int occPct0 = biens0.isEmpty() ? 0 : (int) Math.round(occ0 * 100.0 / biens0.size());
            occupancyText.setText(occPct0 + " %");
            // The alert count returned here is not used; the classic layout has no badge.
            buildAlerts(baux0);
            return;
        }
        int mois = FormatUtils.currentMonth();
        int annee = FormatUtils.currentYear();

        // --- Synthèse biens / baux ---
        java.util.List<Property> biens = new java.util.ArrayList<>();
        for (Property b : db.listBiens()) if (!b.isArchived()) biens.add(b);
        ArrayList<Lease> baux = db.listActiveBaux();
        propertiesSummaryText.setText(biens.size() + " bien(s) · " + baux.size() + " bail/baux actifs");

        // --- Chiffres du mois ---
        double attenduMois = db.sumActiveRent();
        double encaisseMois = db.sumPaidByMonthYear(mois, annee);
        double resteAEncaisser = attenduMois - encaisseMois;
        expectedRentText.setText(FormatUtils.formatEuro(attenduMois));
        collectedText.setText(FormatUtils.formatEuro(encaisseMois));
        collectedText.setTextColor(getPrimaryColor());

        // --- Mini-diagnostic : bilan des loyers du mois ---
        if (attenduMois <= 0.005) {
            rentBalanceText.setText("Aucun loyer attendu ce mois-ci.");
        } else {
            String bilan = "Encaissé : " + FormatUtils.formatEuro(encaisseMois)
                    + " / " + FormatUtils.formatEuro(attenduMois) + " attendus";
            // The same ±0.005 band as the drawer figures decides between rent still due, surplus
            // and settled.
            if (resteAEncaisser > 0.005)
                bilan += "\nReste estimé à percevoir : " + FormatUtils.formatEuro(resteAEncaisser);
            else if (resteAEncaisser < -0.005)
                bilan += "\nExcédent encaissé : " + FormatUtils.formatEuro(-resteAEncaisser);
            else
                bilan += "\nLoyers du mois soldés.";
            rentBalanceText.setText(bilan);
        }

        int nbImpayes = db.countUnpaidQuittances();
        overdueText.setText(FormatUtils.formatEuro(db.sumUnpaidBalance()));
        // Amount and colour come from two separate queries: the balance sets the text, the count
        // of unpaid receipts sets the colour.
        overdueText.setTextColor(nbImpayes > 0 ? 0xFFC62828 : getPrimaryColor());

        // --- Graphique barres : attendu vs encaissé, par mois (jusqu'au mois courant) ---
        rentChartTitle.setText("Loyers " + annee);
        // Keeps only the months up to the current one: with mois = 3 the labels are J, F, M. The
        // loop runs m from 0 to 2 and queries months 1 to 3, because both queries take a 1-based
        // month.
        String[] labels = Arrays.copyOf(new String[]{"J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D"}, mois);
        double[] attendu = new double[mois];
        double[] encaisse = new double[mois];
        double totalAttendu = 0;
        for (int m = 0; m < mois; m++) {
            // Both queries take (year, month).
            attendu[m] = db.sumTotalByYearMonth(annee, m + 1);
            encaisse[m] = db.sumPaidByYearMonth(annee, m + 1);
            totalAttendu += attendu[m];
        }
        // The chart shows only when some expected rent exists this year; otherwise the empty-chart
        // text replaces it.
        if (totalAttendu > 0) {
            rentBarChart.setVisibility(View.VISIBLE);
            emptyChartText.setVisibility(View.GONE);
            rentBarChart.setData(labels, attendu, encaisse);
        } else {
            rentBarChart.setVisibility(View.GONE);
            emptyChartText.setVisibility(View.VISIBLE);
        }

        // --- Graphique ligne : occupation sur 12 mois ---
        occupancyChartTitle.setText("Occupation " + annee + " (%)");
        // Holds a value for each of the 12 months; they stay 0 when there are no properties, and
        // the else branch clears the chart instead.
        double[] occupation = new double[12];
        if (!biens.isEmpty()) {
            // Tous les baux sont chargés une seule fois, hors de la boucle
            java.util.List<Lease> tousLesBaux = db.listBaux();
            for (int m = 0; m < 12; m++) {
                // The bounds are zero-padded yyyy-MM-dd strings, so compareTo orders them like the
                // dates. The last day comes from the calendar, so it gives 29 in a leap-year
                // February.
                String debut = String.format(java.util.Locale.FRANCE, "%04d-%02d-01", annee, m + 1);
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.set(annee, m, 1);
                // Calendar.set uses a 0-based month (m), while the formatted string uses m + 1.
                String fin = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d", annee, m + 1, cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
                java.util.Set<Long> occupes = new java.util.HashSet<>();
                for (Lease bail : tousLesBaux) {
                    if (bail.isArchived()) continue;
                    // A lease counts for the month when its start date is not after its last day and
                    // its end date is not before its first day; an empty value leaves that side
                    // open.
                    if (bail.startDate != null && !bail.startDate.isEmpty() && bail.startDate.compareTo(fin) > 0) continue;
                    if (bail.endDate != null && !bail.endDate.isEmpty() && bail.endDate.compareTo(debut) < 0) continue;
                    occupes.add(bail.propertyId);
                }
                int c = 0;
                for (Property b : biens) if (occupes.contains(b.propertyId)) c++;
                // The share of non-archived properties with a qualifying lease: 1 of 4 gives 25.0.
                occupation[m] = 100.0 * c / biens.size();
            }
            occupancyLineChart.labels = labels != null ? labels : new String[0];
            occupancyLineChart.values = occupation;
            occupancyLineChart.invalidate();
        } else {
            occupancyLineChart.labels = new String[0];
            occupancyLineChart.values = new double[0];
            occupancyLineChart.invalidate();
        }

        // --- Alertes ---
        int totalAlertes = buildAlerts(baux);
        // The badge is null in the classic layout and before the options menu exists; with no
        // alerts it is hidden, but its text is still set.
        if (alertBadgeText != null) {
            alertBadgeText.setVisibility(totalAlertes == 0 ? View.GONE : View.VISIBLE);
            alertBadgeText.setText(String.valueOf(totalAlertes));
        }
        // Refreshes the drawer figures with the same month label and sums as the dashboard.
        updateDrawerFigures();
    }

    /**
     * Clears the container first, so repeated refreshes don't pile up rows. It then adds rows and
     * returns how many alerts it counted. Unpaid rent, diagnostics, reminders and deposits give at
     * most one row each; congé, lease end and IRL can add a row per active lease, and insurance a
     * row per active lease whose tenant is found.
     */
    public final int buildAlerts(ArrayList<Lease> baux) {
        alertsContainer.removeAllViews();
        int totalAlertes = 0;

        // 1. Loyers impayés
        int nbImpayes = db.countUnpaidQuittances();
        if (nbImpayes > 0) {
            totalAlertes++;
            // One row sums all unpaid receipts rather than one row per receipt.
            addAlertRow("⚠ " + nbImpayes + " loyer(s) impayé(s) : "
                    + FormatUtils.formatEuro(db.sumUnpaidBalance()), new MainMenuListener(this, 6));
        }

        // 2. Préavis / fins de bail
        String today = FormatUtils.todayIso();
        java.util.Calendar cal4 = java.util.Calendar.getInstance();
        cal4.add(java.util.Calendar.DAY_OF_YEAR, 60);
        String in2months = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                cal4.get(java.util.Calendar.YEAR), cal4.get(java.util.Calendar.MONTH) + 1,
                cal4.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.Calendar cal6 = java.util.Calendar.getInstance();
        cal6.add(java.util.Calendar.DAY_OF_YEAR, 180);
        String in6months = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                cal6.get(java.util.Calendar.YEAR), cal6.get(java.util.Calendar.MONTH) + 1,
                cal6.get(java.util.Calendar.DAY_OF_MONTH));

        for (Lease b : baux) {
            // 1b. Congés reçus ou donnés
            Party congeF = db.findConge(b.id);
            // A congé is shown only when its effective date is today or later; once the date has
            // passed, its row disappears.
            if (congeF != null && !congeF.effectiveDate.isEmpty()
                    && congeF.effectiveDate.compareTo(today) >= 0) {
                totalAlertes++;
                // A congé whose direction is "Locataire" shows as received; any other direction
                // shows as given.
                String direction = "Locataire".equals(congeF.direction) ? "reçu" : "donné";
                String txt = "✉️ Congé " + direction + " : effet le "
                        + FormatUtils.toFrenchDate(congeF.effectiveDate);
                addAlertRow(txt, new MultiActionClickListener4(this, b, 5));
            }
            // endDate is read without a null check, so active leases must carry a non-null
            // value. An end within 60 days gives the "échéance proche" row, within 180 days the
            // notice reminder, never both.
            if (!b.endDate.isEmpty() && b.endDate.compareTo(today) >= 0 && b.endDate.compareTo(in2months) <= 0) {
                totalAlertes++;
                addAlertRow(
                        "📅 Bail se terminant le " + FormatUtils.toFrenchDate(b.endDate) + " (échéance proche)",
                        new ActionClickListener3(this, b, 2));
            } else if (!b.endDate.isEmpty() && b.endDate.compareTo(today) >= 0 && b.endDate.compareTo(in6months) <= 0) {
                totalAlertes++;
                addAlertRow("✉️ Pensez au congé : bail se terminant le " + FormatUtils.toFrenchDate(b.endDate),
                        new ActionClickListener6(this, b, 2));
            }

            // 3. IRL à appliquer
            int irlYear = FormatUtils.currentYear();
            // Revision flags are stored per lease and year. A flag for either the current or the
            // next year counts, so a revision prepared ahead for next year's anniversary still
            // shows.
            SharedPreferences p = getSharedPreferences("bailliko_prefs", MODE_PRIVATE);
            boolean docSent     = p.getBoolean("rev2_doc_" + b.id + "_" + irlYear, false)
                    || p.getBoolean("rev2_doc_" + b.id + "_" + (irlYear + 1), false);
            boolean appliquee   = p.getBoolean("rev2_app_" + b.id + "_" + irlYear, false)
                    || p.getBoolean("rev2_app_" + b.id + "_" + (irlYear + 1), false);

            // Jours jusqu'au prochain anniversaire de bail
            long joursIrl = 9999;
            String dateIrls = null;
            if (b.startDate != null && b.startDate.length() >= 10) {
                // Keeps the "-MM-DD" part of b.startDate and replaces its first four characters with
                // the current year, so this year's anniversary is tried first; the length check
                // above guarantees those ten characters.
                String an = irlYear + b.startDate.substring(4);
                joursIrl = FormatUtils.daysBetween(today, an);
                // An anniversary more than 15 days past moves to next year. If this year's was 22
                // days ago, next year's is used; if it was 10 days ago, this year's stays and the
                // row reads "en retard de 10 j".
                if (joursIrl < -15) { an = (irlYear + 1) + b.startDate.substring(4); joursIrl = FormatUtils.daysBetween(today, an); }
                dateIrls = an;
            }
            // L'année retenue est celle de l'anniversaire calculé
            if (dateIrls != null && dateIrls.length() >= 4) irlYear = FormatUtils.parseIntSafe(dateIrls.substring(0, 4));
            // A skip flag for the anniversary's year hides the row. The previous year's flag also
            // hides it, but only when more than 15 days remain.
            boolean reporte = dateIrls != null && (p.getBoolean("rev_skip_" + b.id + "_" + irlYear, false)
                    || (joursIrl > 15 && p.getBoolean("rev_skip_" + b.id + "_" + (irlYear - 1), false)));

            // && binds tighter than ||, so the skip flag only affects the upcoming-anniversary
            // case (30 days or fewer). A sent document or an applied revision shows the row even
            // when the flag is set.
            boolean showAlert = docSent || appliquee || (dateIrls != null && joursIrl <= 30) && !reporte;
            if (showAlert) {
                totalAlertes++;
                Tenant loc = db.findLocataire(b.tenantId);
                String locSuffix = loc == null ? "" : " (" + loc.getDisplayName() + ")";
                // The applied state wins over sent documents, which win over an upcoming revision,
                // so each lease shows at most one IRL row.
                if (appliquee) {
                    addAlertRow("✅ Révision IRL appliquée" + locSuffix, new ActionClickListener7(this, 2, b));
                } else if (docSent) {
                    addAlertRow("📮 Révision prête" + locSuffix + " — documents à expédier",
                            new MainMenuListener(this, 0));
                } else {
                    // The colour changes at 10 and 20 days left: 10 or fewer, 11 to 20, then above
                    // 20. Past anniversaries, which are negative, take the first colour.
                    int couleurIrl = joursIrl <= 10 ? 0xFFC62828 : joursIrl <= 20 ? 0xFFEF6C00 : 0xFF2E7D32;
                    String txtIrl = "📈 Révision IRL possible" + locSuffix
                            + (joursIrl >= 0 ? " (J-" + joursIrl + ")" : " (en retard de " + (-joursIrl) + " j)");
                    View.OnClickListener irlClick = new IrlRevisionClickListener(this, locSuffix, b, p, irlYear);
                    // Built by hand instead of through addAlertRow because this row needs its own
                    // text colour; the ripple and padding match addAlertRow.
                    TextView tv = new TextView(this);
                    tv.setText(txtIrl); tv.setTextSize(15); tv.setTextColor(couleurIrl); tv.setPadding(0, 6, 0, 6);
                    tv.setClickable(true); tv.setFocusable(true);
                    android.util.TypedValue rip = new android.util.TypedValue();
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rip, true);
                    tv.setBackgroundResource(rip.resourceId);
                    // The IRL listener gets the suffix, lease, preferences and anniversary year,
                    // and is wrapped in RowActionClickListener with code 5.
                    tv.setOnClickListener(new RowActionClickListener(this, irlClick, 5));
                    alertsContainer.addView(tv);
                }
            }
        }

        // 4. Dépôts à restituer (comptés ici, signalés après les rappels)
        java.util.List<Lease> bauxList = db.listBaux();
        int depositToRefund = 0;
        // Counts ended leases ("resilie") that had a positive deposit and have no deposit record
        // yet.
        for (Lease b : bauxList)
            if ("resilie".equals(b.status) && b.depositAmount > 0 && db.findDepotGarantie(b.id) == null)
                depositToRefund++;

        // 5. Diagnostics expirés ou expirent dans 90 jours
        java.util.Calendar calDiag = java.util.Calendar.getInstance();
        calDiag.add(java.util.Calendar.DAY_OF_YEAR, 90);
        String diag90Iso = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                calDiag.get(java.util.Calendar.YEAR), calDiag.get(java.util.Calendar.MONTH) + 1,
                calDiag.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.List<Diagnostic> diagnostics = new java.util.ArrayList<>();
        // Diagnostics are read directly from the "diagnostics" table, sorted by date_expiration,
        // and the cursor is closed after reading.
        Cursor diagCursor = db.getReadableDatabase()
                .query("diagnostics", null, null, null, null, null, "date_expiration");
        while (diagCursor.moveToNext()) diagnostics.add(BailDatabase.diagnosticFromCursor(diagCursor));
        diagCursor.close();
        int diagExpires = 0, diagBientot = 0;
        for (Diagnostic dx : diagnostics) {
            // Diagnostics without an expiry date, or whose property is missing or archived, are
            // ignored.
            if (dx.dateExpiration == null || dx.dateExpiration.isEmpty()) continue;
            Property bienDx = db.findBien(dx.bienId);
            if (bienDx == null || bienDx.isArchived()) continue;
            // An expiry date of today already counts as expired; the 90-day window starts the day
            // after.
            if (dx.dateExpiration.compareTo(today) <= 0) diagExpires++;
            else if (dx.dateExpiration.compareTo(diag90Iso) <= 0) diagBientot++;
        }
        // Expired diagnostics take priority: when any exist, the one row reports only those, and
        // the ones due soon are not counted.
        if (diagExpires > 0) {
            totalAlertes++;
            addAlertRow("🧪 " + diagExpires + " diagnostic(s) EXPIRÉ(s) — à renouveler",
                    new MainNavClickListener(this, 0));
        } else if (diagBientot > 0) {
            totalAlertes++;
            addAlertRow("🧪 " + diagBientot + " diagnostic(s) expire(nt) dans moins de 90 jours",
                    new MainMenuClickListener3(this, 0));
        }

        // 6. Rappels d'échéance en attente (en retard ou dans les 7 jours)
        java.util.Calendar calRappel = java.util.Calendar.getInstance();
        calRappel.add(java.util.Calendar.DAY_OF_YEAR, 7);
        String rappelIn7 = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                calRappel.get(java.util.Calendar.YEAR), calRappel.get(java.util.Calendar.MONTH) + 1,
                calRappel.get(java.util.Calendar.DAY_OF_MONTH));
        int rappelsEnRetard = 0, rappelsProches = 0;
        for (Occupant r : db.listRappels()) {
            // Only reminders with done == 0 and a date count; as with diagnostics, a date of today
            // counts as late.
            if (r.done != 0 || r.reminderDate == null || r.reminderDate.isEmpty()) continue;
            if (r.reminderDate.compareTo(today) <= 0) rappelsEnRetard++;
            else if (r.reminderDate.compareTo(rappelIn7) <= 0) rappelsProches++;
        }
        // As with diagnostics, late reminders hide the upcoming ones, so one row at most.
        if (rappelsEnRetard > 0) {
            totalAlertes++;
            addAlertRow("⏰ " + rappelsEnRetard + " rappel(s) d'échéance en retard",
                    new MainMenuClickListener2(this, 1));
        } else if (rappelsProches > 0) {
            totalAlertes++;
            addAlertRow("⏰ " + rappelsProches + " rappel(s) d'échéance dans les 7 jours",
                    new MainMenuClickListener(this, 5));
        }

        if (depositToRefund > 0) {
            totalAlertes++;
            addAlertRow("🔑 " + depositToRefund + " dépôt(s) de garantie à restituer",
                    new MainNavigationClickListener(this, 0));
        }

        // 7. Assurance habitation locataires (expirée, expire bientôt, ou manquante)
        for (Lease b : baux) {
            Tenant loc = db.findLocataire(b.tenantId);
            if (loc == null) continue;
            DocumentRecord ass = db.findAssuranceHabitation(loc.id);
            // A missing record and a record with an empty expiry date both count as no insurance
            // on file.
            if (ass == null || ass.expiryDate.isEmpty()) {
                addAlertRow("🛡 " + loc.getDisplayName() + " : assurance habitation non enregistrée",
                        new RowActionClickListener(this, loc, 4));
                totalAlertes++;
            } else {
                // Days from today to expiry: negative means expired, 0 to 30 means expiring soon,
                // and more than 30 adds nothing.
                int jours = FormatUtils.daysBetween(today, ass.expiryDate);
                if (jours < 0) {
                    addAlertRow("🛡 Assurance de " + loc.getDisplayName() + " EXPIRÉE depuis le " + FormatUtils.toFrenchDate(ass.expiryDate),
                            new ActionClickListener((KeyEvent.Callback) this, (Object) loc, 5));
                    totalAlertes++;
                } else if (jours <= 30) {
                    addAlertRow("🛡 Assurance de " + loc.getDisplayName() + " expire le " + FormatUtils.toFrenchDate(ass.expiryDate)
                            + " (J-" + jours + ")", new LocataireClickListener(this, loc, 2));
                    totalAlertes++;
                }
            }
        }

        // The neutral row has no action and isn't counted, so the return value stays 0.
        if (totalAlertes == 0) addAlertRow("✓ Aucune alerte. Tout est à jour.", null);
        alertsSummaryText.setText(totalAlertes == 0
                ? "✓ Tout est à jour"
                : "🔔 " + totalAlertes + " alerte(s) — toucher pour voir");
        // The stripe takes the theme's primary colour when there are no alerts, and the alert
        // colour otherwise.
        alertStripeView.setBackgroundColor(totalAlertes == 0 ? getPrimaryColor() : 0xFFC62828);
        return totalAlertes;
    }

    /** Affiche le dialogue des alertes détaillées. */
    public final void showAlertsDialog() {
        ScrollView sv = new ScrollView(this);
        // Détacher le conteneur d'alertes s'il est déjà dans un autre parent
        if (alertsContainer.getParent() != null)
            ((android.view.ViewGroup) alertsContainer.getParent()).removeView(alertsContainer);
        sv.addView(alertsContainer);
        // The dialog shows the rows from the last buildAlerts; nothing is rebuilt here.
        alertsDialog = new AlertDialog.Builder(this)
                .setTitle("🔔 Alertes")
                .setView(sv)
                .setPositiveButton("Fermer", null)
                .show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        IrlSyncScheduler.schedulePeriodicSync(this);
        // Posts a DispatchRunnable for the drawer pane, so it runs after the pending layout pass.
        if (!classicLayout) { View drvLay = findViewById(R.id.drawerPane); if (drvLay != null) drvLay.post(new DispatchRunnable(4, drvLay)); }
        // Si l'accent a changé dans les réglages, on recrée l'Activity pour appliquer le thème
        if (accentSetting != -1 && accentSetting != getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getInt("accent", 0)) { recreate(); return; }
        // Si le mode d'accueil a changé, recréer l'Activity
        if (!layoutMode.equals(AppSettings.getHomeMode(this))) { recreate(); return; }
        // Si la teinte a changé dans les réglages, on recrée l'Activity
        if (tintSetting != getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getInt("teinte", -1)) { recreate(); return; }
        // Refreshes the figures whenever the screen comes back, so changes made on other screens
        // show up.
        refreshDashboard();
    }

    // ── Génération des quittances du mois ─────────────────────────────────────

    public static int generateMonthlyReceipts(BailDatabase db, int mois, int annee) {
        // The month bounds are built like the occupancy bounds: zero-padded, with the last day
        // taken from the calendar.
        String debutMois = String.format(java.util.Locale.FRANCE, "%04d-%02d-01", annee, mois);
        Calendar calF = Calendar.getInstance();
        calF.set(annee, mois - 1, 1);
        String finMois = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d",
                annee, mois, calF.getActualMaximum(Calendar.DAY_OF_MONTH));
        java.util.List<Lease> activeBaux = db.listActiveBaux();
        int count = 0;
        for (Lease bail : activeBaux) {
            // The fraction is the share of this month covered by the lease, according to
            // AppUtils.monthCoverage; a lease not covering the month gives 0 or less and gets no
            // receipt.
            double fraction = AppUtils.monthCoverage(mois, annee, bail.startDate, bail.endDate);
            if (fraction <= 0) continue;
            // Vérifier si une quittance existe déjà pour ce bail, mois et année
            if (db.findQuittanceByMonth(bail.id, mois, annee) != null) continue;
            RentCall q = new RentCall();
            // bail.id is the lease key used throughout this class: receipt lookup, congé,
            // deposit record and preference keys.
            q.leaseId = bail.id;
            q.month = mois;
            q.year = annee;
            // Each amount is rounded to cents: rent 800 and charges 50 at a fraction of 0.5 give
            // 400.00 and 25.00, and the total is then rounded again from those two, giving 425.00.
            q.rent = Math.round(bail.rentAmount   * fraction * 100.0) / 100.0;
            q.charges = Math.round(bail.chargesAmount * fraction * 100.0) / 100.0;
            q.totalAmount = Math.round((q.rent + q.charges) * 100.0) / 100.0;
            // 0.9999 rather than 1 leaves room for floating-point error, so a full month doesn't
            // get a prorata note.
            if (fraction < 0.9999) {
                StringBuilder comm = new StringBuilder("Prorata :");
                // The note names a move-in or move-out day only when it falls inside this month;
                // endDate and startDate must be non-null, as isEmpty is called on them.
                if (!bail.startDate.isEmpty() && bail.startDate.compareTo(debutMois) >= 0 && bail.startDate.compareTo(finMois) <= 0)
                    comm.append(" entrée le ").append(FormatUtils.toFrenchDate(bail.startDate));
                if (!bail.endDate.isEmpty() && bail.endDate.compareTo(debutMois) >= 0 && bail.endDate.compareTo(finMois) <= 0)
                    comm.append(" sortie le ").append(FormatUtils.toFrenchDate(bail.endDate));
                q.notes = comm.toString();
            }
            q.issueDate = FormatUtils.todayIso();
            // New receipts start as "impaye", which is what the unpaid counts and
            // sendUnpaidReminders look for. The returned count covers only receipts actually
            // inserted.
            q.status = "impaye";
            db.getWritableDatabase().insert("quittances", null,
                    BailDatabase.quittanceValues(q));
            count++;
        }
        return count;
    }

    // ── Envoi automatique des relances aux impayés ─────────────────────────────

    public final int sendUnpaidReminders() {
        String today   = FormatUtils.todayIso();
        java.util.List<RentCall> unpaid = db.listUnpaidQuittances();
        int count = 0;
        for (RentCall q : unpaid) {
            Lease bail = db.findBail(q.leaseId);
            // bail.paymentDay is the due day, clamped to 1..28 so the date exists in
            // every month, February included; when no lease is found the 1st is used.
            int day = (bail != null) ? Math.max(1, Math.min(28, bail.paymentDay)) : 1;
            String due   = String.format(java.util.Locale.FRANCE, "%04d-%02d-%02d", q.year, q.month, day);
            // Days from the due date to today; the due day or earlier gives 0 or less, and that
            // receipt is skipped.
            int daysLate = FormatUtils.daysBetween(due, today);
            if (daysLate <= 0) continue;
            // The level goes up with lateness: 1 to 12 days gives 1, 13 to 30 gives 2, over 30
            // gives 3. A receipt 15 days late gets level 2.
            int niveau = daysLate > 30 ? 3 : daysLate > 12 ? 2 : 1;
            // Ne pas doublonner (même niveau pour la même quittance)
            android.database.sqlite.SQLiteDatabase rdb = db.getReadableDatabase();
            // Looks for an existing letter with the same receipt and level, so each level is
            // written once per receipt and a higher level can still follow later.
            android.database.Cursor c = rdb.query("relances", new String[]{"id"},
                    "quittance_id=? AND niveau=?", new String[]{String.valueOf(q.id), String.valueOf(niveau)}, null, null, null);
            boolean exists = c.getCount() > 0; c.close();
            if (exists) continue;
            ReminderLetter r = new ReminderLetter();
            r.rentCallId = q.id;
            r.level = niveau;
            r.sentDate = today;
            r.channel = "Email";
            r.subject = niveau == 1 ? "Rappel : loyer de " + q.getPeriodLabel()
                    : niveau == 2 ? "Relance : loyer impayé de " + q.getPeriodLabel()
                    : "Mise en demeure : loyer de " + q.getPeriodLabel();
            // Letters are stored with an empty message and the "Email" channel. The count returned
            // covers only new letters.
            r.message = "";
            db.insertRelance(r);
            count++;
        }
        return count;
    }
    /** Ajoute un titre de section dans le menu latéral. */
    public final void addDrawerSection(ViewGroup drawerList, String title) {
        // Padding is given in dp and converted with the screen density: 16 dp at density 2.0 gives
        // 32 px.
        float dp = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(11);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(getPrimaryColor());
        tv.setPadding((int)(16*dp), (int)(12*dp), (int)(16*dp), (int)(2*dp));
        drawerList.addView(tv);
    }

}
