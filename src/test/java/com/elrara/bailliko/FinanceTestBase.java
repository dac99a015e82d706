package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util2.FormatUtils;

/** The data and screen steps the finance job tests share: launch, enter data through the app's
 *  own screens, read back what a job shares. */
abstract class FinanceTestBase {

    /** Last year: a whole year of rents can be entered without the future-month question. */
    static final int Y = FormatUtils.currentYear() - 1;
    MainActivity main;

    @Before
    public void start() throws Exception {
        main = TestApp.launch();
    }

    // ---- data entered through the app's screens ----

    /** A flat let at 700 + 50 from January of Y to Paul Martin, its rents collected for January to March. */
    void rentedFlat() throws Exception {
        AlertDialog d = fab(drawer("Biens"));
        fill(d, R.id.etNom, "Studio Gare", R.id.etLoyer, "700", R.id.etCharges, "50");
        ok(d);
        d = fab(drawer("Locataires"));
        fill(d, R.id.etNom, "Martin", R.id.etPrenom, "Paul", R.id.etEmail, "paul@exemple.fr");
        ok(d);
        Activity baux = drawer("Baux");
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etDebut)).setText("01/01/" + Y);
        press(edit, R.id.btnSave);
        LoyersActivity loyers = (LoyersActivity) drawer("Loyers");
        pick(loyers.yearSpinner, String.valueOf(Y));
        for (int m = 1; m <= 3; m++) {
            loyers.monthSpinner.setSelection(m);
            press(loyers, R.id.btnGenerer);
            press(loyers, R.id.btnEncaisser);
            ok(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    void expense(int category, String label, String amount, String date) throws Exception {
        AlertDialog d = fab(drawer("Dépenses"));
        fill(d, R.id.etDate, date, R.id.etLibelle, label, R.id.etMontant, amount);
        ((Spinner) d.findViewById(R.id.spCategorie)).setSelection(category);
        ok(d);
    }

    /** 100 000 € at 2 % over 240 months from February of Y, insurance 15 €/month. */
    EmpruntsActivity loan() throws Exception {
        EmpruntsActivity e = (EmpruntsActivity) drawer("Emprunts");
        AlertDialog d = fab(e);
        fill(d, R.id.etNom, "Prêt CA", R.id.etMontant, "100000", R.id.etTaux, "2", R.id.etDuree, "240",
                R.id.etDebut, "01/02/" + Y, R.id.etAssurance, "15", R.id.etJour, "5");
        ok(d);
        return e;
    }

    /** Taps the first row of a screen's list, then the entry with that text in the sheet it opens. */
    static void menu(Activity a, String action) {
        ListView list = a.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    static EcheancierActivity schedule(EmpruntsActivity e) throws Exception {
        menu(e, "Voir l'échéancier");
        return (EcheancierActivity) TestApp.next(e);
    }

    /** Charges adjustment of Y for the lease, with the given real charges. */
    RegularisationsActivity adjustment(String realCharges) throws Exception {
        RegularisationsActivity r = (RegularisationsActivity) drawer("Régularisations");
        AlertDialog d = fab(r);
        assertEquals(String.valueOf(Y), ((EditText) d.findViewById(R.id.etAnnee)).getText().toString());
        assertEquals("150,00", ((EditText) d.findViewById(R.id.etProvisions)).getText().toString());
        fill(d, R.id.etReelles, realCharges);
        ok(d);
        pick(r.yearSpinner, String.valueOf(Y));
        return r;
    }

    ComptabiliteActivity accounts() throws Exception {
        ComptabiliteActivity c = (ComptabiliteActivity) drawer("Comptabilité");
        pick(c.yearSpinner, String.valueOf(Y));
        return c;
    }

    FiscaliteActivity tax() throws Exception {
        FiscaliteActivity f = (FiscaliteActivity) drawer("Fiscalité");
        pick(f.yearSpinner, String.valueOf(Y));
        return f;
    }

    // ---- screen helpers ----

    Activity drawer(String label) throws Exception {
        return TestApp.drawer(main, label);
    }

    static AlertDialog fab(Activity a) {
        press(a, R.id.fab);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void fill(AlertDialog d, Object... idText) {
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pick(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The first view under v that is of the given class, or a TextView with the given text. */
    static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what);
                if (f != null) return f;
            }
        return null;
    }

    static String row(Activity a, int listId, int position, int viewId) {
        ListView list = a.findViewById(listId);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** The intent a share or open sent, out of its chooser. */
    static Intent shared(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing shared: " + ShadowToast.getTextOfLatestToast(), i);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /** The text of the file an intent hands on (a PDF's text through PDFBox). */
    String read(Intent i) throws Exception {
        Uri uri = i.getData() != null ? i.getData() : i.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] bytes;
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        }
        if (!new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) return new String(bytes, StandardCharsets.UTF_8);
        try (PDDocument doc = Loader.loadPDF(bytes)) {
            return new PDFTextStripper().getText(doc);
        }
    }
}
