/*
 * Checks, starting from a bare app, that a paid rent receipt becomes a readable PDF. The test
 * creates a lease for a property and a tenant named Durand, generates the month's receipts on the
 * rents screen and pays 700. It then asks for the receipt PDF from the row menu. The test opens
 * the resulting URI through the content resolver, extracts its text with PDFBox and checks for the
 * tenant's name, the current month and year, and the amounts.
 */
package com.elrara.bailliko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import app.util2.FormatUtils;

/** From the start, a paid receipt of the rents screen opens as a PDF that names the tenant,
 *  the period and the amounts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPdfTest {

    @Test
    public void paidReceiptOpensAsPdfWithTenantPeriodAndAmounts() throws Exception {
        // The per-test reset lives on RentsJobsTest, so it is called here by hand to start from a
        // fresh process.
        new RentsJobsTest().forgetFileProviderRoots();
        MainActivity main = TestApp.launch();
        // The lease starts on 1 January of last year, so the whole current month is due and no
        // prorating applies.
        RentsJobsTest.lease(main, "Studio Gare", "Durand", RentsJobsTest.fr(FormatUtils.currentYear() - 1, 1, 1), "");
        LoyersActivity loyers = (LoyersActivity) TestApp.drawer(main, "Loyers");
        loyers.findViewById(R.id.btnGenerer).performClick();
        // Exactly one receipt, for the single lease in the current month.
        assertEquals(1, loyers.quittances.size());
        // Pays the whole 700, which is 650 rent plus 50 charges, so the receipt counts as paid and
        // can be issued as a PDF.
        RentsJobsTest.pay(loyers, 0, "700");
        RentsJobsTest.menu(loyers.findViewById(R.id.list), 0, "Quittance PDF");

        Intent chooser = shadowOf(loyers).getNextStartedActivity();
        // The screen opens the PDF through a chooser. The data of the wrapped intent is the URI of
        // the generated file.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        String text;
        try (InputStream in = loyers.getContentResolver().openInputStream(uri);
             PDDocument pdf = Loader.loadPDF(in.readAllBytes())) {
            text = new PDFTextStripper().getText(pdf);
        }
        assertTrue(text, text.contains("Alice Durand"));
        assertTrue(text, text.contains(FormatUtils.monthName(FormatUtils.currentMonth()) + " " + FormatUtils.currentYear()));
        // 650,00 and 50,00 are the rent and the charges, and 700,00 is their sum, in the French
        // decimal format.
        assertTrue(text, text.contains("650,00") && text.contains("50,00") && text.contains("700,00"));
    }
}
