// Stand-in for ML Kit's TextRecognition entry (ML Kit can't run on the JVM): each image is read by
// Tesseract (tess4j, Debian's tesseract-ocr with its French data), one text line per block.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextRecognition {
    private TextRecognition() {
    }

    /**
     * The options are ignored: every client reads French with Tesseract, whatever script they
     * would select in ML Kit.
     */
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                TaskCompletionSource<Text> source = new TaskCompletionSource<>();
                try {
                    // Recognition runs on the calling thread, so the task comes back already
                    // complete, unlike ML Kit, which completes it later off the caller's thread.
                    source.setResult(read(image.bitmap));
                } catch (Exception | LinkageError e) {
                    source.setException(e instanceof Exception ? (Exception) e : new Exception(e));
                }
                return source.getTask();
            }

            @Override
            public void close() {
            }
        };
    }

    private static Text read(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(System.getProperty("bailliko.tessdata", "/usr/share/tesseract-ocr/5/tessdata"));
        tesseract.setLanguage("fra");
        List<Text.TextBlock> blocks = new ArrayList<>();
        for (Word line : tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)) {
            String text = line.getText().trim();
            if (text.isEmpty()) continue;
            java.awt.Rectangle r = line.getBoundingBox();
            Rect box = new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
            blocks.add(new Text.TextBlock(Collections.singletonList(new Text.Line(text, box))));
        }
        return new Text(blocks);
    }
}
