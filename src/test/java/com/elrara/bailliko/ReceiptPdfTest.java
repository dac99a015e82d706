package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

import app.util2.FormatUtils;

/** From the start, a paid receipt of the rents screen opens as a PDF that names the tenant,
 *  the period and the amounts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPdfTest {

    @Test
    public void paidReceiptOpensAsPdfWithTenantPeriodAndAmounts() throws Exception {
        MainActivity main = TestApp.launch();
        Activity biens = drawer(main, "Biens");
        biens.findViewById(R.id.fab).performClick();
        fill(dialog(), R.id.etNom, "Studio Gare", R.id.etLoyer, "650", R.id.etCharges, "50");
        positive();
        Activity locataires = drawer(main, "Locataires");
        locataires.findViewById(R.id.fab).performClick();
        fill(dialog(), R.id.etNom, "Durand", R.id.etPrenom, "Alice");
        positive();
        Activity baux = drawer(main, "Baux");
        Activity edit = TestApp.click(baux, baux.findViewById(R.id.fab));
        ((EditText) edit.findViewById(R.id.etDebut)).setText("01/01/" + (FormatUtils.currentYear() - 1));
        edit.findViewById(R.id.btnSave).performClick();

        LoyersActivity loyers = (LoyersActivity) drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, loyers.quittances.size());
        clickRow(loyers, 0);
        sheetItem("Enregistrer un paiement");
        positive();
        clickRow(loyers, 0);
        sheetItem("Quittance PDF");

        Intent chooser = shadowOf(loyers).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        String text;
        try (InputStream in = loyers.getContentResolver().openInputStream(uri);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            text = new PDFTextStripper().getText(pdf);
        }
        assertTrue(text, text.contains("Alice Durand") || text.contains("Durand Alice"));
        assertTrue(text, text.contains(FormatUtils.monthName(FormatUtils.currentMonth()) + " " + FormatUtils.currentYear()));
        assertTrue(text, text.contains("650,00") && text.contains("50,00") && text.contains("700,00"));
    }

    private static Activity drawer(MainActivity main, String label) throws Exception {
        ViewGroup list = main.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvLabel);
            if (tv != null && label.equals(tv.getText().toString())) return TestApp.click(main, list.getChildAt(i));
        }
        throw new AssertionError(label);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog d, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickRow(LoyersActivity a, int pos) {
        ListView list = a.findViewById(R.id.list);
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    private static void sheetItem(String label) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no sheet item " + label);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }
}
