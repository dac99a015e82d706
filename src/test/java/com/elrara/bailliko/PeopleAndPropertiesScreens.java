/*
 * Gives job tests a set of steps that drive the app's screens and dialogs the way a user would,
 * and then read the results back from the widgets or straight from the database. A subclass gets a
 * fresh process before each test. The first call to drawer launches the main activity and keeps it
 * in main, and every later drawer call reuses it. Form helpers act on whatever dialog was opened
 * last, so a click that opens a dialog has to come right before fill, ok or pick. Most actions end
 * by idling the main looper so that posted work and list refreshes have run before the next step.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.BailDatabase;

/** The steps the people and properties job tests take through the app's screens and dialogs. */
public abstract class PeopleAndPropertiesScreens {

    /**
     * Null until the first drawer call launches the app, then shared by every drawer call in the
     * same test.
     */
    protected MainActivity main;

    /**
     * Runs before each test so that nothing from a previous test's process carries over.
     */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        TestApp.freshProcess();
    }

    /**
     * Selecting the bottom navigation item makes the screen start its target, and TestApp.next
     * returns that started activity.
     */
    protected Activity nav(Activity from, int item) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) from.findViewById(R.id.nav)).setSelectedItemId(item);
        return TestApp.next(from);
    }

    /**
     * The FAB opens the tenant form as the latest alert dialog. All five fields are filled before
     * OK is pressed, and ok idles the looper so the list refresh has run.
     */
    protected static void addTenant(LocatairesActivity locs, String nom, String prenom, String email, String tel, String adresse) {
        locs.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, nom);
        fill(d, R.id.etPrenom, prenom);
        fill(d, R.id.etEmail, email);
        fill(d, R.id.etTel, tel);
        fill(d, R.id.etAdresse, adresse);
        ok(d);
    }

    /** A lease of the first property to the first tenant, entered on the lease screen. */
    protected void addLease(String rent) throws Exception {
        // Goes through drawer, so the app is launched here if no earlier step has launched it.
        Activity baux = drawer("Baux");
        // The FAB starts the lease edit screen as a new activity, not a dialog, which is why
        // TestApp.click returns it.
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etLoyer)).setText(rent);
        edit.findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** A mail app that answers mailto: links, as on a phone. */
    protected static void installMailApp() {
        // Registers an activity that resolves SENDTO mailto: intents, so any screen that first
        // checks for a mail app finds one.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.mail";
        mail.activityInfo.name = "org.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
    }

    /** The intent the screen sent last, taken out of its chooser. */
    protected static Intent started(Activity a) {
        // Each call consumes one entry of the started-activity queue. Calling it twice therefore
        // returns two different launches, and it fails if nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        // A chooser carries the real intent in EXTRA_INTENT. Any other intent is returned as it
        // is.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    protected static void prospectMenu(ProspectsActivity p, String entry) {
        // The expandable list has a group header at position 0, which is why the first prospect is
        // at position 1.
        android.widget.ExpandableListView list = p.findViewById(R.id.list);
        list.performItemClick(null, 1, 0); // the first prospect, under its expanded group
        idle();
        pick(entry);
    }

    /** Hands back the file as the document picker does. */
    protected static void pickFile(Activity a, java.io.File f) {
        // Takes the request the screen made for a result, so the reply can be matched to its
        // request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The same start is also recorded as a plain started activity. Discarding that record
        // keeps a later started call from returning this picker intent.
        shadowOf(a).getNextStartedActivity();
        // Replies as a picker does: RESULT_OK with the picked file's file URI as the data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        idle();
    }

    /** Writes the picture where the camera was asked to, then returns. */
    protected static void camera(Activity a, java.io.File picture) throws Exception {
        // The screen asked the camera to write to the URI in EXTRA_OUTPUT, so the picture is
        // copied to that URI through the content resolver.
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = req.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream os = a.getContentResolver().openOutputStream(out)) {
            java.nio.file.Files.copy(picture.toPath(), os);
        }
        shadowOf(a).getNextStartedActivity();
        // The result carries no data intent because the picture is already at the requested output
        // URI.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** A PNG with the given lines of text (real pixels under NATIVE graphics). */
    protected static java.io.File png(String... lines) throws Exception {
        // Each line gets 80 pixels of height plus a 120-pixel margin. For two lines the image is
        // 1400 by 280, with baselines at y = 90 and y = 170.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(1400, 120 + 80 * lines.length, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(bmp);
        c.drawColor(android.graphics.Color.WHITE);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) c.drawText(lines[i], 40, 90 + 80 * i, paint);
        // A new temporary file on each call. The PNG is written at quality 100, which is ignored
        // for the lossless PNG format.
        java.io.File f = java.io.File.createTempFile("pic", ".png");
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    protected Activity drawer(String label) throws Exception {
        // Lazy launch, so tests can start with any drawer entry without launching the app
        // themselves.
        if (main == null) main = TestApp.launch();
        return TestApp.drawer(main, label);
    }

    protected static void addBien(BiensActivity biens, String nom, String cp, String ville) {
        // Same pattern as addTenant: the FAB opens the property form, three fields are filled,
        // then OK.
        biens.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        fill(d, R.id.etNom, nom);
        fill(d, R.id.etCp, cp);
        fill(d, R.id.etVille, ville);
        ok(d);
    }

    /** Taps row pos of the screen's list, then the entry of the menu it opens. */
    protected static void menu(Activity a, int pos, String entry) {
        ListView list = a.findViewById(R.id.list);
        // Passes the adapter's item id for that row, so a click listener that looks up the record
        // by id gets the right one.
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        idle();
        pick(entry);
    }

    /** Clicks the entry of the latest dialog (bottom sheet or list) whose text contains the words. */
    protected static void pick(String words) {
        // Searches the whole window of the latest dialog, so the menu must already be open. The
        // first view in depth-first order whose text contains the words is clicked.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
        assertNotNull("no entry " + words, v);
        v.performClick();
        idle();
    }

    protected static View find(View v, String words) {
        // Edit fields are skipped so that typed text cannot be mistaken for a menu entry. Matching
        // is by substring, so "Supprimer" also matches a longer label that contains it.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(words)) return v;
        if (v instanceof ViewGroup) {
            // Depth-first search in child order, so when several views match, the first one in
            // layout order wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), words);
                if (f != null) return f;
            }
        }
        // Null when nothing in the subtree matches; pick turns that into an assertion failure.
        return null;
    }

    protected static AlertDialog dialog() {
        // Only alert dialogs are tracked here. Date pickers and bottom sheets need the general
        // latest dialog instead.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void fill(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    protected static void ok(AlertDialog d) {
        // The positive button is clicked directly, so the app's own validation in its listener
        // still runs.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void idle() {
        // Runs everything posted to the main looper up to now, such as list reloads after a save.
        ShadowLooper.idleMainLooper();
    }

    /** The first row of a query, each column as text. */
    protected static String[] row(String sql, String... args) {
        // Opens a new database helper on the test application, so this sees what the screens have
        // committed.
        try (Cursor c = new BailDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            // Null when the query returns no row, which lets a test assert that something was
            // deleted.
            if (!c.moveToFirst()) return null;
            String[] r = new String[c.getColumnCount()];
            // Every column is read as a string, so numbers come back in SQLite's text form.
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        }
    }
}
