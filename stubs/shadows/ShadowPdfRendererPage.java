// Stand-in for android.graphics.pdf.PdfRenderer.Page: size in points, rendering by Apache PDFBox.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
	private ShadowPdfRenderer document;
	private int index;

	@Implementation
	protected void __constructor__(PdfRenderer renderer, int index) {
		this.document = Shadow.extract(renderer);
		this.index = index;
	}

	private PDRectangle box() {
		return document.pdf.getPage(index).getMediaBox();
	}

	@Implementation
	protected int getWidth() {
		return (int) box().getWidth();
	}

	@Implementation
	protected int getHeight() {
		return (int) box().getHeight();
	}

	/** Draws the whole page scaled to the bitmap, over what the bitmap holds; clip, matrix and mode are not applied. */
	@Implementation
	protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
		int w = destination.getWidth(), h = destination.getHeight();
		BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = page.createGraphics();
		// PDFBox clears to the background first: a transparent one keeps the page's blank parts see-through.
		graphics.setBackground(new Color(0, true));
		document.renderer.renderPageToGraphics(index, graphics, w / box().getWidth(), h / box().getHeight());
		graphics.dispose();
		int[] pixels = new int[w * h];
		destination.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		graphics = image.createGraphics();
		graphics.drawImage(page, 0, 0, null);
		graphics.dispose();
		image.getRGB(0, 0, w, h, pixels, 0, w);
		destination.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	@Implementation
	protected void close() {
	}
}
