package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.util.ArrayList;

/** Lecture de texte (OCR) d'une photo ou d'une page scannée. */
public final class ImageDecoder {
    /** Plus grand côté de l'image passée à la reconnaissance. */
    public static final int MAX_SIDE = 2400;

    /** Reçoit les lignes lues (non vides) ou le message d'échec, sur le fil principal. */
    public interface TextCallback {
        void onResult(ArrayList lines);

        void onError(String message);
    }

    /** Un morceau de texte reconnu et sa position : hy = gauche, index = haut (-1 si inconnue). */
    public static final class OcrBlock {
        public final int hy;
        public final int index;
        public final String text;

        public OcrBlock(int x, int y, String text) {
            this.hy = x;
            this.index = y;
            this.text = text;
        }
    }

    /** Décode le fichier en le réduisant au besoin et en suivant l'orientation EXIF ; null s'il est illisible. */
    public static Bitmap decodeRotatedBitmap(File file) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) return null;
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Lit le texte de l'image ; le résultat arrive à cb par RecognizedTextCallback, l'échec par ValueEntryCallback. */
    public static void recognizeText(File file, TextCallback cb) {
        Bitmap bitmap = decodeRotatedBitmap(file);
        if (bitmap == null) {
            cb.onError("Image illisible");
            return;
        }
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new RecognizedTextCallback(recognizer, cb))
                .addOnFailureListener(TaskExecutors.MAIN_THREAD, new ValueEntryCallback(recognizer, cb));
    }
}
