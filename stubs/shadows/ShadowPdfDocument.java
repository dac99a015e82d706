// Stand-in for android.graphics.pdf.PdfDocument (native, unimplemented under Robolectric): pages go to Apache PDFBox.
package shadows;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	@RealObject
	private PdfDocument realDocument;
	private final PDDocument pdf = new PDDocument();

	/**
	 * Unlike Android's PdfDocument, which throws IllegalStateException when a page is still open
	 * or the document is closed, this stub makes no such check.
	 */
	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws IOException {
		PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
		pdf.addPage(page);
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, new PdfBoxCanvas(pdf, page)),
				ClassParameter.from(PdfDocument.PageInfo.class, info));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) throws IOException {
		((PdfBoxCanvas) page.getCanvas()).finish();
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		pdf.save(out);
	}

	@Implementation
	protected void close() throws IOException {
		pdf.close();
		// The real close only releases the guard of a native document, which is never made here.
		ReflectionHelpers.<CloseGuard>getField(realDocument, "mCloseGuard").close();
	}
}
