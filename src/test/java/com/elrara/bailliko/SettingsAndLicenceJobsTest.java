/*
 * Robolectric tests that drive the settings screen through its real views, dialogs and bottom
 * sheets, then check what each action left behind: shared preferences, database rows, scheduled
 * alarms, files in the export directory, toasts and started intents. Each test starts from
 * TestApp.freshProcess and ends by joining unnamed background threads and running what they
 * posted. The helpers below click, confirm, type into the latest dialog or pick a sheet entry, and
 * each idles the main looper afterwards so posted work has run before the next assertion. State
 * shared across tests includes the preferences file, the export directory and AppCompat's
 * process-wide night mode, which the switches test puts back.
 */
package com.elrara.bailliko;

import static com.elrara.bailliko.TestApp.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.db.BailDatabase;
import app.listeners.ThemeUtils;
import app.util2.AppSettings;
import app.util2.SignatureStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings: landlord, signature, switches, home style and colour, backups, PIN, sample data, RGPD, erase, about (licence and subscription: LicenceJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLicenceJobsTest {

    /**
     * Runs before every test. Several tests below need a clean start: latestBackup asserts exactly
     * one backup file, and the sample-data test expects exactly two properties and two tenants.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestApp.freshProcess();
    }

    /** The screens' background checks end within their test. */
    @After
    public void finishBackgroundChecks() throws Exception {
        // Without this, a thread started by one test could post work that runs while the next test
        // idles its looper, and that test would then see the wrong toasts or rows.
        awaitTasks();
    }

    // ─── Settings ────────────────────────────────────────────────────────────

    @Test
    public void landlordDetailsAreSavedAndShown() throws Exception {
        // Each field is typed the way a user would, so the save button reads the values back out
        // of the views.
        SettingsActivity s = settings();
        ((EditText) s.findViewById(R.id.etBailleurNom)).setText("Anne Martin");
        ((EditText) s.findViewById(R.id.etBailleurAdresse)).setText("3 quai Est, 29200 Brest");
        ((EditText) s.findViewById(R.id.etBailleurEmail)).setText("anne@exemple.fr");
        ((EditText) s.findViewById(R.id.etBailleurTel)).setText("0600000000");
        ((EditText) s.findViewById(R.id.etBailleurSiret)).setText("12345678900011");
        click(s.findViewById(R.id.btnSave));
        // The toast is the only immediate sign that the save handler ran to its end.
        assertEquals("Coordonnées enregistrées", ShadowToast.getTextOfLatestToast());
        // A second settings screen is opened so the fields are filled from storage, not from the
        // views that were just typed into.
        SettingsActivity again = settings();
        assertEquals("Anne Martin", text(again, R.id.etBailleurNom));
        assertEquals("12345678900011", text(again, R.id.etBailleurSiret));
        // The email is also read through AppSettings, which shows that the save writes to the
        // shared settings the rest of the app uses.
        assertEquals("anne@exemple.fr", AppSettings.getBusinessEmail(again));
    }

    /**
     * Native graphics mode gives the signature view real rendering, so the drawn stroke can become
     * a non-empty image file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landlordSignatureIsSignedAndCleared() throws Exception {
        MainActivity main = TestApp.launch();
        SettingsActivity s = (SettingsActivity) drawer(main, "Paramètres");
        // The button has to open the signature pad, and it passes that pad the path where the
        // landlord signature must be saved.
        Activity pad = TestApp.click(s, s.findViewById(R.id.btnSigner));
        assertEquals(SignatureActivity.class, pad.getClass());
        File file = SignatureStorage.getLandlordSignatureFile(s);
        // The pad gets its target file through the "fichier" extra and takes no other route, so a
        // wrong path here would write the signature somewhere settings never reads.
        assertEquals(file.getAbsolutePath(), pad.getIntent().getStringExtra("fichier"));
        View sig = pad.findViewById(R.id.sigView);
        // One stroke: down at (20,20), a move to (200,120) ten milliseconds later, then up at the
        // same point, all sharing the same down time t.
        long t = SystemClock.uptimeMillis();
        sig.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        sig.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
        sig.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 120, 0));
        click(pad.findViewById(R.id.btnSauver));
        // A non-empty file proves the stroke was turned into an image and written out.
        assertTrue(file.length() > 0);
        // Settings is reopened so its image view reloads from the saved file.
        s = (SettingsActivity) drawer(main, "Paramètres");
        assertNotNull(((ImageView) s.findViewById(R.id.ivSignature)).getDrawable());

        // Clearing asks for confirmation first. After confirming, the file is deleted and the same
        // screen's image is emptied without being reopened.
        click(s.findViewById(R.id.btnEffacerSignature));
        confirm();
        assertFalse(file.exists());
        assertNull(((ImageView) s.findViewById(R.id.ivSignature)).getDrawable());
    }

    /**
     * Each switch is clicked from its starting state and the effect is checked in both preferences
     * and alarms.
     */
    @Test
    public void switchesAreStoredAndActedOn() throws Exception {
        SettingsActivity s = settings();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.getSystemService(Context.ALARM_SERVICE));
        // The daily reminder alarm is looked up by its receiver's class-name suffix, before any
        // switch is touched.
        assertNotNull("the daily reminder is armed at start", alarm(alarms, "RappelReceiver"));
        click(s.findViewById(R.id.swNotifications));
        // With notifications off, the reminder alarm stays because automatic revision still needs
        // it. It is only cancelled once both switches are off.
        assertNotNull("kept for the automatic revision", alarm(alarms, "RappelReceiver"));
        click(s.findViewById(R.id.swRevision));
        assertNull(alarm(alarms, "RappelReceiver"));
        // Both reads default to true, so a key that was never written also fails this check, and
        // not only one that was written as true.
        assertFalse(prefs().getBoolean("notif", true) || prefs().getBoolean("rev_auto", true));

        // Earlier tests' screens are forgotten before the night-mode change, so it recreates only
        // this test's screens.
        forgetEarlierScreens();
        click(s.findViewById(R.id.swTheme));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(prefs().getBoolean("theme_sombre", false));
        click(s.findViewById(R.id.swRappro));
        assertFalse(prefs().getBoolean("rappro_auto", true));

        click(s.findViewById(R.id.swBackup));
        ShadowAlarmManager.ScheduledAlarm weekly = alarm(alarms, "BackupReceiver");
        // The weekly interval works out as 7 × 24 × 3600 × 1000 = 604,800,000 milliseconds.
        assertEquals(7L * 24 * 3600 * 1000, weekly.interval);
        // The alarm's pending intent is sent directly instead of advancing the clock, and the
        // looper is then idled so the receiver's work finishes.
        weekly.operation.send();
        ShadowLooper.idleMainLooper();
        // Exactly one automatic backup must exist afterwards, found by its file-name prefix.
        File[] autos = exportDir().listFiles((d, n) -> n.startsWith("Bailliko_auto_"));
        assertEquals(1, autos.length);
        click(s.findViewById(R.id.swBackup));
        assertNull(alarm(alarms, "BackupReceiver"));
        // Forgetting the screens again keeps the reset to light mode from recreating them, and the
        // reset means later tests start in light mode.
        forgetEarlierScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * The spinner's positions are classic at 0 and premium at 2. The default selection is the
     * side-menu style.
     */
    @Test
    public void homeStyleChangesTheHomeScreen() throws Exception {
        SettingsActivity s = settings();
        Spinner style = s.findViewById(R.id.spAccueil);
        assertEquals("Menu latéral", style.getSelectedItem());
        style.setSelection(0);
        // setSelection only posts the selection callback, so the looper must be idled before the
        // preference is written.
        ShadowLooper.idleMainLooper();
        assertEquals("classique", prefs().getString("mode_accueil", ""));
        // The classic home is recognised by its properties button, found on a freshly launched
        // main screen.
        assertNotNull(TestApp.launch().findViewById(R.id.btnBiens));

        style.setSelection(2);
        ShadowLooper.idleMainLooper();
        MainActivity main = TestApp.launch();
        // In premium mode, the main screen at once starts the premium home as its next activity.
        assertEquals(AccueilPremiumActivity.class, TestApp.next(main).getClass());
    }

    @Test
    public void colourIsAppliedThenSetBackToDefault() throws Exception {
        // The status-bar colour before any hue is chosen, kept so the reset can be compared with
        // it.
        int defaultBar = TestApp.launch().getWindow().getStatusBarColor();
        SettingsActivity s = settings();
        click(s.findViewById(R.id.btnAccent));
        AlertDialog colour = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar hue = find(colour.getWindow().getDecorView(), SeekBar.class);
        // The hue bar is the first SeekBar found in the colour dialog's view tree.
        hue.setProgress(200);
        colour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(200, prefs().getInt("teinte", -1));
        // The status bar uses the hue's colour darkened by the factor 0.8, as seen on a freshly
        // launched main screen.
        assertEquals(ThemeUtils.scaleColor(SettingsActivity.hueToColor(200), 0.8f),
                TestApp.launch().getWindow().getStatusBarColor());

        click(s.findViewById(R.id.btnAccent));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // Reading with a default of 0 and getting -1 shows that the reset stores -1, not that it
        // removes the key.
        assertEquals(-1, prefs().getInt("teinte", 0));
        assertEquals(defaultBar, TestApp.launch().getWindow().getStatusBarColor());
    }

    @Test
    public void plainBackupIsExportedSharedAndImportedBack() throws Exception {
        SettingsActivity s = settingsWithData();
        // The whole database is exported to JSON text before the backup, and the text after the
        // restore must match it exactly.
        String before = new BailDatabase(s).exportJson().toString();
        click(s.findViewById(R.id.btnExport));
        sheetItem("Standard (lisible)");
        Intent chooser = shadowOf(s).getNextStartedActivity();
        // The share chooser wraps the real send intent in its EXTRA_INTENT extra, and that send
        // intent must carry a file stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        File backup = latestBackup();
        JSONObject json = new JSONObject(read(backup));
        // The plain backup holds the preferences too, including the landlord name that the sample
        // data set.
        assertEquals("Jean Bailleur", json.getJSONObject("prefs").getString("b_nom"));
        assertEquals(2, json.getJSONArray("biens").length());

        eraseEverything(s);
        // The landlord name is overwritten after the erase, so getting the old name back proves
        // preferences are restored from the file.
        AppSettings.saveBusinessInfo(s, "Autre", "", "", "", "");
        importFile(s, backup);
        assertEquals("Sauvegarde restaurée", ShadowToast.getTextOfLatestToast());
        assertEquals(before, new BailDatabase(s).exportJson().toString());
        assertEquals("Jean Bailleur", AppSettings.getBusinessName(s));
    }

    @Test
    public void encryptedBackupComesBackOnlyWithItsPassword() throws Exception {
        SettingsActivity s = settingsWithData();
        String before = new BailDatabase(s).exportJson().toString();
        exportEncrypted(s, "secret12", "secret12");
        File backup = latestBackup();
        String text = read(backup);
        // The encrypted file is still JSON, with a "chiffre" flag set to true. A sample property's
        // name must not appear anywhere in its text.
        assertTrue(new JSONObject(text).getBoolean("chiffre"));
        assertFalse(text.contains("Maison du Centre"));

        eraseEverything(s);
        importFile(s, backup);
        typeInDialog("mauvais1", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mot de passe incorrect ou fichier corrompu", ShadowToast.getTextOfLatestToast());
        // A wrong password restores nothing. The properties table stays empty after the erase.
        assertEquals(0, count(s, "biens"));
        importFile(s, backup);
        typeInDialog("secret12", AlertDialog.BUTTON_POSITIVE);
        assertEquals(before, new BailDatabase(s).exportJson().toString());
    }

    @Test
    public void shortOrMismatchedBackupPasswordWritesNothing() throws Exception {
        SettingsActivity s = settings();
        exportEncrypted(s, "abc", "abc");
        // A three-character password is refused, because the minimum is six.
        assertEquals("6 caractères minimum", ShadowToast.getTextOfLatestToast());
        exportEncrypted(s, "secret12", "secret13");
        assertEquals("Les mots de passe diffèrent", ShadowToast.getTextOfLatestToast());
        // listFiles returns null when the export directory was never created, so null or empty
        // both mean nothing was written.
        File[] files = exportDir().listFiles();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void cloudSaveAndRestoreGoThroughTheDocumentPicker() throws Exception {
        SettingsActivity s = settingsWithData();
        String before = new BailDatabase(s).exportJson().toString();
        click(s.findViewById(R.id.btnCloud));
        sheetItem("Enregistrer vers le cloud");
        Intent create = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The document picker is answered with a file URI in the cache directory, named after the
        // title the app suggested.
        File cloud = new File(s.getCacheDir(), "drive/" + create.getStringExtra(Intent.EXTRA_TITLE));
        cloud.getParentFile().mkdirs();
        shadowOf(s).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cloud)));
        assertEquals("Sauvegarde enregistrée dans le cloud", ShadowToast.getTextOfLatestToast());
        // The cloud copy must match the local backup byte for byte, so saving to the cloud also
        // leaves exactly one local backup.
        assertEquals(read(latestBackup()), read(cloud));

        eraseEverything(s);
        click(s.findViewById(R.id.btnCloud));
        sheetItem("Restaurer depuis le cloud");
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The restore takes its content through the URI returned from the picker, and it must
        // rebuild the database exactly as it was before.
        shadowOf(s).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cloud)));
        assertEquals(before, new BailDatabase(s).exportJson().toString());
    }

    @Test
    public void pinIsSetChangedAndDisabled() throws Exception {
        SettingsActivity s = settings();
        pin(s, "1234", AlertDialog.BUTTON_POSITIVE);
        // Only a hash of the code is stored, computed by the same AppSettings.hashPin the app
        // uses.
        assertEquals(AppSettings.hashPin("1234"), prefs().getString("pin_hash", ""));
        // The neutral button changes the code. A wrong current code is refused with a toast and
        // its dialog stays open, so it is dismissed next.
        pin(s, "9999", AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Code incorrect", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // The right current code clears the stored hash and then opens a dialog asking for the new
        // code.
        pin(s, "1234", AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", prefs().getString("pin_hash", ""));
        typeInDialog("5678", AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppSettings.checkPin(s, "5678"));
        // Positive with the current code, once a PIN is set, turns it off and removes the key
        // entirely instead of leaving it empty.
        pin(s, "5678", AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().contains("pin_hash"));
        assertEquals("Code PIN désactivé", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenAsksForThePinEvenInPremiumMode() throws Exception {
        SettingsActivity s = settings();
        pin(s, "2468", AlertDialog.BUTTON_POSITIVE);
        ((Spinner) s.findViewById(R.id.spAccueil)).setSelection(2);
        ShadowLooper.idleMainLooper();
        MainActivity main = TestApp.launch();
        // While the lock dialog is up, no activity is started, not even the premium home.
        assertNull("premium waits for the code", shadowOf(main).getNextStartedActivity());
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        typeInDialog("1111", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Code incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the lock dialog showing.
        assertTrue(lock.isShowing());
        typeInDialog("2468", AlertDialog.BUTTON_POSITIVE);
        assertFalse(lock.isShowing());
        assertEquals(AccueilPremiumActivity.class, TestApp.next(main).getClass());
    }

    @Test
    public void sampleDataAddsPropertiesTenantsLeasesAndReceipts() throws Exception {
        SettingsActivity s = settingsWithData();
        assertEquals(2, count(s, "biens"));
        assertEquals(2, count(s, "locataires"));
        assertEquals(2, new BailDatabase(s).listActiveBaux().size());
        // Receipts are only checked for a lower bound of two, since the sample data may add more
        // than one per lease.
        assertTrue(count(s, "quittances") >= 2);
        assertEquals("Données d'exemple ajoutées", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The test adds a tenant through the form and archives it before the sample data is added, so
     * exactly one archived record and active sample tenants exist at the same time.
     */
    @Test
    public void rgpdPurgeAnonymisesArchivedTenantsOnly() throws Exception {
        MainActivity main = TestApp.launch();
        LocatairesActivity loc = (LocatairesActivity) drawer(main, "Locataires");
        click(loc.findViewById(R.id.fab));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etNom)).setText("Ancien");
        ((EditText) form.findViewById(R.id.etEmail)).setText("ancien@exemple.fr");
        confirm();
        ListView list = loc.findViewById(R.id.list);
        // Clicking the first row opens the tenant's action sheet, and the looper is idled so it is
        // showing before "Archiver" is picked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        sheetItem("Archiver");
        SettingsActivity s = (SettingsActivity) drawer(main, "Paramètres");
        click(s.findViewById(R.id.btnExemple));
        confirm();

        click(s.findViewById(R.id.btnRgpd));
        AlertDialog purge = (AlertDialog) ShadowDialog.getLatestDialog();
        // The purge confirmation lists the archived tenant's name and leaves out the active sample
        // tenant.
        assertTrue(shadowOf(purge).getMessage().toString().contains("Ancien"));
        assertFalse(shadowOf(purge).getMessage().toString().contains("Dupont"));
        confirm();
        assertEquals("1 fiche(s) purgée(s)", ShadowToast.getTextOfLatestToast());
        BailDatabase db = new BailDatabase(s);
        // Anonymising rewrites the name to a fixed placeholder and empties the email, and it keeps
        // the row itself.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "locataires", "nom='Anonymisé' AND email=''"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "locataires", "nom='Dupont'"));
    }

    @Test
    public void eraseEverythingEmptiesEveryTable() throws Exception {
        SettingsActivity s = settingsWithData();
        // Every table checked here must have rows first. The reminder added in settingsWithData is
        // what fills "rappels".
        for (String table : new String[]{"biens", "locataires", "baux", "quittances", "rappels"}) assertTrue(table, count(s, table) > 0);
        eraseEverything(s);
        assertEquals("Données effacées", ShadowToast.getTextOfLatestToast());
        JSONObject all = new BailDatabase(s).exportJson();
        // Every array in the export must be empty after the erase. Keys whose values are not
        // arrays are skipped.
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            String table = it.next();
            if (all.opt(table) instanceof org.json.JSONArray) assertEquals(table, 0, all.getJSONArray(table).length());
        }
    }

    @Test
    public void aboutNamesTheVersionAndWhereFilesGo() throws Exception {
        String about = text(settings(), R.id.tvAbout);
        // "(?s)" lets ".*" span line breaks, and "[^?]" requires the version text not to start
        // with a question mark.
        assertTrue(about, about.matches("(?s)Bailliko [^?].* - Gestion locative.*Documents/Bailliko.*"));
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    static SharedPreferences prefs() {
        // The same preferences file the app writes to, read through the Robolectric application.
        return RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE);
    }

    private static SettingsActivity settings() throws Exception {
        // Reaches settings the way a user does, by launching the main screen and picking the
        // drawer entry.
        return (SettingsActivity) drawer(TestApp.launch(), "Paramètres");
    }

    /** Sample data, a reminder and the landlord's name, all entered through the app's screens. */
    private static SettingsActivity settingsWithData() throws Exception {
        MainActivity main = TestApp.launch();
        RappelsActivity rappels = (RappelsActivity) drawer(main, "Rappels");
        click(rappels.findViewById(R.id.btnAjouter));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Taxe foncière");
        confirm();
        SettingsActivity s = (SettingsActivity) drawer(main, "Paramètres");
        click(s.findViewById(R.id.btnExemple));
        confirm();
        return s;
    }

    /**
     * Idling after the click runs whatever the click handler posted, so callers can assert at
     * once.
     */
    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of whichever dialog was shown last, so it must be called while
     * the intended dialog is the latest one.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the latest dialog's first field and presses the given button. */
    static void typeInDialog(String value, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(value);
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pin(SettingsActivity s, String code, int button) {
        click(s.findViewById(R.id.btnPin));
        typeInDialog(code, button);
    }

    /**
     * The two password fields are taken as children 0 and 1 of the first EditText's parent. This
     * relies on both fields sharing one parent, in that order.
     */
    private static void exportEncrypted(SettingsActivity s, String password, String again) {
        click(s.findViewById(R.id.btnExport));
        sheetItem("Chiffrée");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) find(d.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(0)).setText(password);
        ((EditText) fields.getChildAt(1)).setText(again);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void eraseEverything(SettingsActivity s) {
        click(s.findViewById(R.id.btnReset));
        confirm();
    }

    /** Answers the import button's document picker with the given file. */
    private static void importFile(SettingsActivity s, File file) {
        // The import button must open a document picker, and the test answers it with the file's
        // URI as a successful result.
        click(s.findViewById(R.id.btnImport));
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the bottom-sheet entry whose text contains the given words. */
    private static void sheetItem(String words) {
        View item = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
        assertNotNull(words, item);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, parent before children. It returns the first TextView whose text contains the
     * words, or null when none does.
     */
    private static View findText(View v, String words) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, returning the first view of the given class. The root itself
     * counts.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first scheduled alarm whose pending intent targets a component whose class name
     * ends with the given receiver name. Intents with no component are skipped, and null means no
     * match.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(receiver)) return a;
        }
        return null;
    }

    private static File exportDir() {
        // The export directory comes from the same PdfGenerator method the app uses, so the tests
        // look where the app writes.
        return app.util2.PdfGenerator.getExportDir(RuntimeEnvironment.getApplication());
    }

    private static File latestBackup() {
        // Exactly one manual backup must exist. Two files would mean a test wrote an extra export.
        File[] files = exportDir().listFiles((d, n) -> n.startsWith("Bailliko_sauvegarde"));
        assertEquals(1, files.length);
        return files[0];
    }

    private static String read(File f) throws Exception {
        // The file is decoded as UTF-8, the charset the JSON comparisons expect.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static long count(Context c, String table) {
        // A new database helper is opened on each call, so the count reflects what has been
        // committed at that moment.
        return DatabaseUtils.queryNumEntries(new BailDatabase(c).getReadableDatabase(), table);
    }

    /**
     * A night-mode change recreates every screen AppCompat still tracks, screens of earlier tests
     * included, which Robolectric never destroys: they are forgotten first.
     */
    private static void forgetEarlierScreens() throws Exception {
        // The field is private to AppCompat. If the library renames it, getDeclaredField throws
        // NoSuchFieldException and the test fails.
        java.lang.reflect.Field tracked = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        tracked.setAccessible(true);
        ((java.util.Collection<?>) tracked.get(null)).clear();
    }

    /** Waits for the background checks (licence, trial, order site, update) and runs what they post. */
    static void awaitTasks() throws Exception {
        // Unnamed threads get default names that start with "Thread-". Each one is joined for at
        // most 10,000 ms, then the looper runs whatever those threads posted.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-")) t.join(10000);
        }
        ShadowLooper.idleMainLooper();
    }
}
