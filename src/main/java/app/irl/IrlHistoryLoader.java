/*
 * Downloads the IRL history series as a zip archive, extracts its values CSV and turns it into a
 * sorted list of {year, quarter, value} rows. fetchIrlHistory handles the HTTP request and the
 * archive, then hands the decoded text to parseIrlCsv, which cleans each field with
 * unquoteCsvField. The same class also holds small argument-check helpers and a view-tag setter
 * for a back-press dispatcher owner. Its ComponentFactory create starts a background cleanup
 * thread around a fresh CleanerRegistry.
 */
package app.irl;

import android.content.Context;
import android.view.View;

import androidx.activity.OnBackPressedDispatcherOwner;
import app.text.TextFormats;

import app.checks.Preconditions;
import app.cleaner.CleanerRegistry;
import app.cleaner.CleanupToken;
import app.cleaner.PhantomCleanupRef;
import app.components.CleanerTask;
import app.components.ComponentContext;
import app.components.ComponentFactory;
import app.util2.RowOrderComparator;

import com.elrara.bailliko.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.ReferenceQueue;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IrlHistoryLoader implements ComponentFactory {
    public static Context appContext;
    public static Boolean historyLoaded;

    public static void checkArgument(String str, boolean z) {
        if (!z) {
            throw new IllegalArgumentException(str);
        }
    }

    public static void checkNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Normalises one CSV field. Null becomes an empty string, and surrounding whitespace and a
     * leading byte order mark are dropped. A field wrapped in double quotes then loses them and
     * has each doubled quote collapsed to one, so "a""b" with spaces around becomes a"b. The
     * length check of two stops a lone quote character from being treated as a wrapped field.
     */
    public static String unquoteCsvField(String str) {
        String trim = str == null ? "" : str.trim();
        if (trim.startsWith("\uFEFF")) {
            trim = trim.substring(1);
        }
        if (trim.length() >= 2 && trim.charAt(0) == '\"' && trim.charAt(trim.length() - 1) == '\"') {
            trim = trim.substring(1, trim.length() - 1).replace("\"\"", "\"");
        }
        // Trims again so whitespace that sat inside the quotes is also removed.
        return trim.trim();
    }

    /**
     * Throws IOException for a non-2xx status, for a missing or oversized values entry, or for any
     * parse failure from parseIrlCsv. The finally block disconnects the connection in every case.
     */
    public static ArrayList fetchIrlHistory() throws IOException {
        // The end year passed between the two URL fragments is the current year of a French-locale
        // calendar plus one; Calendar field 1 is YEAR.
        String url = TextFormats.withCount("https://bdm.insee.fr/series/001515333/csv?lang=fr&ordre=antechronologique&transposition=donnees_colonne&periodeDebut=4&anneeDebut=2002&periodeFin=4&anneeFin=", Calendar.getInstance(Locale.FRANCE).get(1) + 1, "&revision=sans_revisions");
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(app.util2.HttpHelper.serverUrl(url)).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(20000);
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestProperty("Accept", "application/zip, application/octet-stream, */*");
        httpURLConnection.setRequestProperty("User-Agent", "Bailliko Android - source INSEE");
        try {
            int responseCode = httpURLConnection.getResponseCode();
            // Any status outside 200–299 is treated as a failure before the body is read.
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("Réponse INSEE HTTP " + responseCode);
            }
            String str = null;
            try (ZipInputStream zipInputStream = new ZipInputStream(httpURLConnection.getInputStream())) {
                ZipEntry nextEntry;
                while ((nextEntry = zipInputStream.getNextEntry()) != null) {
                    // Only the entry with this name is read, compared without regard to case.
                    // Other entries are skipped, and the loop stops at the first match.
                    if ("valeurs_trimestrielles.csv".equalsIgnoreCase(nextEntry.getName())) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int i = 0;
                        while (true) {
                            int read = zipInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            // The running total counts every byte read from the entry, so the
                            // limit applies to the decompressed size rather than to any single
                            // read.
                            i += read;
                            // Entries larger than 1 MiB are rejected
                            if (i > 1048576) {
                                throw new IOException("Fichier IRL INSEE trop volumineux");
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        // The entry bytes are decoded as UTF-8; a leading byte order mark survives
                        // here and is removed later by unquoteCsvField.
                        str = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
            // str stays null when no entry matched, which leads to the missing-file exception
            // below.
            if (str != null) {
                return parseIrlCsv(str);
            }
            throw new IOException("Fichier de valeurs IRL absent de l’archive INSEE");
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Parses the text line by line and returns only after finding an idBank row that names the
     * expected series and at least 50 distinct quarters. Rows are keyed by year and quarter, so a
     * repeated period keeps the last value seen.
     */
    public static ArrayList parseIrlCsv(String str) throws IOException {
        HashMap hashMap = new HashMap();
        BufferedReader bufferedReader = new BufferedReader(new StringReader(str));
        boolean idBankFound = false;
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine != null) {
                // The limit of -1 keeps trailing empty fields; lines with fewer than two fields
                // are ignored.
                String[] split = readLine.split(";", -1);
                if (split.length >= 2) {
                    String unquoteCsvField = unquoteCsvField(split[0]);
                    String unquoteCsvField2 = unquoteCsvField(split[1]);
                    // The idBank check only sets a flag, so its position in the file does not
                    // matter: the flag is read after the last line.
                    if ("idBank".equalsIgnoreCase(unquoteCsvField) && "001515333".equals(unquoteCsvField2)) {
                        idBankFound = true;
                    } else if (unquoteCsvField.matches("\\d{4}-T[1-4]") && !unquoteCsvField2.isEmpty()) {
                        // A value that is not a number is skipped silently rather than failing the
                        // whole parse.
                        try {
                            int parseInt = Integer.parseInt(unquoteCsvField.substring(0, 4));
                            int parseInt2 = Integer.parseInt(unquoteCsvField.substring(6, 7));
                            double parseDouble = Double.parseDouble(unquoteCsvField2.replace(',', '.'));
                            // Rows before 2002 or with a value outside 50 to 250 are dropped
                            // without error.
                            if (parseInt >= 2002 && parseInt2 >= 1 && parseInt2 <= 4 && !(parseDouble < 50.0d) && !(parseDouble > 250.0d)) {
                                hashMap.put(parseInt + "-" + parseInt2, new double[]{(double) parseInt, (double) parseInt2, parseDouble});
                            }
                        } catch (NumberFormatException unused) {
                        }
                    }
                }
            } else if (!idBankFound) {
                throw new IOException("La série téléchargée ne correspond pas à l’IRL INSEE 001515333");
            } else if (hashMap.size() >= 50) {
                ArrayList arrayList = new ArrayList(hashMap.values());
                // RowOrderComparator decides the final order of the {year, quarter, value} arrays.
                Collections.sort(arrayList, new RowOrderComparator());
                return arrayList;
            } else
                throw new IOException("Historique IRL INSEE incomplet");
        }
    }

    /**
     * Stores the owner as a tag on the view under a fixed resource id. The view must not be null,
     * but a null owner is stored as given.
     */
    public static final void setViewTreeOnBackPressedDispatcherOwner(View view, OnBackPressedDispatcherOwner onbackpresseddispatcherowner) {
        Preconditions.checkNotNullParameter(view, "<this>");
        view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onbackpresseddispatcherowner);
    }

    @Override
    public Object create(ComponentContext componentContext) {
        CleanerRegistry cleanerRegistry = new CleanerRegistry();
        CleanupToken cleanupToken = new CleanupToken();
        ReferenceQueue referenceQueue = cleanerRegistry.queue;
        Set references = cleanerRegistry.references;
        // Adding the reference to the registry's set keeps the phantom reference itself reachable,
        // which Java requires for it to be enqueued later.
        references.add(new PhantomCleanupRef(cleanerRegistry, referenceQueue, references, cleanupToken));
        // The cleaner runs on its own daemon thread
        CleanerTask cleanerTask = new CleanerTask(referenceQueue, 1, references);
        Thread thread = new Thread(cleanerTask, "MlKitCleaner");
        thread.setDaemon(true);
        thread.start();
        return cleanerRegistry;
    }
}
