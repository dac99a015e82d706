// Stand-in for android.graphics.pdf.PdfRenderer (native, unimplemented under Robolectric): Apache PDFBox reads and renders the PDF.
package shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	@RealObject
	private PdfRenderer realRenderer;
	PDDocument pdf;
	PDFRenderer renderer;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		pdf = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
		renderer = new PDFRenderer(pdf);
	}

	@Implementation
	protected int getPageCount() {
		return pdf.getNumberOfPages();
	}

	/**
	 * Unlike Android, which throws for an index out of range or while another page is open, this
	 * stub checks neither.
	 */
	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException {
		pdf.close();
	}
}
