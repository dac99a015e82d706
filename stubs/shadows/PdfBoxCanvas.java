// Stand-in for the canvas of an android.graphics.pdf.PdfDocument page: draws each call into a PDFBox page.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Android's y axis runs down from the top, PDF's up from the bottom: every y is flipped. */
public class PdfBoxCanvas extends Canvas {
	private static final PDType1Font[] FONTS = {new PDType1Font(FontName.HELVETICA),
			new PDType1Font(FontName.HELVETICA_BOLD), new PDType1Font(FontName.HELVETICA_OBLIQUE),
			new PDType1Font(FontName.HELVETICA_BOLD_OBLIQUE)};
	private final PDDocument pdf;
	private final PDPageContentStream out;
	private final float height;

	PdfBoxCanvas(PDDocument pdf, PDPage page) throws IOException {
		this.pdf = pdf;
		this.out = new PDPageContentStream(pdf, page);
		this.height = page.getMediaBox().getHeight();
	}

	void finish() throws IOException {
		out.close();
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		Typeface typeface = paint.getTypeface();
		int style = typeface == null ? Typeface.NORMAL : typeface.getStyle();
		// Every typeface's family is dropped for Helvetica and only its bold and italic style is
		// kept, unlike Android, which draws with the typeface's own font.
		PDType1Font font = FONTS[paint.isFakeBoldText() ? style | Typeface.BOLD : style];
		StringBuilder safe = new StringBuilder();
		// Helvetica only encodes WinAnsi: other spaces become a space, other characters a '?'.
		text.codePoints().forEach(c -> safe.append(Character.isSpaceChar(c) ? " " : encodes(font, c) ? Character.toString(c) : "?"));
		try {
			float width = font.getStringWidth(safe.toString()) / 1000f * paint.getTextSize();
			if (paint.getTextAlign() == Paint.Align.CENTER) {
				x -= width / 2f;
			} else if (paint.getTextAlign() == Paint.Align.RIGHT) {
				x -= width;
			}
			// java.awt.Color(int) drops the alpha byte, so translucent paint colours come out
			// opaque, here and in setColors, unlike Android.
			out.setNonStrokingColor(new Color(paint.getColor()));
			out.beginText();
			out.setFont(font, paint.getTextSize());
			out.newLineAtOffset(x, height - y);
			out.showText(safe.toString());
			out.endText();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean encodes(PDType1Font font, int c) {
		try {
			font.encode(Character.toString(c));
			return true;
		} catch (IllegalArgumentException | IOException e) {
			return false;
		}
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		try {
			setColors(paint);
			out.moveTo(startX, height - startY);
			out.lineTo(stopX, height - stopY);
			out.stroke();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		try {
			setColors(paint);
			out.addRect(left, height - bottom, right - left, bottom - top);
			paintShape(paint);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
		// Each corner is a quarter ellipse made of one Bézier curve (control points at 1 - 0.5523 of the radius).
		float k = 0.4477f, low = height - bottom, high = height - top;
		// Radii are used as given, whereas Android shrinks them when they exceed half the width or
		// height.
		try {
			setColors(paint);
			out.moveTo(left + rx, low);
			out.lineTo(right - rx, low);
			out.curveTo(right - rx * k, low, right, low + ry * k, right, low + ry);
			out.lineTo(right, high - ry);
			out.curveTo(right, high - ry * k, right - rx * k, high, right - rx, high);
			out.lineTo(left + rx, high);
			out.curveTo(left + rx * k, high, left, high - ry * k, left, high - ry);
			out.lineTo(left, low + ry);
			out.curveTo(left, low + ry * k, left + rx * k, low, left + rx, low);
			out.closePath();
			paintShape(paint);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		if (src != null) {
			image = image.getSubimage(src.left, src.top, src.width(), src.height());
		}
		try {
			// The paint is ignored here, so its alpha and filters are not applied as Android would
			// apply them.
			out.drawImage(LosslessFactory.createFromImage(pdf, image), dst.left, height - dst.bottom, dst.width(), dst.height());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void setColors(Paint paint) throws IOException {
		Color color = new Color(paint.getColor());
		out.setStrokingColor(color);
		out.setNonStrokingColor(color);
		out.setLineWidth(paint.getStrokeWidth());
	}

	private void paintShape(Paint paint) throws IOException {
		if (paint.getStyle() == Paint.Style.FILL) {
			out.fill();
		} else if (paint.getStyle() == Paint.Style.STROKE) {
			out.stroke();
		} else {
			out.fillAndStroke();
		}
	}
}
