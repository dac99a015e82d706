/*
 * Groups static helpers with a small kind-based instance part. The statics set and cancel a daily
 * reminder alarm and a weekly backup alarm, export a year's accounting to a semicolon-separated
 * CSV file, read and write little-endian integers, deflate and inflate bytes, and compute point
 * geometry. Instances serve as a monotonic clock, a component factory chosen by kind, and a
 * converter from text blocks to results. The reminder scheduler and cancelReminder build the same
 * receiver intent with request code 5001, so cancelReminder cancels the alarm that
 * scheduleDailyReminder set.
 */
package app.moduleinstall;

import app.db.BailDatabase;
import app.encoding.Lifecycle;
import app.encoding.RotatedRect;
import app.encoding.TextBlock;
import app.components.ComponentContext;
import app.components.ComponentFactory;
import app.model.Depense;
import app.model.Lease;
import app.model.Property;
import app.model.RentCall;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.PdfGenerator;
import app.util2.AppSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import calls.RemoteInvocation;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.hd;
import com.elrara.bailliko.notification.BackupReceiver;
import com.elrara.bailliko.notification.RappelReceiver;
import deps.RequiredComponent;
import errors.CornerTreatment;
import factories.ComponentHolder;
import functions.MapChunkConsumer;
import lazy.DeferredProvider;
import loaders.LoaderComponent;
import products.CreatedComponent;
import recognition.TextResult;
import time.TimeSource;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

public class ReminderExportHelper implements RemoteInvocation, ComponentFactory, TimeSource, Lifecycle {
    /**
     * Only create reads this: 4 picks one component and every other value picks the other.
     */
    public final int kind;

    public ReminderExportHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Uses the same receiver and request code 5001 as scheduleDailyReminder so the PendingIntent
     * matches the scheduled one; any exception is swallowed.
     */
    public static void cancelReminder(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            Intent intent = new Intent(context, RappelReceiver.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 5001, intent, 201326592);
            if (alarmManager != null) {
                alarmManager.cancel(broadcast);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends the formatter's output when a formatter is given. Otherwise it appends character
     * sequences as they are, a Character as one char, and anything else through String.valueOf; a
     * null object appends "null".
     */
    public static void appendFormatted(StringBuilder sb, Object obj, MapChunkConsumer formatter) throws IOException {
        if (formatter != null) {
            CharSequence str = (CharSequence) formatter.consume(obj);
            ((Appendable) sb).append(str);
        } else if (obj == null ? true : obj instanceof CharSequence) {
            ((Appendable) sb).append((CharSequence) obj);
        } else if (obj instanceof Character) {
            ((Appendable) sb).append(((Character) obj).charValue());
        } else {
            String valueOf = String.valueOf(obj);
            ((Appendable) sb).append((CharSequence) valueOf);
        }
    }

    /**
     * With no pending throwable, a close failure propagates. With one, the close failure is added
     * to it as suppressed instead of hiding it, and nothing is thrown here.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable th) throws IOException {
        if (closeable != null) {
            if (th == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th2) {
                CornerTreatment.addSuppressed(th, th2);
            }
        }
    }

    public static byte[] deflate(byte[] bArr) throws IOException {
        // Level 1 is the fastest compression setting.
        Deflater deflater = new Deflater(1);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the stream writes the final compressed bytes before the array is read, and the
        // finally block releases the deflater's native memory, which the stream does not release
        // for a deflater it was given.
        try (DeflaterOutputStream deflaterStream = new DeflaterOutputStream(baos, deflater)) {
            deflaterStream.write(bArr);
        } finally {
            deflater.end();
        }
        return baos.toByteArray();
    }

    /**
     * Doubles each quote, then quotes the whole value if it holds a semicolon, a quote or a
     * newline; for example a"b becomes "a""b", and null becomes an empty field.
     */
    public static String escapeCsv(String str) {
        if (str == null) return "";
        String escaped = str.replace("\"", "\"\"");
        if (escaped.contains(";") || escaped.contains("\"") || escaped.contains("\n")) {
            return "\"" + escaped + "\"";
        }
        return escaped;
    }

    /**
     * Writes three sections: a per-property summary with totals, the year's paid rent calls, and
     * the year's expenses. The file goes to the export directory and overwrites any file with the
     * same name.
     */
    public static File exportAccountingCsv(Context context, BailDatabase db, int year) throws IOException {
        StringBuilder sb = new StringBuilder();
        // BOM + en-têtes
        sb.append("\uFEFF").append("SYNTHESE ").append(year).append("\n");
        sb.append("Bien;Loyers attendus;Loyers encaissés;Impayés;Dépenses;Résultat\n");

        double totalAttendu = 0, totalEncaisse = 0, totalDepenses = 0;
        for (Property b : db.listBiens()) {
            double attendu = db.sumTotalByBienYear(year, b.propertyId);
            double encaisse = db.sumPaidByBienYear(year, b.propertyId);
            double depenses = db.sumDepenses(year, b.propertyId);
            // A property whose expected, received and expense sums are all zero gets no row and
            // adds nothing to the totals. For expected 1000, received 800 and expenses 150, the
            // row shows unpaid 200,00 and result 650,00.
            if (attendu != 0 || encaisse != 0 || depenses != 0) {
                totalAttendu += attendu; totalEncaisse += encaisse; totalDepenses += depenses;
                sb.append(escapeCsv(b.getSummary())).append(";")
                        .append(formatAmount(attendu)).append(";")
                        .append(formatAmount(encaisse)).append(";")
                        .append(formatAmount(attendu - encaisse)).append(";")
                        .append(formatAmount(depenses)).append(";")
                        .append(formatAmount(encaisse - depenses)).append("\n");
            }
        }
        // Totals use the same formulas as each row: unpaid is expected minus received, and result
        // is received minus expenses.
        sb.append("TOTAL;").append(formatAmount(totalAttendu)).append(";")
                .append(formatAmount(totalEncaisse)).append(";")
                .append(formatAmount(totalAttendu - totalEncaisse)).append(";")
                .append(formatAmount(totalDepenses)).append(";")
                .append(formatAmount(totalEncaisse - totalDepenses)).append("\n");

        // Détail des encaissements de l'année
        sb.append("\nENCAISSEMENTS\nDate;Locataire;Bien;Période;Montant reçu;Mode\n");
        for (RentCall q : db.listPaidQuittancesByYear(year)) {
            Lease bail = db.findBail(q.leaseId);
            // A rent call with no matching lease gets empty tenant and property fields.
            Tenant locataire = (bail != null) ? db.findLocataire(bail.tenantId) : null;
            Property bien = (bail != null) ? db.findBien(bail.propertyId) : null;
            sb.append(app.util2.FormatUtils.toFrenchDate(q.paymentDate)).append(";")
                    .append(escapeCsv(locataire != null ? locataire.getDisplayName() : "")).append(";")
                    .append(escapeCsv(bien != null ? bien.getSummary() : "")).append(";")
                    .append(escapeCsv(q.getPeriodLabel())).append(";")
                    .append(formatAmount(Math.min(q.paidAmount, q.totalAmount))).append(";")
                    .append(escapeCsv(q.paymentMethod)).append("\n");
        }

        // Détail des dépenses
        sb.append("\nDEPENSES ET TRAVAUX\nDate;Bien;Catégorie;Libellé;Prestataire;Montant\n");
        for (Depense d : db.listDepenses(year, -1L, "toutes")) {
            Property bien = db.findBien(d.bienId);
            sb.append(app.util2.FormatUtils.toFrenchDate(d.date)).append(";")
                    .append(escapeCsv(bien != null ? bien.getSummary() : "")).append(";")
                    .append(escapeCsv(d.category)).append(";")
                    .append(escapeCsv(d.label)).append(";")
                    .append(escapeCsv(d.provider)).append(";")
                    .append(formatAmount(d.amount)).append("\n");
        }

        File f = new File(PdfGenerator.getExportDir(context), app.text.TextFormats.withCount("Comptabilite_", year, ".csv"));
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The text is written as UTF-8, matching the byte order mark at the start.
            out.write(sb.toString().getBytes("UTF-8"));
        }
        return f;
    }

    public static String formatAmount(double amount) {
        // The French locale gives a comma decimal separator and no grouping, so 1234.5 becomes
        // "1234,50".
        return String.format(Locale.FRANCE, "%.2f", amount);
    }

    public static void scheduleDailyReminder(Context context) {
        SharedPreferences prefs = AppSettings.getPrefs(context);
        // Si ni les notifications de rappel ni la régularisation auto ne sont activées, rien à planifier.
        if (!prefs.getBoolean("notif", true)
                && !context.getSharedPreferences("bailliko_prefs", Context.MODE_PRIVATE).getBoolean("rev_auto", true)) return;
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            Intent intent = new Intent(context, RappelReceiver.class);
            // UPDATE_CURRENT reuses an existing matching PendingIntent, updating its extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pi = PendingIntent.getBroadcast(context, 5001, intent, flags);

            // Alarme quotidienne à 9h00
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // If 9:00 today has already passed, the first alarm is tomorrow at 9:00; at 10:30 it
            // is the next morning. Milliseconds are not cleared and keep the current value.
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1);

            // Clears any earlier alarm for this PendingIntent before arming it again, so each call
            // leaves only one schedule.
            am.cancel(pi);
            // Repeats every 86,400,000 ms, and the inexact mode lets the system shift each
            // delivery to batch it with others.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 24 * 60 * 60 * 1000L, pi);
        } catch (Exception ignored) {}
    }

    public static void scheduleWeeklyBackup(Context context) {
        SharedPreferences prefs = AppSettings.getPrefs(context);
        // Automatic backup defaults to off, so nothing is scheduled unless it was enabled.
        if (!prefs.getBoolean("backup_auto", false)) return;
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            Intent intent = new Intent(context, BackupReceiver.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Request code 5010 differs from the reminder's 5001, so the two alarms do not replace
            // each other.
            PendingIntent pi = PendingIntent.getBroadcast(context, 5010, intent, flags);

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1);

            am.cancel(pi);
            // First alarm at the next 8:00, then every 604,800,000 ms, which is seven days.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 7L * 24 * 60 * 60 * 1000L, pi);
        } catch (Exception ignored) {}
    }

    /**
     * Loops because a single read may return fewer bytes than asked, and throws if the stream ends
     * before the buffer is full; asking for 0 bytes returns an empty array.
     */
    public static byte[] readFully(InputStream stream, int bytesToRead) throws IOException {
        byte[] buffer = new byte[bytesToRead];
        int bytesRead = 0;
        while (bytesRead < bytesToRead) {
            int r = stream.read(buffer, bytesRead, bytesToRead - bytesRead);
            if (r < 0) {
                throw new IllegalStateException(hd.d(bytesToRead, "Not enough bytes to read: "));
            }
            bytesRead += r;
        }
        return buffer;
    }

    /**
     * Feeds the stream to the inflater in chunks of up to 2048 bytes until it finishes, needs a
     * dictionary, or compressedSize bytes are counted. It succeeds only if exactly compressedSize
     * bytes were counted and the inflater finished, and it returns an array of exactly
     * uncompressedSize bytes.
     */
    public static byte[] inflate(FileInputStream input, int compressedSize, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        try {
            byte[] output = new byte[uncompressedSize];
            byte[] buffer = new byte[2048];
            int totalRead = 0;
            int totalWritten = 0;
            while (!inflater.finished() && !inflater.needsDictionary() && totalRead < compressedSize) {
                int r = input.read(buffer);
                if (r < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalRead + " bytes. Expected " + compressedSize + " bytes");
                }
                inflater.setInput(buffer, 0, r);
                try {
                    // Output only goes into the space still free, so the result never grows past
                    // uncompressedSize.
                    totalWritten += inflater.inflate(output, totalWritten, uncompressedSize - totalWritten);
                    totalRead += r;
                } catch (DataFormatException e) {
                    // Corrupt compressed data is reported as IllegalStateException, keeping the
                    // original message.
                    throw new IllegalStateException(e.getMessage());
                }
            }
            if (totalRead == compressedSize) {
                if (inflater.finished()) {
                    return output;
                }
                throw new IllegalStateException("Inflater did not finish");
            }
            throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalRead);
        } finally {
            // Releases the inflater's native memory on every exit, including errors.
            inflater.end();
        }
    }

    public static long readLongLe(InputStream stream, int bytesToRead) throws IOException {
        byte[] bytes = readFully(stream, bytesToRead);
        long result = 0;
        for (int i = 0; i < bytesToRead; i++) {
            // Byte i goes into bits 8i and up, lowest byte first; the bytes 0x34, 0x12 give
            // 0x1234, which is 4660.
            result += ((long) (bytes[i] & 255)) << (i * 8);
        }
        return result;
    }

    public static void writeLongLe(ByteArrayOutputStream out, long value, int bytesToWrite) throws IOException {
        byte[] bytes = new byte[bytesToWrite];
        for (int i = 0; i < bytesToWrite; i++) {
            // Writes the lowest byte first, so 4660 with 2 bytes gives 0x34, 0x12; bytes above
            // bytesToWrite are dropped.
            bytes[i] = (byte) ((value >> (i * 8)) & 255);
        }
        out.write(bytes);
    }

    public static void writeShortLe(ByteArrayOutputStream out, int value) throws IOException {
        writeLongLe(out, (long) value, 2);
    }

    public static Rect boundingBox(List<Point> points) {
        // An empty list leaves the extremes untouched, giving an inverted rectangle from MAX_VALUE
        // to MIN_VALUE.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point point : points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    // Corners of a rectangle rotated by its angle (in degrees) around its first corner.
    public static List rotatedRectCorners(RotatedRect rect) {
        Point[] corners = new Point[4];
        double sinTheta = Math.sin(Math.toRadians((double) rect.angle));
        double cosTheta = Math.cos(Math.toRadians((double) rect.angle));
        corners[0] = new Point(rect.left, rect.top);
        // Corner 1 lies width along the angle from corner 0, corner 2 lies height at right angles
        // from corner 1, and corner 3 completes the parallelogram. At angle 0 with left 10, top
        // 20, width 5 and height 3 the corners are (10,20), (15,20), (15,23) and (10,23); casts
        // truncate to int.
        corners[1] = new Point((int) (((double) rect.left) + (((double) rect.width) * cosTheta)), (int) (((double) rect.top) + (((double) rect.width) * sinTheta)));
        corners[2] = new Point((int) (((double) corners[1].x) - (((double) rect.height) * sinTheta)), (int) (((double) corners[1].y) + (((double) rect.height) * cosTheta)));
        corners[3] = new Point((corners[0].x + corners[2].x) - corners[1].x, (corners[0].y + corners[2].y) - corners[1].y);
        return Arrays.asList(corners);
    }

    @Override
    public long now() {
        // Counts time since boot, including deep sleep, and is not changed when the wall clock is
        // set.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Object create(ComponentContext componentContext) {
        // Kind 4 looks up a RequiredComponent before creating the component, so a missing
        // dependency fails in the context lookup; other kinds wrap a deferred LoaderComponent
        // provider in a factory.
        switch (this.kind) {
            case 4:
                RequiredComponent requiredComponent = componentContext.get(RequiredComponent.class);
                return new CreatedComponent();

            default:
                DeferredProvider deferredProvider = (DeferredProvider) componentContext.getProvider(LoaderComponent.class);
                return new ComponentHolder.Factory(deferredProvider);
        }
    }

    @Override
    public Object convert(Object obj) {
        // Wraps each recognized text block in a result block.
        TextBlock textBlock = (TextBlock) obj;
        return new TextResult.Block(textBlock);
    }

    @Override
    public void accept(Object obj, Object obj2) {
        throw null;
    }
}
