/*
 * Drives the app the way a user would for the inventory tests. Each test starts from a fresh
 * process with the classic home mode, launches MainActivity and opens a BailDatabase on it.
 * Helpers open screens from home tiles, fill entry dialogs and confirm them, and chain those steps
 * to build a property, a tenant and a lease. Other helpers act on the dialog Robolectric saw last,
 * click list rows, read back the text of a PDF the app opened or shared, and walk view trees.
 * Almost every action ends by idling the main looper, so posted work has run before the next step
 * reads state.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.db.BailDatabase;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/** Shared steps of the inventory tests: the app from its launcher, data entered on its own screens, dialogs, PDFs. */
abstract class InventoriesTestBase {
    /**
     * Home screen launched by start(); every tile() click is made on it.
     */
    MainActivity main;
    /**
     * Opened on the launched activity, so tests can check what the screens stored.
     */
    BailDatabase db;

    @Before
    public void start() throws Exception {
        TestApp.freshProcess();
        // Committed synchronously before the launch on the next line, so the mode is already
        // stored when the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("bailliko_prefs", 0).edit()
                .putString("mode_accueil", "classique").commit();
        main = TestApp.launch();
        db = new BailDatabase(main);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so clicks, dialog shows and list refreshes
        // posted by the app finish before the test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    Activity tile(int id) throws Exception {
        // Clicks a home button by id; TestApp.click returns the screen that click starts, and
        // callers cast it to the class they expect.
        return TestApp.click(main, main.findViewById(id));
    }

    /** A property entered on the properties screen; that screen. */
    BiensActivity property(String name) throws Exception {
        BiensActivity biens = (BiensActivity) tile(R.id.btnBiens);
        // The add button opens an entry dialog; idling lets it show, so getLatestDialog returns it
        // rather than an older one.
        biens.findViewById(R.id.fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.etNom, name);
        text(d, R.id.etAdresse, "3 rue Neuve");
        text(d, R.id.etCp, "69001");
        text(d, R.id.etVille, "Lyon");
        text(d, R.id.etLoyer, "700");
        // The screen is returned, not the new row, so callers reach the property through that
        // screen or db.
        positive();
        return biens;
    }

    /** A property, a tenant and a lease of the given type (BailEditActivity.BAIL_TYPES), entered on their screens. */
    void lease(String property, String tenant, int type) throws Exception {
        property(property);
        Activity locataires = tile(R.id.btnLocataires);
        locataires.findViewById(R.id.fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.etNom, tenant);
        text(d, R.id.etPrenom, "Jeanne");
        text(d, R.id.etEmail, "jeanne@example.org");
        positive();
        Activity baux = tile(R.id.btnBaux);
        BailEditActivity edit = (BailEditActivity) TestApp.click(baux, baux.findViewById(R.id.fab));
        // size() - 1 picks the last entry of each list, which is taken to be the property and
        // tenant just entered; with one of each, that is position 0.
        edit.bienSpinner.setSelection(edit.properties.size() - 1);
        edit.locataireSpinner.setSelection(edit.tenants.size() - 1);
        edit.typeSpinner.setSelection(type);
        // Tapping the start date opens a date picker; positive() then accepts the date it
        // proposes.
        edit.startDateField.performClick();
        idle();
        positive();
        edit.rentField.setText("700");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
    }

    static void text(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    static void positive() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A date picker and a plain alert are both handled; any other kind of dialog fails with a
        // ClassCastException.
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the entry with this text in the latest dialog: a list item, a sheet row or a button. */
    static void pick(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Lists come first: an item matches when its string form contains the label, and the first
        // match wins.
        if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
            ListView lv = ((AlertDialog) d).getListView();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (String.valueOf(lv.getAdapter().getItem(i)).contains(label)) {
                    // getChildAt(i) is the row's view only if that row has been laid out; the
                    // position itself is passed as the id.
                    lv.performItemClick(lv.getChildAt(i), i, i);
                    idle();
                    return;
                }
            }
        }
        // Otherwise every clickable TextView in the window is searched in tree order; buttons are
        // TextViews, so sheet rows and dialog buttons both match.
        for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().contains(label) && t.hasOnClickListeners()) {
                t.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    static void clickRow(AdapterView<?> lv, int i) {
        // Unlike pick(), this passes the adapter's own id for the row, so handlers that look rows
        // up by id get the stored id.
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        idle();
    }

    static void clickRow(Activity a, int i) {
        clickRow((AdapterView<?>) a.findViewById(R.id.list), i);
    }

    /** Text of the PDF the activity last opened or shared. */
    static String pdfText(Activity a) throws Exception {
        // Consumes the next started intent, so a second call sees the one after it.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull("no PDF opened", sent);
        // A chooser wraps the real intent in EXTRA_INTENT; unwrapping it lets viewing and sharing
        // be read the same way.
        Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) sent = inner;
        // A view intent carries the PDF as its data, a share intent as EXTRA_STREAM.
        Uri uri = sent.getData() != null ? sent.getData() : (Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = a.getContentResolver().openInputStream(uri);
             PDDocument doc = Loader.loadPDF(in.readAllBytes())) {
            return new PDFTextStripper().getText(doc);
        }
    }

    static void select(Spinner s, String value) {
        // Each matching position is selected in turn, so with duplicates the last one stays; the
        // assertion fails when no item equals the value.
        for (int i = 0; i < s.getCount(); i++) if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
        idle();
        assertEquals(value, s.getSelectedItem());
    }

    /** A small picture, as a camera or a gallery hands it back. */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new 40 by 30 RGB image, encoded as PNG through ImageIO.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // Depth-first, parent before children, and the root itself is included when it matches.
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(views(g.getChildAt(i), cls));
        }
        return found;
    }

}
