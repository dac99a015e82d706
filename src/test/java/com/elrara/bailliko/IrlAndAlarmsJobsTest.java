/*
 * Exercises the rent index (IRL) features end to end under Robolectric: the index list and custom
 * entries, the revised rent computed from a lease's quarter indexes, the revision letter PDF,
 * calendar events, the automatic revision report, the INSEE sync run through WorkManager, the
 * INSEE CSV parser, the daily reminder alarm and the weekly backup alarm. Shared fields fix today
 * and the revision year. irlForSampleLease loads the sample data, backdates one lease and enters
 * three second-quarter indexes (133, 140, 147), which expectedRent turns into the rent the screens
 * must show. Alarms are found among those scheduled and fired by sending their PendingIntent, and
 * each notification is checked by the screen it opens.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.db.BailDatabase;
import app.irl.IrlHistoryLoader;
import app.model.Lease;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;

import com.elrara.bailliko.notification.BackupReceiver;
import com.elrara.bailliko.notification.RappelReceiver;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import calendar.DeviceCalendar;

import org.junit.Before;
import server.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** IRL revision screen, INSEE sync through WorkManager, daily reminder alarm and weekly backup. */
@RunWith(RobolectricTestRunner.class)
public class IrlAndAlarmsJobsTest {
    /**
     * Application context the helpers use for preferences, system services and new BailDatabase
     * instances.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; every date the tests set or check is derived from it.
     */
    private final LocalDate today = LocalDate.now();
    /** The sample lease's anniversary fell 45 days ago: its revision cycle is that day's year. */
    private final int cycle = today.minusDays(45).getYear();
    /**
     * index(year) and expectedRent(year) are tied to this value.
     */
    private final int year = today.getYear();

    @Before
    public void freshProcess() throws Exception {
        TestApp.freshProcess();
    }

    // ---- IRL screen ----

    @Test
    public void irlScreenListsBundledIndexesAndAddsACustomOne() throws Exception {
        TestApp.launch();
        IrlActivity irl = TestApp.open(IrlActivity.class, new Intent());
        ListView list = irl.findViewById(R.id.listIrl);
        int bundled = list.getAdapter().getCount();
        // 71 rows are listed before any custom entry, the same count the INSEE sync stores as
        // official rows in a later test.
        assertEquals(71, bundled);
        addIndex(irl, 2030, 1, "150,25");
        assertEquals(bundled + 1, list.getAdapter().getCount());
        assertEquals(1, new BailDatabase(app).listIrlCustom().size());
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.tvTitre)).getText().toString();
            // Scans every row the adapter builds; the custom row's title shows quarter and year,
            // two spaces and a marker, and its subtitle shows the value as typed.
            shown |= title.equals("T1 2030  (personnalisé)")
                    && ((TextView) row.findViewById(R.id.tvSousTitre)).getText().toString().equals("IRL : 150,25");
        }
        assertTrue(shown);
    }

    @Test
    public void customIndexWithoutValueIsRefused() throws Exception {
        TestApp.launch();
        IrlActivity irl = TestApp.open(IrlActivity.class, new Intent());
        // An empty value is refused with a toast, and nothing is stored.
        addIndex(irl, year, 2, "");
        assertEquals("Valeurs invalides", ShadowToast.getTextOfLatestToast());
        assertTrue(new BailDatabase(app).listIrlCustom().isEmpty());
    }

    @Test
    public void newRentComesFromTheLeaseQuarterIndexes() throws Exception {
        IrlActivity irl = irlForSampleLease();
        // With T2 indexes of 147 this year and 140 last year, the 950 rent becomes 950 × 147 / 140
        // = 997.50, and last year's T2 is named as the base.
        irl.findViewById(R.id.btnCalculer).performClick();
        assertTrue(text(irl, R.id.tvResultat), text(irl, R.id.tvResultat).contains("Nouveau : " + FormatUtils.formatAmount(expectedRent(year))));
        assertTrue(text(irl, R.id.tvReferences).contains("Base : T2 " + (year - 1)));
    }

    @Test
    public void revisionLetterIsAPdfAndTheRentWaitsForItsDate() throws Exception {
        IrlActivity irl = irlForSampleLease();
        Lease lease = sampleLease();
        // Preparing the letter writes a PDF with the new rent and stores its effective date under
        // the lease's "effect" key.
        File pdf = prepareLetter(irl);
        assertTrue(pdfText(pdf).contains(FormatUtils.formatAmount(expectedRent(year))));
        String effect = prefs().getString(IrlActivity.prefKey(lease.id, "effect"), "");
        // ISO dates sort as strings, so a greater string means a later date: the effect date must
        // come after today.
        assertTrue(effect, effect.compareTo(FormatUtils.todayIso()) > 0);
        // Applying before that date keeps the lease as it is.
        irl.findViewById(R.id.btnAppliquer).performClick();
        assertEquals("Révision à effet différé", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(950.0, new BailDatabase(app).findBail(lease.id).rentAmount, 0.001);
    }

    @Test
    public void revisionAppliedOnItsDateChangesRentAndReference() throws Exception {
        IrlActivity irl = irlForSampleLease();
        Lease lease = sampleLease();
        prepareLetter(irl);
        // The letter's date has come.
        prefs().edit().putString(IrlActivity.prefKey(lease.id, "effect"), FormatUtils.todayIso()).commit();
        // Applying on the date asks for confirmation, and positive() accepts it.
        irl.findViewById(R.id.btnAppliquer).performClick();
        positive();
        Lease revised = new BailDatabase(app).findBail(lease.id);
        // The lease takes the new rent, this year's index 147 as its reference and today as its
        // last revision date.
        assertEquals(expectedRent(year), revised.rentAmount, 0.001);
        assertEquals(year, revised.irlYear);
        assertEquals(index(year), revised.irlIndex, 0.001);
        assertEquals(FormatUtils.todayIso(), revised.lastRevisionDate);
    }

    @Test
    public void calendarGetsTheRevisionEvents() throws Exception {
        // Registers DeviceCalendar under the calendar authority, so the events the screen writes
        // can be queried back through CalendarContract.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        IrlActivity irl = irlForSampleLease();
        // Granted after setup, just before the button that writes the events.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        irl.findViewById(R.id.btnAgendaIrl).performClick();
        assertEquals("2 révision(s) ajoutée(s) à l'agenda", ShadowToast.getTextOfLatestToast());
        Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[] {"title"}, null, null, "_id");
        // Two events are expected; ordering by _id makes the first row the first one inserted.
        assertEquals(2, events.getCount());
        events.moveToFirst();
        assertTrue(events.getString(0).startsWith("Révision IRL (Bailliko) - "));
    }

    @Test
    public void automaticRevisionReportThenTheAlarmAppliesTheRentOnItsDate() throws Exception {
        IrlActivity irl = irlForSampleLease();
        Lease lease = sampleLease();
        irl.findViewById(R.id.btnRevisionAuto).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(report).getMessage().toString();
        // Its letter is due from J-15 before the effective date; before that, "Forcer" writes it.
        assertTrue(message, message.contains("⏳ Martin Dupont : prise d’effet le ") || message.contains("📄 Martin Dupont : courrier généré"));
        // When the neutral button is visible, it writes the letter early; either way the letter
        // flag for this cycle must be set afterwards.
        if (report.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE) {
            report.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Keys join the lease id and the revision cycle with an underscore.
        String key = lease.id + "_" + cycle;
        assertTrue(prefs().getBoolean("rev2_doc_" + key, false));
        // The letter alone leaves the rent at 950.
        assertEquals(950.0, new BailDatabase(app).findBail(lease.id).rentAmount, 0.001);
        // The effective date the letter gave has come: the daily alarm applies the rent.
        prefs().edit().putString("rev2_effect_" + key, FormatUtils.todayIso()).commit();
        fireAlarm(RappelReceiver.class);
        // expectedRent(cycle) is 997.50 when the cycle is this year; during the first 45 days of
        // January the cycle is last year, and the rent becomes 950 × 140 / 133 = 1000.00.
        assertEquals(expectedRent(cycle), new BailDatabase(app).findBail(lease.id).rentAmount, 0.001);
        // The applied rent is announced under notification 5013, which opens the leases screen.
        assertOpens(5013, BauxActivity.class);
    }

    // ---- INSEE sync ----

    @Test
    public void inseeSyncWaitsForTheNetworkThenRunsThroughWorkManager() throws Exception {
        TestApp.launch();
        // Launching enqueues the on-open unique work; with no network yet, it stays enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, syncState());
        IrlActivity irl = TestApp.open(IrlActivity.class, new Intent());
        assertTrue(text(irl, R.id.tvSyncStatus), text(irl, R.id.tvSyncStatus).startsWith("Mise à jour INSEE en attente du réseau."));
        // Announces Wi-Fi to the registered callbacks, after which the work must have succeeded.
        networkComesUp(true);
        assertEquals(WorkInfo.State.SUCCEEDED, syncState());
        // The home screen also keeps the daily sync, waiting for its next day.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("bailliko_irl_sync_periodic").get().get(0).getState());
        SharedPreferences sync = app.getSharedPreferences("bailliko_irl_sync", 0);
        // The sync keeps the newest year and quarter it received, and the status line repeats
        // them.
        assertEquals(2025, sync.getInt("last_year", 0));
        assertEquals(3, sync.getInt("last_quarter", 0));
        assertEquals(71, new BailDatabase(app).listIrlOfficial().size());
        assertTrue(text(irl, R.id.tvSyncStatus), text(irl, R.id.tvSyncStatus).startsWith("Indices INSEE à jour le "));
        assertTrue(text(irl, R.id.tvSyncStatus).contains("(dernier : T3 2025)"));
    }

    @Test
    public void failingInseeFetchRecordsAFailure() throws Exception {
        String insee = LocalServer.start();
        // Binds a free port and releases it when the block ends, so the server property points at
        // a port nothing listens on.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("bailliko.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            // The network is set before launch and no callback is told; the work still runs, and
            // its fetch fails.
            networkComesUp(false);
            TestApp.launch();
            assertEquals(WorkInfo.State.FAILED, syncState());
            // A failure leaves a timestamp and no official rows.
            assertTrue(app.getSharedPreferences("bailliko_irl_sync", 0).getLong("last_failure_ms", 0) > 0);
            assertTrue(new BailDatabase(app).listIrlOfficial().isEmpty());
            IrlActivity irl = TestApp.open(IrlActivity.class, new Intent());
            assertTrue(text(irl, R.id.tvSyncStatus), text(irl, R.id.tvSyncStatus).contains("Échec de la dernière mise à jour"));
        } finally {
            // Restores the local server's address so later tests reach it.
            System.setProperty("bailliko.server", insee);
        }
    }

    @Test
    public void inseeSeriesRules() throws Exception {
        // A header row, a lone older row, and a 2010-T1 row of 300, a quarter the generated rows
        // repeat with another value.
        StringBuilder csv = new StringBuilder("\"idBank\";\"001515333\"\n\"2001-T4\";\"99,00\"\n\"2010-T1\";\"300\"\n");
        // 49 quarterly rows from 2003-T1, each valued 100 + i with ",5": i = 5 gives
        // "2004-T2";"105,5", and the last row, i = 48, gives 2015-T1.
        for (int i = 0; i < 49; i++) csv.append('"').append(2003 + i / 4).append("-T").append(i % 4 + 1).append("\";\"").append(100 + i).append(",5\"\n");
        // Without a later row, the series is refused as incomplete.
        assertFails(csv.toString(), "Historique IRL INSEE incomplet");
        csv.append("\"2020-T4\";\"130,52\"\n");
        // With the 2020-T4 row appended, the series parses to 50 rows, newest first; each row is a
        // double array of year, quarter and value.
        ArrayList<?> rows = IrlHistoryLoader.parseIrlCsv(csv.toString());
        assertEquals(50, rows.size());
        double[] latest = (double[]) rows.get(0);
        assertEquals(2020, latest[0], 0);
        assertEquals(4, latest[1], 0);
        assertEquals(130.52, latest[2], 0.001);
        // Any other series identifier in the header is refused.
        assertFails(csv.toString().replace("001515333", "001515334"), "ne correspond pas");
    }

    // ---- Daily alarm and weekly backup ----

    @Test
    public void dailyAlarmNotifiesEachReminderOnceAndOpensItsScreen() throws Exception {
        loadSampleData();
        Lease other = null;
        // Picks a lease with the other start date; if several match, the last one in the list is
        // kept.
        for (Lease l : new BailDatabase(app).listBaux()) if (!"2024-09-01".equals(l.startDate)) other = l;
        editLease(other, null, today.plusDays(60));
        RappelsActivity rappels = TestApp.open(RappelsActivity.class, new Intent());
        rappels.findViewById(R.id.btnAjouter).performClick();
        // The reminder form's first child is its title field.
        android.widget.LinearLayout form = (android.widget.LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) form.getChildAt(0)).setText("Taxe foncière");
        positive();
        EmpruntsActivity loans = TestApp.open(EmpruntsActivity.class, new Intent());
        loans.findViewById(R.id.fab).performClick();
        AlertDialog loan = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) loan.findViewById(R.id.etNom)).setText("Prêt maison");
        ((EditText) loan.findViewById(R.id.etMontant)).setText("100000");
        ((EditText) loan.findViewById(R.id.etTaux)).setText("2");
        ((EditText) loan.findViewById(R.id.etDuree)).setText("240");
        ((EditText) loan.findViewById(R.id.etDebut)).setText(FormatUtils.toFrenchDate(today.withDayOfMonth(1).minusMonths(2).toString()));
        ((EditText) loan.findViewById(R.id.etAssurance)).setText("20");
        ((EditText) loan.findViewById(R.id.etJour)).setText("1");
        positive();

        // One alarm run posts one notification per kind of reminder, and each is checked by the
        // screen its content intent opens.
        fireAlarm(RappelReceiver.class);
        assertOpens(5001, LoyersActivity.class);
        assertOpens(5003, EmpruntsActivity.class);
        CharSequence[] loanLines = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5003)
                .extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertTrue(loanLines[0].toString(), loanLines[0].toString().startsWith("Prêt maison : "));
        assertOpens(5005, LocatairesActivity.class);
        assertOpens(5007, BailDetailActivity.class);
        assertOpens(5009, RappelsActivity.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Clears the shade and fires again: only one notification, the unpaid rents, is posted the
        // second time.
        nm.cancelAll();
        fireAlarm(RappelReceiver.class);
        assertEquals("only the unpaid rents come back the next day", 1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void dailyAlarmStaysWhileRemindersOrRevisionAreOn() throws Exception {
        TestApp.launch();
        SettingsActivity settings = TestApp.open(SettingsActivity.class, new Intent());
        ((Switch) settings.findViewById(R.id.swNotifications)).setChecked(false);
        assertTrue(alarmSet(RappelReceiver.class));
        ((Switch) settings.findViewById(R.id.swRevision)).setChecked(false);
        // With both switches off the alarm is gone, and turning revision back on sets it again.
        assertFalse(alarmSet(RappelReceiver.class));
        ((Switch) settings.findViewById(R.id.swRevision)).setChecked(true);
        assertTrue(alarmSet(RappelReceiver.class));
    }

    @Test
    public void weeklyBackupWritesTheFileAndNotifies() throws Exception {
        TestApp.launch();
        SettingsActivity settings = TestApp.open(SettingsActivity.class, new Intent());
        ((Switch) settings.findViewById(R.id.swBackup)).setChecked(true);
        fireAlarm(BackupReceiver.class);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5011);
        assertNotNull(n);
        // The notification text is the backup file's name, which is looked up in the export
        // directory.
        String name = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(name, name.startsWith("Bailliko_auto_"));
        File file = new File(PdfGenerator.getExportDir(app), name);
        assertTrue(file.getPath(), file.length() > 0);
        assertOpens(5011, SettingsActivity.class);
    }

    // ---- helpers ----

    private double index(int y) {
        // T2 indexes of the sample: 147 for this year, 140 for last year, 133 for any other year.
        return y == year ? 147.0 : y == year - 1 ? 140.0 : 133.0;
    }

    private double expectedRent(int y) {
        // Rounds to cents: 950 × 147 / 140 = 997.5, which gives 99750 once multiplied by 100;
        // rounding and dividing back gives 997.5.
        return Math.round(950.0 * index(y) / index(y - 1) * 100.0) / 100.0;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("bailliko_prefs", 0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void positive() {
        // Handles alert dialogs only: clicks the latest one's positive button, then idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Settings' "Charger un exemple": 2 properties, 2 tenants (Dupont, Leroy), 2 leases and their rents. */
    private void loadSampleData() throws Exception {
        TestApp.launch();
        SettingsActivity settings = TestApp.open(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.btnExemple).performClick();
        // Confirms the loading prompt.
        positive();
    }

    private Lease sampleLease() {
        // The first lease indexed on the second quarter is taken as the sample lease; the method
        // fails if there is none.
        for (Lease l : new BailDatabase(app).listBaux()) if (l.irlQuarter == 2) return l;
        throw new AssertionError("no sample lease");
    }

    /** Edits a lease in its form: start date, or end date. */
    private void editLease(Lease lease, LocalDate start, LocalDate end) {
        // Opens the form through the "bail_id" extra; a null date leaves its field as loaded.
        BailEditActivity edit = TestApp.open(BailEditActivity.class, new Intent().putExtra("bail_id", lease.id));
        if (start != null) edit.startDateField.setText(FormatUtils.toFrenchDate(start.toString()));
        if (end != null) edit.endDateField.setText(FormatUtils.toFrenchDate(end.toString()));
        edit.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The sample's first lease (T2, 950 €) began a year and 45 days ago; T2 indexes entered for three years. */
    private IrlActivity irlForSampleLease() throws Exception {
        loadSampleData();
        Lease lease = sampleLease();
        // Sets the start one year and 45 days back, so the lease's anniversary falls 45 days ago,
        // as the cycle field assumes.
        editLease(lease, today.minusDays(45).minusYears(1), null);
        IrlActivity irl = TestApp.open(IrlActivity.class, new Intent().putExtra("bail_id", lease.id));
        // Enters T2 indexes for the last three years, formatted as the screen formats amounts.
        for (int y = year - 2; y <= year; y++) addIndex(irl, y, 2, FormatUtils.formatAmount(index(y)));
        return irl;
    }

    private static void addIndex(IrlActivity irl, int y, int quarter, String value) {
        irl.findViewById(R.id.btnAjouterIrl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etAnnee)).setText(String.valueOf(y));
        ((Spinner) dialog.findViewById(R.id.spTrim)).setSelection(quarter - 1);
        ((EditText) dialog.findViewById(R.id.etValeur)).setText(value);
        positive();
    }

    /** "Préparer le courrier", confirmed: the PDF the screen opens. */
    private File prepareLetter(IrlActivity irl) {
        irl.findViewById(R.id.btnPreparerCourrier).performClick();
        positive();
        // The letter is opened through a chooser whose EXTRA_INTENT holds the file's URI.
        Intent chooser = shadowOf(irl).getNextStartedActivity();
        assertNotNull("no PDF opened: " + ShadowToast.getTextOfLatestToast(), chooser);
        String name = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getLastPathSegment();
        // Searches every file under the app's data directory, then under external files, for the
        // URI's file name.
        for (File f : listFiles(irl.getFilesDir().getParentFile(), new ArrayList<>())) if (f.getName().equals(name)) return f;
        for (File f : listFiles(irl.getExternalFilesDir(null), new ArrayList<>())) if (f.getName().equals(name)) return f;
        throw new AssertionError("PDF not found: " + name);
    }

    private static List<File> listFiles(File dir, List<File> out) {
        // A null directory, or one that cannot be listed, adds nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) for (File f : files) if (f.isDirectory()) listFiles(f, out); else out.add(f);
        return out;
    }

    private static String pdfText(File pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /** Wi-Fi is up; {@code tell}: the callbacks the app and WorkManager registered hear of it. */
    private void networkComesUp(boolean tell) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Internet and validated capabilities, attached to the active network.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // When tell is false, only the state changes and no callback hears of it.
        if (!tell) return;
        // The list is copied first, so callbacks that register or unregister while handling the
        // event do not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, caps);
        }
        ShadowLooper.idleMainLooper();
    }

    private WorkInfo.State syncState() throws Exception {
        ShadowLooper.idleMainLooper();
        // Exactly one work entry must exist under the on-open name.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("bailliko_irl_sync_on_open").get();
        assertEquals(1, infos.size());
        return infos.get(0).getState();
    }

    private android.app.PendingIntent alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches an alarm by the receiver class its PendingIntent targets; returns the first
            // match, or null.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm.operation;
        }
        return null;
    }

    private boolean alarmSet(Class<?> receiver) {
        return alarm(receiver) != null;
    }

    /** Fires the alarm the app set for this receiver, as AlarmManager does. */
    private void fireAlarm(Class<?> receiver) throws Exception {
        assertNotNull("no alarm for " + receiver.getSimpleName(), alarm(receiver));
        // send() delivers the broadcast, and idling lets the receiver run.
        alarm(receiver).send();
        ShadowLooper.idleMainLooper();
    }

    private void assertOpens(int id, Class<?> screen) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertNotNull("notification " + id, n);
        // Compares the notification's tap target with the expected screen.
        assertEquals(screen.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void assertFails(String csv, String message) {
        try {
            IrlHistoryLoader.parseIrlCsv(csv);
            // Reached only when parsing succeeds; an AssertionError is not an IOException, so the
            // catch below lets it through.
            throw new AssertionError("accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
