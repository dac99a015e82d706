/*
 * Drives the app through Robolectric to check its licence rules: a trial that counts days from a
 * stored install date, screens and actions that send the user to the subscription screen once the
 * trial ends, a licence server that refuses, ordering and transfer by e-mail, offline code entry,
 * and a once-a-day update check. Each test changes the shared preferences returned by prefs() to
 * set the install date, then relaunches or clicks so the gate reads that date again. The helpers
 * build dates in the format the app stores, register a mail app so mailto intents resolve, and
 * unwrap chooser intents to reach the e-mail inside.
 */
package com.elrara.bailliko;

import static com.elrara.bailliko.SettingsAndLicenceJobsTest.awaitTasks;
import static com.elrara.bailliko.SettingsAndLicenceJobsTest.click;
import static com.elrara.bailliko.TestApp.drawer;
import static com.elrara.bailliko.SettingsAndLicenceJobsTest.prefs;
import static com.elrara.bailliko.SettingsAndLicenceJobsTest.text;
import static com.elrara.bailliko.SettingsAndLicenceJobsTest.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util2.LicenseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** Licence and subscription: the 15-day trial, the gates, the refusing licence server, ordering, the offline code, the update check. */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobsTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // A throwaway instance of the other test class is created only to run its setup method, so
        // both classes start from the same file-provider state.
        new SettingsAndLicenceJobsTest().forgetFileProviderRoots();
    }

    @After
    public void finishBackgroundChecks() throws Exception {
        // Waits for queued tasks after every test so that work started by one test finishes before
        // the next test resets the environment.
        awaitTasks();
    }

    @Test
    public void trialRunsFifteenDaysFromTheFirstLaunch() throws Exception {
        MainActivity main = TestApp.launch();
        // The first launch stores today's date as the install date, and the drawer counts the 15
        // days from it.
        assertEquals(daysFromToday(0), prefs().getString("install_date", ""));
        assertEquals("Essai gratuit : encore 15 j", text(main, R.id.tvFormuleDrawer));
        SettingsActivity s = (SettingsActivity) drawer(main, "Paramètres");
        AbonnementActivity abo = (AbonnementActivity) TestApp.click(s, s.findViewById(R.id.btnAbo));
        assertEquals("🆓 Essai gratuit : encore 15 jour(s)", text(abo, R.id.tvStatut));
        assertEquals(View.VISIBLE, abo.findViewById(R.id.btnContinuer).getVisibility());
        assertEquals(MainActivity.class, TestApp.click(abo, abo.findViewById(R.id.btnContinuer)).getClass());

        // Moving the install date back 14 days leaves one day of trial, so a fresh launch must
        // start no other activity.
        prefs().edit().putString("install_date", daysFromToday(-14)).commit();
        assertNull(shadowOf(TestApp.launch()).getNextStartedActivity());
    }

    @Test
    public void afterTheTrialTheAppGoesToTheSubscriptionScreen() throws Exception {
        // Fifteen days back is the first day the trial counts as over, so launch finishes
        // MainActivity and opens the subscription screen in its place.
        prefs().edit().putString("install_date", daysFromToday(-15)).commit();
        MainActivity main = TestApp.launch();
        assertTrue(main.isFinishing());
        AbonnementActivity abo = (AbonnementActivity) TestApp.next(main);
        assertEquals("⛔ Essai terminé — abonnement requis", text(abo, R.id.tvStatut));
        assertEquals(View.GONE, abo.findViewById(R.id.btnContinuer).getVisibility());
        // With the trial over, the continue button is hidden, so going back from this screen
        // finishes it instead of returning to the app.
        abo.onBackPressed();
        assertTrue("back closes the app", abo.isFinishing());
    }

    @Test
    public void premiumHomeDoesNotPassTheLicenceGate() throws Exception {
        // Even with the home mode set to premium, an expired trial still leads to the subscription
        // screen.
        prefs().edit().putString("install_date", daysFromToday(-20)).putString("mode_accueil", "premium").commit();
        assertEquals(AbonnementActivity.class, TestApp.next(TestApp.launch()).getClass());
    }

    @Test
    public void biensAndFiscaliteGatesLetThroughDuringTheTrialOnly() throws Exception {
        MainActivity main = TestApp.launch();
        BiensActivity biens = (BiensActivity) drawer(main, "Biens");
        click(biens.findViewById(R.id.fab));
        assertNull(shadowOf(biens).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        FiscaliteActivity fisc = (FiscaliteActivity) drawer(main, "Fiscalité");
        click(fisc.findViewById(R.id.btnPatrimoine));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fisc).getNextStartedActivity().getAction());

        // Expiring the trial while both screens stay open shows that the gate reads the install
        // date on each click rather than once at start-up.
        prefs().edit().putString("install_date", daysFromToday(-15)).commit();
        assertEquals(AbonnementActivity.class, TestApp.click(biens, biens.findViewById(R.id.fab)).getClass());
        assertEquals(AbonnementActivity.class, TestApp.click(fisc, fisc.findViewById(R.id.btnPatrimoine)).getClass());
        // The export button shows this toast as well as opening the subscription screen.
        assertEquals("Export réservé à la formule Pro", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceServerRefusesAndTheAppStaysOnTheTrial() throws Exception {
        AbonnementActivity abo = (AbonnementActivity) drawer(TestApp.launch(), "Abonnement");
        // Waits for the licence server call to fail; the screen must then still show the trial,
        // with nothing from the server saved.
        awaitTasks();
        assertEquals("🆓 Essai gratuit : encore 15 jour(s)", text(abo, R.id.tvStatut));
        assertEquals("NONE", LicenseUtil.plan(abo));
        assertFalse(prefs().contains("srv_trial_end"));
        assertFalse(prefs().contains("srv_formule"));
    }

    @Test
    public void orderGoesByEmailWhenTheSiteRefusesAndTransferByEmail() throws Exception {
        AbonnementActivity abo = (AbonnementActivity) drawer(TestApp.launch(), "Abonnement");
        // Without a registered handler for mailto, the screen would have no mail app to open, and
        // mail() would find no intent.
        installMailApp();
        String id = text(abo, R.id.tvDevice);
        click(abo.findViewById(R.id.tvDescSolo));
        // Tapping the plan description copies the device identifier shown on screen, so the user
        // can paste it into an order.
        assertEquals(id, ((ClipboardManager) abo.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        awaitTasks();
        Intent mail = mail(abo);
        assertEquals("contact@exemplo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Commande licence Bailliko SOLO " + Calendar.getInstance().get(Calendar.YEAR), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("(59 €)") && mail.getStringExtra(Intent.EXTRA_TEXT).contains(id));

        // mail() consumed the order intent, so the next call returns only the intent started by
        // the transfer button.
        click(abo.findViewById(R.id.btnTransfert));
        Intent transfer = mail(abo);
        assertEquals("support@vendor.example", transfer.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(transfer.getStringExtra(Intent.EXTRA_TEXT).contains(id));
    }

    @Test
    public void wrongLicenceCodeIsRefused() throws Exception {
        AbonnementActivity abo = (AbonnementActivity) drawer(TestApp.launch(), "Abonnement");
        click(abo.findViewById(R.id.btnCode));
        // A code in the right shape that does not validate is refused with a toast and nothing
        // saved, so the plan stays NONE.
        typeInDialog("ABCDE-FGHJK", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Code invalide", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("lic_direct"));
        assertEquals("NONE", LicenseUtil.plan(abo));
    }

    @Test
    public void updateCheckRunsAtMostOnceADayAndFailsQuietly() throws Exception {
        long start = System.currentTimeMillis();
        MainActivity main = TestApp.launch();
        // The launch records when it checked for updates; a value no earlier than the test's start
        // proves the check ran on this launch.
        long checked = prefs().getLong("maj_check", 0L);
        assertTrue(checked >= start);
        awaitTasks();
        assertNull("no newer version offered", ShadowDialog.getLatestDialog());
        TestApp.launch();
        // A second launch on the same day leaves the timestamp unchanged, so the check did not run
        // again.
        assertEquals(checked, prefs().getLong("maj_check", 0L));
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /** The date the given number of days from today, as the app writes dates. */
    private static String daysFromToday(int days) {
        // Calendar.add rolls months and years over, so -15 across a month start still gives a real
        // date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH counts from zero, hence the +1; Locale.ROOT keeps ASCII digits whatever
        // the device locale, e.g. 3 March gives 2024-03-03 style text.
        return String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** A mail app, as a phone has one, that answers mailto: links. */
    private static void installMailApp() {
        // A minimal ResolveInfo naming a package and activity is enough for the package manager to
        // report a handler.
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registers the handler only for an ACTION_SENDTO intent with a bare mailto: URI, the
        // query the app makes to find a mail app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
    }

    /** The e-mail the screen opened last (directly or through a chooser). */
    private static Intent mail(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no e-mail opened", i);
        // When the app wraps the e-mail in a chooser, the real mail intent travels in EXTRA_INTENT
        // and is returned in place of the chooser.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }
}
