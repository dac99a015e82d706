/*
 * Draws the app's PDF documents with PdfDocumentBuilder, which fills A4 pages from top to bottom.
 * It moves a shared cursorY down the page and starts a new page whenever reserveHeight finds that
 * the requested height would pass BOTTOM. Most generate methods load the lease, tenant and
 * property from BailDatabase, and the null-tolerant helpers print a missing one as empty text.
 * save then writes the file under a name taken from the title and inserts a Document row pointing
 * at it. Letters share the letter header and the closeLetter ending, and the tax pages share the
 * 2044 line list.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import app.db.BailDatabase;
import app.model.Bailleur;
import app.model.Depense;
import app.model.Document;
import app.model.EtatLieux;
import app.model.Garant;
import app.model.InsurancePolicy;
import app.model.Invoice;
import app.model.Lease;
import app.model.Memo;
import app.model.MeterReading;
import app.model.Party;
import app.model.Property;
import app.model.ReminderLetter;
import app.model.RentCall;
import app.model.RentPayment;
import app.model.RentRevision;
import app.model.Tenant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Documents PDF de l'application (quittances, courriers, rapports, échéanciers...), dessinés sur
 * des pages A4 (595 x 842 pt) et rangés dans Documents/Bailliko, chacun inscrit dans la table des
 * documents. Le contrat type est fait par LeaseContractPdf, l'état des lieux par RentalReportPdf.
 */
public final class PdfGenerator {

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private PdfGenerator() {}

    /** Pages A4 remplies de haut en bas : titres, lignes libellé / valeur, tableaux, paragraphes. */
    public static final class PdfDocumentBuilder {
        /**
         * Coordinates are in points on the 595 x 842 page. Text runs between LEFT and RIGHT,
         * content stays between TOP and BOTTOM, the footer sits below at 800–814, and LINE is the
         * height of one text line.
         */
        public static final float LEFT = 50f, RIGHT = 545f, TOP = 50f, BOTTOM = 780f, LINE = 14f;
        /**
         * When true, footerText is drawn at the top of each page instead of after the page number.
         * newPage reads it, so it must be set before the first page opens for that page to get the
         * header.
         */
        public boolean showHeader;
        /**
         * The footer of every finished page shows these initials when either one is set.
         */
        public Bitmap leaseInitialImage;
        public Bitmap tenantInitialImage;
        /**
         * Top of the free space on the current page; every add method draws relative to it and
         * then moves it down.
         */
        public float cursorY;
        /**
         * Stays null until the first reserveHeight or saveTo opens a page. addSignature draws on
         * it without reserving, so callers reserve space first.
         */
        public Canvas canvas;
        /**
         * Paints created with size 0 are stroke paints with a 0.8 pt line; the others are text
         * paints of the given size.
         */
        public final Paint boxPaint = paint(0xFF1F3A5F, 0, false, Paint.Style.STROKE);
        public final Paint titlePaint = paint(0xFF1F3A5F, 20, true, Paint.Style.FILL);
        public final Paint subtitlePaint = paint(0xFF555555, 11, false, Paint.Style.FILL);
        public final Paint cardPaint = paint(0xFFEEF3F8, 0, false, Paint.Style.FILL);
        public final Paint headingPaint = paint(0xFF1F3A5F, 12, true, Paint.Style.FILL);
        public final Paint bodyPaint = paint(0xFF000000, 10, false, Paint.Style.FILL);
        public final Paint boldPaint = paint(0xFF000000, 10, true, Paint.Style.FILL);
        public final Paint notePaint = paint(0xFF777777, 8, false, Paint.Style.FILL);
        public final Paint linePaint = paint(0xFFAAAAAA, 0, false, Paint.Style.STROKE);
        /**
         * The generation notice; showHeader decides whether it goes in the header or in the
         * footer.
         */
        private final String footerText;
        private final PdfDocument document = new PdfDocument();
        private PdfDocument.Page page;
        /**
         * Number of the open page, counting from 1.
         */
        private int pageNumber;

        public PdfDocumentBuilder(String footerText) {
            this.footerText = footerText;
        }

        /**
         * A size of 0 marks a line paint, which gets a stroke width instead of a text size.
         */
        private static Paint paint(int color, float size, boolean bold, Paint.Style style) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            p.setStyle(style);
            if (size > 0) p.setTextSize(size);
            else p.setStrokeWidth(0.8f);
            p.setTypeface(Typeface.create(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL));
            return p;
        }

        /** Saut de page si la hauteur demandée ne tient plus ; la première page s'ouvre ici. */
        public void reserveHeight(float height) {
            // When page is null nothing is open yet, so the first call always starts page 1. For
            // example, cursorY 770 plus height 14 gives 784, which is more than 780, so the
            // content moves to a new page at cursorY 50.
            if (page == null || cursorY + height > BOTTOM) newPage();
        }

        private void newPage() {
            // The current page is finished first, so its footer is drawn before the next page
            // starts.
            if (page != null) finishPage();
            // The counter is incremented before use, so the first page is numbered 1.
            page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, ++pageNumber).create());
            canvas = page.getCanvas();
            cursorY = TOP;
            // The header text at y 30 and its rule at y 36 sit in the top margin, above TOP.
            if (showHeader) {
                canvas.drawText(footerText, LEFT, 30, notePaint);
                canvas.drawLine(LEFT, 36, RIGHT, 36, linePaint);
            }
        }

        /** Pied de page : numéro, mention et paraphes des parties. */
        private void finishPage() {
            // The footer rule at 800 lies below BOTTOM (780), so content placed through
            // reserveHeight stays above it.
            canvas.drawLine(LEFT, 800, RIGHT, 800, linePaint);
            // For example, page 2 with showHeader false reads "Page 2  •  " followed by the
            // generation notice.
            canvas.drawText("Page " + pageNumber + (showHeader ? "" : "  •  " + footerText), LEFT, 814, notePaint);
            // Two boxes of up to 55 x 24 pt, at x 425 and x 485, to the right of the "Paraphes"
            // label.
            if (leaseInitialImage != null || tenantInitialImage != null) {
                canvas.drawText("Paraphes :", 380, 814, notePaint);
                drawImage(leaseInitialImage, 425, 803, 55, 24);
                drawImage(tenantInitialImage, 485, 803, 55, 24);
            }
            // Every started page must be finished once, before the next startPage and before
            // writeTo.
            document.finishPage(page);
        }

        private void drawImage(Bitmap bitmap, float x, float y, float maxW, float maxH) {
            // A missing or empty bitmap is skipped and leaves a blank area, for example room to
            // sign by hand.
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return;
            // The scale keeps the aspect ratio and fits the image inside maxW x maxH, enlarging
            // small images too. A 600 x 200 image in a 180 x 60 box scales by min(0.3, 0.3) = 0.3
            // and is drawn at 180 x 60.
            float scale = Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale), null);
        }

        /** Titre centré, sous-titre facultatif, filet. */
        public void addTitle(String title, String subtitle) {
            // 70 pt is enough for the title step (30), a subtitle (18) and the rule step (16),
            // which total 64.
            reserveHeight(70);
            // The title is centred on the full 595 pt page width, not between the margins; its
            // baseline is 20 pt below the cursor.
            canvas.drawText(title, (595 - titlePaint.measureText(title)) / 2, cursorY + 20, titlePaint);
            cursorY += 30;
            // subtitle must not be null; callers pass "" when there is none.
            if (!subtitle.isEmpty()) {
                canvas.drawText(subtitle, (595 - subtitlePaint.measureText(subtitle)) / 2, cursorY + 12, subtitlePaint);
                cursorY += 18;
            }
            canvas.drawLine(LEFT, cursorY + 4, RIGHT, cursorY + 4, boxPaint);
            cursorY += 16;
        }

        public void addSectionTitle(String title) {
            // Un titre n'est jamais laissé seul en bas de page.
            reserveHeight(60);
            // The title takes 32 pt in all (8 pt gap plus 24 pt), which leaves 28 pt of the
            // reserved 60, two body lines, on the same page.
            cursorY += 8;
            canvas.drawText(title, LEFT, cursorY + 12, headingPaint);
            canvas.drawLine(LEFT, cursorY + 16, RIGHT, cursorY + 16, linePaint);
            cursorY += 24;
        }

        /** Texte coupé aux mots entre x et la marge droite ; chaque "\n" ouvre une ligne. */
        public void addText(float x, String text, Paint paint) {
            // null text prints as one empty line, because splitting "" gives one empty part. Blank
            // lines in the middle are kept, but split drops trailing line breaks.
            for (String part : (text == null ? "" : text).split("\n")) {
                for (String line : wrap(paint, part, RIGHT - x)) {
                    // Each line reserves its own height, so a long paragraph can break across
                    // pages between lines.
                    reserveHeight(LINE);
                    canvas.drawText(line, x, cursorY + 10, paint);
                    cursorY += LINE;
                }
            }
        }

        public void addParagraph(String text) {
            addText(LEFT, text, bodyPaint);
            // Adds a 6 pt gap after each paragraph.
            cursorY += 6;
        }

        /** Libellé en gras à gauche, valeur (sur plusieurs lignes au besoin) en colonne. */
        public void addKeyValue(String key, String value) {
            // The value wraps in a 305 pt column (495 minus 190) that starts 190 pt to the right
            // of LEFT.
            ArrayList<String> lines = wrap(bodyPaint, value, RIGHT - LEFT - 190);
            // All lines of one entry are reserved together, so a label and its value start on the
            // same page.
            reserveHeight(LINE * lines.size());
            canvas.drawText(key, LEFT, cursorY + 10, boldPaint);
            for (String line : lines) {
                canvas.drawText(line, LEFT + 190, cursorY + 10, bodyPaint);
                cursorY += LINE;
            }
            // Adds a 2 pt gap between entries.
            cursorY += 2;
        }

        /**
         * Ligne de tableau : cols donne le bord gauche de chaque colonne, la dernière finit à la
         * marge. Les montants sont alignés à droite ; l'en-tête est en gras sur fond teinté.
         */
        public void addRow(float[] cols, String[] cells, boolean header) {
            reserveHeight(18);
            // Rows are always 18 pt high; a header row gets the tinted background across the full
            // width.
            if (header) canvas.drawRect(LEFT, cursorY, RIGHT, cursorY + 18, cardPaint);
            Paint p = header ? boldPaint : bodyPaint;
            for (int i = 0; i < cells.length; i++) {
                // A cell's right edge is the next column's left edge, or RIGHT for the last cell,
                // so cols needs at least as many entries as cells.
                float x0 = cols[i], x1 = i + 1 < cols.length ? cols[i + 1] : RIGHT;
                // Only the first wrapped line is drawn, so overlong cell text is cut to what fits
                // the column minus 6 pt of padding.
                String cell = wrap(p, cells[i], x1 - x0 - 6).get(0);
                // The test uses the whole cell text. A cell such as "1 250,00 €" (only digits,
                // spaces, commas and dots, with an optional sign and a trailing " €" or " %") is
                // right-aligned 3 pt inside the column's right edge. Plain numbers such as a year
                // or a row index also match, while "Loyer" is left-aligned 3 pt in.
                boolean amount = cells[i].matches("[-+]?[0-9 ,.]+( €| %)?");
                canvas.drawText(cell, amount ? x1 - 3 - p.measureText(cell) : x0 + 3, cursorY + 13, p);
            }
            canvas.drawLine(LEFT, cursorY + 18, RIGHT, cursorY + 18, linePaint);
            cursorY += 18;
        }

        /**
         * Moves the cursor without reserving, so the next add call decides whether a page break is
         * needed.
         */
        public void addSpace(int height) {
            cursorY += height;
        }

        /** Signature à x : libellé puis image (ou blanc laissé pour signer à la main). */
        public void addSignature(float x, String label, Bitmap signature) {
            // Draws at the cursor without reserving space or moving the cursor. Callers reserve
            // the 76 pt it can use (label, then an image of up to 60 pt starting 16 pt lower) and
            // move cursorY themselves.
            canvas.drawText(label, x, cursorY + 10, boldPaint);
            drawImage(signature, x, cursorY + 16, 180, 60);
        }

        /** Bloc des deux signatures : le bailleur à gauche, l'autre partie à droite. */
        public void addSignatures(String rightLabel, Bitmap landlordSignature, Bitmap tenantSignature) {
            // Both signatures share one band: 90 pt is reserved and 86 pt is consumed.
            reserveHeight(90);
            // The left slot is always labelled "Le bailleur", whatever bitmap the caller passes.
            addSignature(LEFT, "Le bailleur", landlordSignature);
            addSignature(320, rightLabel, tenantSignature);
            cursorY += 86;
        }

        public void saveTo(File file) throws IOException {
            // If nothing was drawn, one blank page is opened, so the file always has at least one
            // page.
            if (page == null) newPage();
            // The open page is finished here; saveTo can run only once, because the document is
            // closed afterwards.
            finishPage();
            FileOutputStream out = new FileOutputStream(file);
            // out and the document are closed even when writeTo throws; the exception then skips
            // record in save.
            try {
                document.writeTo(out);
            } finally {
                out.close();
                document.close();
            }
        }

        /** Coupe aux espaces pour tenir dans width ; un mot trop long est coupé. Toujours au moins une ligne. */
        public static ArrayList<String> wrap(Paint paint, String text, float width) {
            ArrayList<String> lines = new ArrayList<>();
            // The text is trimmed first, so leading and trailing spaces never count toward the
            // width.
            String rest = text == null ? "" : text.trim();
            while (paint.measureText(rest) > width) {
                // breakText gives how many characters fit; at least 1 is taken, so even a single
                // glyph wider than width still moves the loop forward.
                int n = Math.max(1, paint.breakText(rest, true, width, null));
                // The search looks for a space at or before the cut point, so a break between
                // words is preferred.
                int space = rest.lastIndexOf(' ', n);
                // The cut is mid-word only when no space lies after position 0. For example, if
                // only "Provision pour ch" fits, the space at index 14 is found and the line
                // becomes "Provision pour", leaving "charges" for the next line.
                int cut = space > 0 && n < rest.length() ? space : n;
                lines.add(rest.substring(0, cut).trim());
                rest = rest.substring(cut).trim();
            }
            // The last piece is always added, even when it is "", which is why addRow can read
            // get(0).
            lines.add(rest);
            return lines;
        }
    }

    // ── Dossiers ──────────────────────────────────────────────────────────

    /** Documents/Bailliko dans l'espace externe de l'application (partagé par le FileProvider). */
    public static File getOutputDir(Context ctx) {
        // Internal storage is used instead when getExternalFilesDir returns null.
        File base = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File dir = new File(base != null ? base : ctx.getFilesDir(), "Bailliko");
        // The folder may already exist, so the result of mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    /** Exports de données (CSV, JSON), dans le dossier des documents. */
    public static File getExportDir(Context ctx) {
        File dir = new File(getOutputDir(ctx), "Exports");
        dir.mkdirs();
        return dir;
    }

    // ── Aides communes ───────────────────────────────────────────────────

    private static PdfDocumentBuilder newDocument(String title, String subtitle) {
        // Each standalone document gets the generation notice as its footer text, and its title
        // block opens page 1.
        PdfDocumentBuilder p = new PdfDocumentBuilder("Document généré par Bailliko le " + FormatUtils.todayFrench());
        p.addTitle(title, subtitle);
        return p;
    }

    /** Fichier du dossier des documents, au nom tiré du titre (lettres, chiffres, espaces en "_"). */
    private static File outputFile(Context ctx, String title) {
        // Characters outside the kept set are removed, then each run of spaces becomes one
        // underscore: "Inventaire_T2 45 m²" becomes "Inventaire_T2_45_m.pdf". A file that already
        // has that name is overwritten.
        return new File(getOutputDir(ctx), title.replaceAll("[^a-zA-Z0-9àâäéèêëîïôöùûüç _-]", "").trim().replaceAll(" +", "_") + ".pdf");
    }

    /** Inscrit le fichier dans la table des documents (type, id de référence, date du jour). */
    private static File record(BailDatabase db, String type, long refId, File file) {
        Document doc = new Document();
        doc.type = type;
        doc.createdDate = FormatUtils.todayIso();
        // The title shown is the file name without its ".pdf" extension.
        doc.title = file.getName().replace(".pdf", "");
        doc.path = file.getAbsolutePath();
        // refId is 0 for documents not tied to one record, such as yearly statements and
        // schedules.
        doc.refId = refId;
        db.insertDocument(doc);
        return file;
    }

    /**
     * The row is inserted only after the file is written, because saveTo throws before record
     * runs.
     */
    private static File save(Context ctx, BailDatabase db, PdfDocumentBuilder p, String type, long refId, String title)
            throws IOException {
        File file = outputFile(ctx, title);
        p.saveTo(file);
        return record(db, type, refId, file);
    }

    private static String euro(double v) {
        return FormatUtils.formatEuro(v);
    }

    /**
     * When toFrenchDate gives "", the date prints as "..." so the sentence still reads, for
     * example "depuis le ...".
     */
    private static String date(String iso) {
        String fr = FormatUtils.toFrenchDate(iso);
        return fr.isEmpty() ? "..." : fr;
    }

    /**
     * name adds the civility and is used to address the tenant; who, without it, goes into file
     * names. Both give "" for a null tenant.
     */
    private static String name(Tenant t) {
        return t == null ? "" : (t.civility + " " + t.getDisplayName()).trim();
    }

    private static String who(Tenant t) {
        return t == null ? "" : t.getDisplayName();
    }

    private static String address(Property b) {
        return b == null ? "" : b.getFullAddress();
    }

    private static String landlordName(Context ctx) {
        return AppSettings.getBusinessName(ctx);
    }

    /**
     * Puts name, address, phone and email one per line. Collapsing repeated line breaks and
     * trimming removes empty settings, so without phone and email only name and address remain.
     */
    private static String landlordBlock(Context ctx) {
        return (landlordName(ctx) + "\n" + AppSettings.getBusinessAddress(ctx) + "\n" + AppSettings.getBusinessPhone(ctx)
                + "\n" + AppSettings.getBusinessEmail(ctx)).replaceAll("\n+", "\n").trim();
    }

    /**
     * Decoded with a 600 argument; if it comes back null, drawImage draws nothing and the space
     * stays blank.
     */
    private static Bitmap landlordSignature(Context ctx) {
        return SignatureStorage.decodeScaledBitmap(SignatureStorage.getLandlordSignatureFile(ctx), 600);
    }

    /** Parties, logement et bail en lignes libellé / valeur. */
    private static void addLeaseParties(Context ctx, PdfDocumentBuilder p, Lease lease, Tenant t, Property b) {
        // The multi-line landlord block is flattened into one comma-separated value.
        p.addKeyValue("Bailleur", landlordBlock(ctx).replace("\n", ", "));
        p.addKeyValue("Locataire", name(t));
        p.addKeyValue("Logement", address(b));
        // The lease line is left out when the lease was not found.
        if (lease != null) p.addKeyValue("Bail", lease.legalRegime + " depuis le " + date(lease.startDate));
    }

    /** En-tête de courrier : expéditeur, destinataire, date, mode d'envoi et objet. */
    private static PdfDocumentBuilder letter(String from, String to, String subject, boolean registered) {
        // Letters get no title block; the first addText opens page 1. The recipient and the date
        // sit in the right column from x 320.
        PdfDocumentBuilder p = new PdfDocumentBuilder("Courrier généré par Bailliko le " + FormatUtils.todayFrench());
        p.addText(PdfDocumentBuilder.LEFT, from, p.bodyPaint);
        p.addSpace(16);
        p.addText(320, to, p.boldPaint);
        p.addSpace(16);
        p.addText(320, "Le " + FormatUtils.todayFrench(), p.bodyPaint);
        p.addSpace(16);
        // Only registered letters carry the "recommandée avec accusé de réception" line.
        if (registered) p.addText(PdfDocumentBuilder.LEFT, "Lettre recommandée avec accusé de réception", p.boldPaint);
        p.addText(PdfDocumentBuilder.LEFT, "Objet : " + subject, p.boldPaint);
        p.addSpace(12);
        return p;
    }

    /** Signature à droite. */
    private static void sign(PdfDocumentBuilder p, String signer, Bitmap signature) {
        // Reserves the 90 pt band that addSignature does not reserve itself, then moves past 86 pt
        // of it.
        p.reserveHeight(90);
        p.addSignature(320, signer, signature);
        p.cursorY += 86;
    }

    /** Formule de politesse et signature à droite. */
    private static void closeLetter(PdfDocumentBuilder p, String signer, Bitmap signature) {
        p.addParagraph("Je vous prie d'agréer, Madame, Monsieur, l'expression de mes salutations distinguées.");
        sign(p, signer, signature);
    }

    /**
     * Two-column amount tables: the label starts at 50 and the amount column runs from 350 to the
     * right margin.
     */
    private static final float[] AMOUNT_COLS = {50, 350};

    // ── Loyers ───────────────────────────────────────────────────────────

    /** Quittance de loyer d'une échéance (reçu si elle n'est pas entièrement payée). */
    public static File generateQuittance(Context ctx, BailDatabase db, RentCall q) throws IOException {
        // The lookups cascade: without a lease, tenant and property stay null and print as empty
        // text.
        Lease lease = db.findBail(q.leaseId);
        Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
        Property b = lease == null ? null : db.findBien(lease.propertyId);
        // A rent call that is not fully paid gives a receipt. This changes the title, the closing
        // sentence, and whether the notice about earlier receipts is added.
        PdfDocumentBuilder p = newDocument(q.isPaid() ? "QUITTANCE DE LOYER" : "REÇU DE PAIEMENT PARTIEL",
                "Période : " + q.getPeriodLabel());
        addLeaseParties(ctx, p, lease, t, b);
        // The period starts on day 01. The end starts from day 31 of the month and goes through
        // clampDayToMonth before formatting.
        p.addKeyValue("Période", "du " + FormatUtils.toFrenchDate(String.format("%04d-%02d-01", q.year, q.month))
                + " au " + FormatUtils.toFrenchDate(FormatUtils.clampDayToMonth(q.year, String.format("%04d-%02d-31", q.year, q.month))));
        p.addSpace(6);
        p.addRow(AMOUNT_COLS, new String[]{"Détail", "Montant"}, true);
        p.addRow(AMOUNT_COLS, new String[]{"Loyer hors charges", euro(q.rent)}, false);
        p.addRow(AMOUNT_COLS, new String[]{"Provision pour charges", euro(q.charges)}, false);
        p.addRow(AMOUNT_COLS, new String[]{"Total dû", euro(q.totalAmount)}, true);
        p.addRow(AMOUNT_COLS, new String[]{"Montant payé", euro(q.paidAmount)}, false);
        p.addSpace(8);
        p.addKeyValue("Date de paiement", date(q.paymentDate));
        // An empty payment method omits the line; paymentMethod must not be null.
        if (!q.paymentMethod.isEmpty()) p.addKeyValue("Mode de paiement", q.paymentMethod);
        p.addSpace(6);
        p.addParagraph("Je soussigné(e) " + landlordName(ctx) + ", bailleur du logement désigné ci-dessus, déclare avoir reçu de "
                + name(t) + " la somme de " + euro(q.paidAmount) + " au titre du loyer et des charges de la période "
                + q.getPeriodLabel() + (q.isPaid() ? ", et lui en donne quittance, sous réserve de tous mes droits."
                : ". Ce reçu ne vaut pas quittance : il reste dû " + euro(q.getBalance()) + "."));
        // The notice about cancelling earlier receipts and free delivery is added only to a full
        // quittance.
        if (q.isPaid()) p.addParagraph("Cette quittance annule tous les reçus qui auraient pu être établis précédemment en cas de paiement partiel du montant ci-dessus. Elle est délivrée gratuitement (art. 21 de la loi du 6 juillet 1989).");
        p.addSpace(8);
        sign(p, "Fait le " + FormatUtils.todayFrench() + ", le bailleur", landlordSignature(ctx));
        // The month is zero-padded in the file name, so month 3 gives "_03".
        return save(ctx, db, p, "quittance", q.leaseId,
                "Quittance_" + who(t) + "_" + q.year + "_" + String.format("%02d", q.month));
    }

    /** Texte de relance selon le niveau : 1 rappel amical, 2 relance formelle, 3 mise en demeure. */
    public static String buildRelanceMessage(int level, String periodLabel, double amount) {
        String due = "le loyer de " + periodLabel + " (reste dû : " + euro(amount) + ")";
        String body;
        // Any level of 1 or less gets the friendly reminder, level 2 the formal one, and every
        // level above 2 the formal notice. amount is printed as the remaining balance.
        if (level <= 1) {
            body = "Sauf erreur de notre part, " + due + " n'a pas encore été réglé. Il s'agit sans doute d'un simple oubli : "
                    + "merci de bien vouloir procéder au règlement dans les meilleurs délais.\n"
                    + "Si votre paiement a été effectué entre-temps, merci de ne pas tenir compte de ce message.";
        } else if (level == 2) {
            body = "Malgré notre précédent rappel, " + due + " reste impayé à ce jour.\n"
                    + "Nous vous demandons de régulariser cette situation sous 8 jours à réception du présent courrier. "
                    + "En cas de difficulté, nous vous invitons à nous contacter sans tarder afin de convenir d'un échéancier.";
        } else {
            body = "Malgré nos relances, " + due + " demeure impayé.\n"
                    + "Par la présente, nous vous mettons en demeure de régler cette somme sous 8 jours à compter de la réception "
                    + "de ce courrier. À défaut, nous engagerons la procédure prévue au bail (commandement de payer, clause "
                    + "résolutoire) et solliciterons, le cas échéant, la caution.";
        }
        return "Madame, Monsieur,\n\n" + body + "\n\nCordialement.";
    }

    /** Courrier de relance d'une échéance impayée ; la mise en demeure part en recommandé. */
    public static File buildRelancePdf(Context ctx, BailDatabase db, ReminderLetter r) throws IOException {
        // A missing rent call leaves the period empty and the balance at 0, and drops the amount
        // table.
        RentCall q = db.findQuittance(r.rentCallId);
        Lease lease = q == null ? null : db.findBail(q.leaseId);
        Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
        Property b = lease == null ? null : db.findBien(lease.propertyId);
        String period = q == null ? "" : q.getPeriodLabel();
        PdfDocumentBuilder p = letter(landlordBlock(ctx), name(t) + "\n" + address(b),
                r.subject.isEmpty() ? r.defaultSubject() + " - " + period : r.subject, r.level >= 3);
        // A custom message replaces the generated text unless it is null or only whitespace.
        p.addParagraph(r.message != null && !r.message.trim().isEmpty() ? r.message
                : buildRelanceMessage(r.level, period, q == null ? 0 : q.getBalance()));
        if (q != null) {
            p.addRow(AMOUNT_COLS, new String[]{"Échéance " + period, "Montant"}, true);
            p.addRow(AMOUNT_COLS, new String[]{"Total appelé", euro(q.totalAmount)}, false);
            p.addRow(AMOUNT_COLS, new String[]{"Déjà réglé", euro(q.paidAmount)}, false);
            p.addRow(AMOUNT_COLS, new String[]{"Reste dû", euro(q.getBalance())}, true);
            p.addSpace(10);
        }
        sign(p, landlordName(ctx), landlordSignature(ctx));
        // Without a lease, the document is recorded with reference id 0.
        return save(ctx, db, p, "relance", lease == null ? 0 : lease.id,
                "Relance_" + r.level + "_" + who(t) + "_" + period);
    }

    // ── Bail et courriers liés ───────────────────────────────────────────

    /** Bail simple (régimes autres que vide, meublé et mobilité, qui ont le contrat type). */
    public static File generateLeasePdf(Context ctx, BailDatabase db, Lease lease) throws IOException {
        // The tenant and the property may be null; their lines then print empty.
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        PdfDocumentBuilder p = newDocument("CONTRAT DE LOCATION", lease.legalRegime);
        p.addSectionTitle("Les parties");
        p.addKeyValue("Bailleur", landlordBlock(ctx).replace("\n", ", "));
        // The email is appended only when a tenant exists and has one.
        p.addKeyValue("Locataire", name(t) + (t == null || t.email.isEmpty() ? "" : ", " + t.email));
        p.addSectionTitle("Le bien loué");
        p.addKeyValue("Adresse", address(b));
        // Surface and room count are added only when they are positive.
        if (b != null) p.addKeyValue("Type", b.kind + (b.surface > 0 ? ", " + FormatUtils.formatAmount(b.surface) + " m²" : "")
                + (b.rooms > 0 ? ", " + b.rooms + " pièce(s)" : ""));
        p.addSectionTitle("Durée");
        p.addKeyValue("Prise d'effet", date(lease.startDate));
        // An empty endDate means an open-ended lease.
        p.addKeyValue("Fin", lease.endDate.isEmpty() ? "durée indéterminée" : date(lease.endDate));
        p.addSectionTitle("Conditions financières");
        p.addKeyValue("Loyer mensuel hors charges", euro(lease.rentAmount));
        p.addKeyValue("Charges mensuelles", euro(lease.chargesAmount));
        p.addKeyValue("Total mensuel", euro(lease.getTotalMonthlyRent()));
        p.addKeyValue("Dépôt de garantie", euro(lease.depositAmount));
        if (lease.paymentDay > 0) p.addKeyValue("Paiement", "le " + lease.paymentDay + " de chaque mois");
        // The IRL line is printed only when a reference index is set.
        if (lease.irlIndex > 0) p.addKeyValue("Révision annuelle (IRL)", "indice de référence T" + lease.irlQuarter + " "
                + lease.irlYear + " : " + FormatUtils.formatAmount(lease.irlIndex));
        if (!lease.notes.isEmpty()) {
            p.addSectionTitle("Conditions particulières");
            p.addParagraph(lease.notes);
        }
        p.addSectionTitle("Signatures");
        p.addParagraph("Fait en deux exemplaires, le " + FormatUtils.todayFrench() + ".");
        // The left slot gets the lease's own signature file and the right slot the tenant's file,
        // both decoded with a 600 argument.
        p.addSignatures("Le(s) locataire(s)",
                SignatureStorage.decodeScaledBitmap(SignatureStorage.getLeaseSignatureFile(ctx, lease.id), 600),
                t == null ? null : SignatureStorage.decodeScaledBitmap(SignatureStorage.getTenantSignatureFile(ctx, t.id), 600));
        // The file name joins the tenant and the city; without a property it ends with an
        // underscore.
        return save(ctx, db, p, "bail", lease.id, "Bail_" + who(t) + "_" + (b == null ? "" : b.city));
    }

    /**
     * Lettre de congé : du locataire au bailleur (direction "Locataire") ou du bailleur au locataire.
     */
    public static File generateLeasePdf(Context ctx, BailDatabase db, Lease lease, Party conge, boolean registered)
            throws IOException {
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        // The direction is compared exactly with "Locataire"; any other value, null included, is
        // treated as notice from the landlord.
        boolean byTenant = "Locataire".equals(conge.direction);
        String tenantBlock = name(t) + "\n" + address(b);
        String notice = "Le préavis de " + conge.noticeMonths + " mois court à compter du " + date(conge.notificationDate)
                + " ; le congé prendra effet le " + date(conge.effectiveDate) + ".";
        // The sender and recipient blocks swap according to who gives notice.
        PdfDocumentBuilder p = byTenant
                ? letter(tenantBlock, landlordBlock(ctx), "Congé du logement - préavis de " + conge.noticeMonths + " mois", registered)
                : letter(landlordBlock(ctx), tenantBlock, "Congé donné par le bailleur", registered);
        p.addParagraph("Madame, Monsieur,");
        if (byTenant) {
            p.addParagraph("Par la présente, je vous notifie mon congé du logement que je loue au " + address(b)
                    + ", en application de l'article 15 de la loi du 6 juillet 1989.\nMotif : " + conge.reason + "\n" + notice
                    + "\nJe vous propose de convenir d'une date pour l'état des lieux de sortie et la remise des clés, "
                    + "et vous remercie de me restituer le dépôt de garantie dans les délais légaux.");
        } else {
            p.addParagraph("Par la présente, je vous donne congé du logement situé " + address(b) + " (bail : " + lease.legalRegime
                    + "), pour le motif suivant : " + conge.reason + ", conformément à l'article 15 de la loi du 6 juillet 1989.\n"
                    + notice + "\nÀ cette date, vous devrez avoir libéré les lieux ; nous conviendrons ensemble de l'état des "
                    + "lieux de sortie et de la remise des clés.");
        }
        if (!conge.notes.isEmpty()) p.addParagraph(conge.notes);
        // A tenant's notice is signed with the tenant's name and no image, leaving room to sign by
        // hand; the landlord's carries the stored signature.
        closeLetter(p, byTenant ? name(t) : landlordName(ctx), byTenant ? null : landlordSignature(ctx));
        // "_AR" marks registered letters in the file name.
        return save(ctx, db, p, "conge", lease.id, "Conge_" + who(t) + (registered ? "_AR" : ""));
    }

    /** Courrier de révision annuelle du loyer selon l'IRL. */
    public static File buildRevisionLetter(Context ctx, BailDatabase db, Lease lease, double oldRent, double newRent,
                                           double baseIndex, double newIndex, String baseLabel, String newLabel,
                                           String effectIso, boolean automatic, boolean beforeEffect) throws IOException {
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        // The caller supplies all amounts and indices; this method only prints them. The text
        // states new rent = rent x new index / base index, for example 800 x 105 / 100 = 840.
        PdfDocumentBuilder p = letter(landlordBlock(ctx), name(t) + "\n" + address(b), "Révision annuelle du loyer (IRL)", false);
        p.addParagraph("Madame, Monsieur,");
        p.addParagraph("Conformément à la clause de révision de votre bail et à l'article 17-1 de la loi du 6 juillet 1989, "
                + "le loyer du logement situé " + address(b) + " est révisé selon la variation de l'indice de référence des "
                + "loyers (IRL) publié par l'INSEE.");
        // The label column is wider than in AMOUNT_COLS, because the values start at 330.
        float[] cols = {50, 330};
        p.addRow(cols, new String[]{"Calcul", "Valeur"}, true);
        p.addRow(cols, new String[]{"Loyer actuel hors charges", euro(oldRent)}, false);
        p.addRow(cols, new String[]{"IRL de référence (" + baseLabel + ")", FormatUtils.formatAmount(baseIndex)}, false);
        p.addRow(cols, new String[]{"Nouvel IRL (" + newLabel + ")", FormatUtils.formatAmount(newIndex)}, false);
        p.addRow(cols, new String[]{"Nouveau loyer hors charges", euro(newRent)}, true);
        p.addSpace(8);
        // beforeEffect chooses future or present tense, and automatic adds the sentence about
        // automatic preparation.
        p.addParagraph("Nouveau loyer = loyer actuel x nouvel IRL / IRL de référence, soit une variation de "
                + euro(newRent - oldRent) + " par mois. Ce loyer " + (beforeEffect ? "prendra" : "prend") + " effet le "
                + date(effectIso) + " ; les charges restent inchangées"
                + (automatic ? ". Ce courrier a été préparé automatiquement à l'approche de la date de révision." : "."));
        closeLetter(p, landlordName(ctx), landlordSignature(ctx));
        return save(ctx, db, p, "revision", lease.id, "Revision_IRL_" + who(t) + "_" + effectIso);
    }

    /** Attestation de remise en main propre d'un document au locataire. */
    public static File createAttestation(Context ctx, BailDatabase db, Lease lease, String subject, String effectIso)
            throws IOException {
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        // An empty subtitle is skipped by addTitle.
        PdfDocumentBuilder p = newDocument("ATTESTATION DE REMISE EN MAIN PROPRE", "");
        addLeaseParties(ctx, p, lease, t, b);
        p.addSpace(10);
        p.addParagraph("Je soussigné(e) " + name(t) + ", locataire du logement situé " + address(b)
                + ", reconnais avoir reçu en main propre de " + landlordName(ctx) + " le document suivant :");
        // The document name is indented to x 70 and printed in bold.
        p.addText(70, subject, p.boldPaint);
        p.addSpace(10);
        p.addParagraph("Date d'effet mentionnée : " + date(effectIso) + ".\nFait en deux exemplaires à ........................, le ....../....../..........");
        // The landlord signature fills the left slot; the tenant's slot stays blank for a
        // handwritten signature.
        p.addSignatures("Le locataire (lu et reçu)", landlordSignature(ctx), null);
        return save(ctx, db, p, "attestation_remise", lease.id, "Attestation_remise_" + who(t) + "_" + effectIso);
    }

    /** Acte de cautionnement d'un garant (art. 22-1 de la loi du 6 juillet 1989). */
    public static File generateGarantPdf(Context ctx, BailDatabase db, long garantId) throws IOException {
        Garant g = null;
        Lease lease = null;
        // The guarantor is found by scanning the guarantors of every lease. A later match
        // overwrites an earlier one, and the lease of the match is kept for the tenant and
        // property lookups.
        for (Lease l : db.listBaux()) {
            for (Garant candidate : db.listGarants(l.id)) {
                if (candidate.id == garantId) { g = candidate; lease = l; }
            }
        }
        // An unknown id throws an IOException before anything is drawn.
        if (g == null) throw new IOException("Garant introuvable");
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        // An engagement type containing "solidaire" in any case gives the joint wording; every
        // other value gives the simple wording.
        boolean solidaire = g.engagementType.toLowerCase().contains("solidaire");
        PdfDocumentBuilder p = newDocument("ACTE DE CAUTIONNEMENT", g.engagementType);
        p.addSectionTitle("La caution");
        p.addKeyValue("Nom", g.name + (g.personType.isEmpty() ? "" : " (" + g.personType + ")"));
        p.addKeyValue("Adresse", g.address);
        // Phone and email are joined by two spaces, and trim leaves only one of them when the
        // other is empty.
        p.addKeyValue("Contact", (g.phone + "  " + g.email).trim());
        if (!g.reference.isEmpty()) p.addKeyValue("Référence", g.reference);
        p.addSectionTitle("Le bail garanti");
        addLeaseParties(ctx, p, lease, t, b);
        p.addKeyValue("Loyer mensuel", euro(lease.rentAmount) + " hors charges + " + euro(lease.chargesAmount) + " de charges");
        p.addSectionTitle("Engagement");
        // A maximum of 0 or less is printed as a commitment with no limit on the amount.
        String limit = g.maxAmount > 0 ? "dans la limite de " + euro(g.maxAmount) : "sans limitation de montant";
        p.addParagraph("Je soussigné(e) " + g.name + ", demeurant " + g.address + ", déclare me porter caution "
                + (solidaire ? "solidaire" : "simple") + " de " + name(t) + " pour le paiement du loyer, des charges, des "
                + "réparations locatives et de toutes sommes dues en exécution du bail ci-dessus, " + limit + ". Le loyer est "
                + "révisable chaque année selon l'indice de référence des loyers."
                + (solidaire ? " Renonçant au bénéfice de discussion, je m'engage à payer à la place du locataire dès la "
                + "première défaillance de celui-ci." : " Le bailleur devra d'abord poursuivre le locataire avant de se retourner vers moi."));
        // Only a duration type containing "indéterminée" gets the open-ended wording; any other
        // value, empty included, limits the commitment to the initial lease term.
        p.addParagraph(g.durationType.toLowerCase().contains("indéterminée")
                ? "Engagement à durée indéterminée : je peux le résilier à tout moment ; la résiliation ne prendra effet qu'à "
                + "l'expiration du bail ou du renouvellement en cours."
                : "Engagement limité à la durée initiale du bail.");
        p.addParagraph("Je reconnais avoir reçu un exemplaire du contrat de location. Fait le " + FormatUtils.todayFrench() + ".");
        if (!g.notes.isEmpty()) p.addParagraph(g.notes);
        // The landlord signature fills the left slot; the guarantor signs by hand on the right.
        p.addSignatures("La caution (mention « Lu et approuvé »)", landlordSignature(ctx), null);
        return save(ctx, db, p, "cautionnement", lease.id, "Cautionnement_" + g.name);
    }

    // ── Dépôt de garantie ────────────────────────────────────────────────

    /** Reçu du dépôt de garantie, avec la restitution quand elle est saisie. */
    public static File generateReceipt(Context ctx, BailDatabase db, RentPayment d) throws IOException {
        // The RentPayment record holds the deposit: the amount and date paid, then the refund
        // date, deductions, reason and amount refunded.
        Lease lease = db.findBail(d.leaseId);
        Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
        Property b = lease == null ? null : db.findBien(lease.propertyId);
        PdfDocumentBuilder p = newDocument("REÇU DE DÉPÔT DE GARANTIE", "");
        addLeaseParties(ctx, p, lease, t, b);
        p.addSpace(6);
        p.addRow(AMOUNT_COLS, new String[]{"Mouvement", "Montant"}, true);
        p.addRow(AMOUNT_COLS, new String[]{"Versé le " + date(d.paymentDate), euro(d.initialAmount)}, false);
        // The withholding and refund rows appear only once a refund date is entered; refundDate
        // must not be null.
        if (!d.refundDate.isEmpty()) {
            p.addRow(AMOUNT_COLS, new String[]{"Retenues" + (d.reason.isEmpty() ? "" : " : " + d.reason), euro(d.deductions)}, false);
            p.addRow(AMOUNT_COLS, new String[]{"Restitué le " + date(d.refundDate), euro(d.refundedAmount)}, true);
        }
        p.addSpace(8);
        p.addParagraph("Je soussigné(e) " + landlordName(ctx) + " reconnais avoir reçu de " + name(t) + " la somme de "
                + euro(d.initialAmount) + " au titre du dépôt de garantie du bail ci-dessus. Cette somme, non productive "
                + "d'intérêts, est restituée dans les délais de l'article 22 de la loi du 6 juillet 1989, déduction faite des "
                + "sommes restant dues et justifiées.");
        sign(p, "Fait le " + FormatUtils.todayFrench() + ", le bailleur", landlordSignature(ctx));
        return save(ctx, db, p, "depot", d.leaseId, "Recu_depot_" + who(t));
    }

    /**
     * The tenant's own address is used when it is set, otherwise the address of the rented
     * property.
     */
    private static String tenantAddress(Tenant t, Property b) {
        return t != null && !t.address.isEmpty() ? t.address : address(b);
    }

    /** Courrier de restitution du dépôt : intégrale, ou déduction faite des retenues. */
    public static File generateDepositRefundLetter(Context ctx, BailDatabase db, Lease lease, RentPayment d,
                                                   boolean full, boolean registered) throws IOException {
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        PdfDocumentBuilder p = letter(landlordBlock(ctx), name(t) + "\n" + tenantAddress(t, b),
                "Restitution du dépôt de garantie", registered);
        p.addParagraph("Madame, Monsieur,");
        // A full refund ignores any withholdings; otherwise the refund is the deposit minus
        // deductions, for example 1200 − 350 = 850.
        double refund = full ? d.initialAmount : d.initialAmount - d.deductions;
        p.addParagraph("À la suite de votre départ du logement situé " + address(b) + " et de l'état des lieux de sortie, "
                + (full ? "je vous restitue l'intégralité de votre dépôt de garantie, soit " + euro(refund) + "."
                : "je vous restitue votre dépôt de garantie déduction faite des retenues détaillées ci-dessous, "
                + "dont les justificatifs sont joints (art. 22 de la loi du 6 juillet 1989)."));
        p.addRow(AMOUNT_COLS, new String[]{"Détail", "Montant"}, true);
        p.addRow(AMOUNT_COLS, new String[]{"Dépôt de garantie versé", euro(d.initialAmount)}, false);
        // The withholding row appears only for a partial refund.
        if (!full) p.addRow(AMOUNT_COLS, new String[]{"Retenues" + (d.reason.isEmpty() ? "" : " : " + d.reason), euro(d.deductions)}, false);
        p.addRow(AMOUNT_COLS, new String[]{"Montant restitué", euro(refund)}, true);
        p.addSpace(10);
        closeLetter(p, landlordName(ctx), landlordSignature(ctx));
        return save(ctx, db, p, "courrier_restitution", lease.id,
                "Restitution_depot_" + who(t) + (registered ? "_AR" : ""));
    }

    /** Réclamation du dépôt de garantie prévu au bail et non versé. */
    public static File generateDepositRequestLetter(Context ctx, BailDatabase db, Lease lease, RentPayment d,
                                                    boolean registered) throws IOException {
        Tenant t = db.findLocataire(lease.tenantId);
        Property b = db.findBien(lease.propertyId);
        // The deposit record's amount is used when it is positive. Otherwise, or when d is null,
        // the deposit set on the lease is claimed.
        double amount = d != null && d.initialAmount > 0 ? d.initialAmount : lease.depositAmount;
        PdfDocumentBuilder p = letter(landlordBlock(ctx), name(t) + "\n" + address(b), "Versement du dépôt de garantie", registered);
        p.addParagraph("Madame, Monsieur,");
        p.addParagraph("Le bail du logement situé " + address(b) + ", qui a pris effet le " + date(lease.startDate)
                + ", prévoit le versement d'un dépôt de garantie de " + euro(amount) + ".\nSauf erreur de ma part, cette somme "
                + "ne m'a pas encore été versée. Je vous remercie de bien vouloir procéder à ce règlement dans les meilleurs délais.");
        closeLetter(p, landlordName(ctx), landlordSignature(ctx));
        return save(ctx, db, p, "reclamation_depot", lease.id, "Reclamation_depot_" + who(t) + (registered ? "_AR" : ""));
    }

    /** Relevé annuel des mouvements datés des dépôts de garantie, avec le solde détenu. */
    public static File generateDepositStatement(Context ctx, BailDatabase db, int year) throws IOException {
        PdfDocumentBuilder p = newDocument("RELEVÉ DES DÉPÔTS DE GARANTIE", "Exercice " + year);
        // Four columns: date, movement type, lease label, and the amount from 460.
        float[] cols = {50, 120, 200, 460};
        p.addRow(cols, new String[]{"Date", "Mouvement", "Bail", "Montant"}, true);
        double[] sums = new double[3];
        for (LedgerReport.LedgerEntry e : LedgerReport.listEvents(db, year)) {
            p.addRow(cols, new String[]{FormatUtils.toFrenchDate(e.date), e.type, e.label, euro(e.amount)}, false);
            // The sum index follows the type: "Versement" goes to 0, "Restitution" to 1, and every
            // other type to 2, the withholdings. For example, 1000 paid, 700 refunded and 300
            // withheld give a yearly balance of 0.
            sums["Versement".equals(e.type) ? 0 : "Restitution".equals(e.type) ? 1 : 2] += e.amount;
        }
        p.addSpace(10);
        p.addKeyValue("Versements " + year, euro(sums[0]));
        p.addKeyValue("Restitutions " + year, euro(sums[1]));
        p.addKeyValue("Retenues " + year, euro(sums[2]));
        p.addKeyValue("Solde de l'année", euro(sums[0] - sums[1] - sums[2]));
        // The all-years totals come from a separate query, so they also include years this table
        // does not list.
        LedgerReport.LedgerTotals all = LedgerReport.ledgerTotals(db);
        p.addSectionTitle("Toutes années");
        p.addKeyValue("Total versé", euro(all.payments));
        p.addKeyValue("Total restitué", euro(all.refunds));
        p.addKeyValue("Total retenues", euro(all.withholdings));
        p.addKeyValue("Solde détenu", euro(all.payments - all.refunds - all.withholdings));
        // Reference id 0, because the statement covers every lease.
        return save(ctx, db, p, "caution", 0, "Releve_caution_" + year);
    }

    // ── Charges, inventaire, état des lieux ──────────────────────────────

    /** Décompte annuel de régularisation des charges (provisions contre charges réelles). */
    public static File generateRegularisationPdf(Context ctx, BailDatabase db, MeterReading reg) throws IOException {
        Lease lease = db.findBail(reg.leaseId);
        Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
        Property b = lease == null ? null : db.findBien(lease.propertyId);
        PdfDocumentBuilder p = newDocument("DÉCOMPTE DE RÉGULARISATION DES CHARGES", "Année " + reg.year);
        addLeaseParties(ctx, p, lease, t, b);
        if (!reg.date.isEmpty()) p.addKeyValue("Date du décompte", date(reg.date));
        p.addSpace(6);
        // A positive balance is an overpayment to refund; a negative one is an amount still owed.
        double balance = reg.getBalance();
        p.addRow(AMOUNT_COLS, new String[]{"Détail", "Montant"}, true);
        p.addRow(AMOUNT_COLS, new String[]{"Provisions versées", euro(reg.provisions)}, false);
        p.addRow(AMOUNT_COLS, new String[]{"Charges réelles", euro(reg.actualCharges)}, false);
        // The table shows the absolute value and the label gives the direction; a balance of
        // exactly 0 is labelled as an overpayment.
        p.addRow(AMOUNT_COLS, new String[]{balance >= 0 ? "Trop-perçu" : "Complément dû", euro(Math.abs(balance))}, true);
        p.addSpace(8);
        // The text allows half a cent of tolerance, so a balance of 0.004 or −0.004 reads as
        // exactly covered, while the table row above still shows its label and amount.
        p.addParagraph(balance > 0.005 ? "Trop-perçu de " + euro(balance) + " : cette somme vous sera remboursée."
                : balance < -0.005 ? "Complément de " + euro(-balance) + " restant dû : merci de le régler avec votre prochain loyer."
                : "Vos provisions couvrent exactement les charges.");
        if (!reg.notes.isEmpty()) p.addParagraph(reg.notes);
        p.addParagraph("Les pièces justificatives sont tenues à votre disposition pendant six mois (art. 23 de la loi du 6 juillet 1989).");
        sign(p, landlordName(ctx), landlordSignature(ctx));
        return save(ctx, db, p, "decompte", reg.leaseId, "Decompte_charges_" + who(t) + "_" + reg.year);
    }

    /** Inventaire et état du mobilier d'un bien. */
    public static File generateInventoryPdf(Context ctx, BailDatabase db, long bienId) throws IOException {
        Property b = db.findBien(bienId);
        PdfDocumentBuilder p = newDocument("INVENTAIRE DU MOBILIER", b == null ? "" : b.getSummary());
        p.addKeyValue("Logement", address(b));
        p.addKeyValue("Bailleur", landlordName(ctx));
        p.addSpace(6);
        // Five columns: room, designation, quantity, condition, and the value from 470.
        float[] cols = {50, 150, 350, 385, 470};
        p.addRow(cols, new String[]{"Pièce", "Désignation", "Qté", "État", "Valeur"}, true);
        double total = 0;
        for (InsurancePolicy it : db.listInventaire(bienId)) {
            p.addRow(cols, new String[]{it.room, it.designation + (it.notes.isEmpty() ? "" : " (" + it.notes + ")"),
                    String.valueOf(it.quantity), it.condition, it.value > 0 ? euro(it.value) : ""}, false);
            // Each item adds its value times its quantity: 3 chairs at 40 add 120.
            total += it.value * it.quantity;
        }
        p.addSpace(8);
        p.addKeyValue("Valeur totale", euro(total));
        p.addParagraph("Inventaire et état détaillé du mobilier (décret n° 2015-981 du 31 juillet 2015), établi le "
                + FormatUtils.todayFrench() + ".");
        // Les photos prises dans PhotosInventaireActivity sont intégrées sous la désignation de l'article.
        for (InsurancePolicy it : db.listInventaire(bienId)) {
            // The photos follow the whole table, each in its own 90 pt band drawn through
            // addSignature, with a label naming the item.
            for (Memo photo : db.listPhotosInventaire(it.id)) {
                p.reserveHeight(90);
                // Decoded with a 600 argument; if it yields null, the label stands above a blank
                // area.
                p.addSignature(PdfDocumentBuilder.LEFT, "Photo : " + it.designation, BitmapLoader.decodeSampledBitmap(600, photo.path));
                p.cursorY += 86;
            }
        }
        // The left slot is labelled for the landlord and gets the landlord signature; the tenants
        // sign by hand on the right.
        p.addSignatures("Le(s) locataire(s)", landlordSignature(ctx), null);
        return save(ctx, db, p, "inventaire", bienId, "Inventaire_" + (b == null ? "" : b.getSummary()));
    }

    /** État des lieux d'entrée ou de sortie, dessiné par RentalReportPdf. */
    public static File generateEtatLieuxPdf(Context ctx, BailDatabase db, EtatLieux edl) throws IOException {
        Lease lease = db.findBail(edl.bailId);
        Tenant t = lease == null ? null : db.findLocataire(lease.tenantId);
        // The file name is chosen before drawing; RentalReportPdf writes the file, and record then
        // registers it.
        File file = outputFile(ctx, "EDL_" + edl.getTypeLabel() + "_" + who(t) + "_" + edl.date);
        // The two initial images are decoded with a 300 argument and handed to RentalReportPdf.
        new RentalReportPdf(SignatureStorage.decodeScaledBitmap(SignatureStorage.getLeaseInitialFile(ctx, edl.bailId), 300),
                t == null ? null : SignatureStorage.decodeScaledBitmap(SignatureStorage.getInventoryInitialFile(ctx, t.id), 300))
                .generate(ctx, db, edl, lease, t, file);
        return record(db, "etat_lieux", edl.bailId, file);
    }

    // ── Comptabilité et fiscalité ────────────────────────────────────────

    private static final String[] LINES_2044 = {
            "211 Recettes brutes", "221 Frais d'administration et de gestion", "222 Autres frais de gestion (20 € par local)",
            "223 Primes d'assurance", "224 Travaux de réparation et d'entretien", "225 Charges non récupérées",
            "226 Indemnités d'éviction", "227 Taxe foncière", "228 Déductions spécifiques", "229 Provisions de copropriété",
            "230 Régularisation des provisions N-1", "240 Total des frais et charges", "250 Intérêts et assurance d'emprunt",
            "Revenu foncier net"};

    /**
     * The order must match LINES_2044 entry for entry, because the value at index i is printed
     * beside label i; a new line has to be added to both.
     */
    private static double[] lines2044(ChargeSummary.ChargeTotals t) {
        return new double[]{t.recoverableBase, t.managementFees, t.vatRate, t.insurance, t.repairs, t.unrecoveredCharges,
                t.evictionCompensation, t.propertyTax, t.specificDeduction, t.condoCharges, t.condoAdjustmentPrevYear,
                t.totalCharges(), t.loanTotal, t.netResult()};
    }

    /**
     * Only the last row, the net income, is drawn in the header style as a total.
     */
    private static void add2044(PdfDocumentBuilder p, double[] lines) {
        float[] cols = {50, 400};
        p.addRow(cols, new String[]{"Ligne de la déclaration 2044", "Montant"}, true);
        for (int i = 0; i < LINES_2044.length; i++) {
            p.addRow(cols, new String[]{LINES_2044[i], euro(lines[i])}, i == LINES_2044.length - 1);
        }
    }

    /** Rapport comptable annuel : encaissements et dépenses par bien, puis par locataire. */
    public static File generateReport(Context ctx, BailDatabase db, int year) throws IOException {
        // Property rows skip properties with nothing called, collected or spent in the year. The
        // result is collected minus expenses, not called minus expenses.
        PdfDocumentBuilder p = newDocument("RAPPORT COMPTABLE", "Année " + year);
        p.addSectionTitle("Par bien");
        float[] cols = {50, 230, 310, 390, 470};
        p.addRow(cols, new String[]{"Bien", "Appelé", "Encaissé", "Dépenses", "Résultat"}, true);
        double called = 0, paid = 0, spent = 0;
        for (Property b : db.listBiens()) {
            double c = db.sumTotalByBienYear(year, b.propertyId), e = db.sumPaidByBienYear(year, b.propertyId);
            double d = db.sumDepenses(year, b.propertyId);
            if (c <= 0 && e <= 0 && d <= 0) continue;
            p.addRow(cols, new String[]{b.getSummary(), euro(c), euro(e), euro(d), euro(e - d)}, false);
            // The totals add only the printed rows; for example, 6000 called, 5500 collected and
            // 1200 spent give a result of 4300.
            called += c; paid += e; spent += d;
        }
        p.addRow(cols, new String[]{"Total", euro(called), euro(paid), euro(spent), euro(paid - spent)}, true);
        p.addSectionTitle("Par locataire");
        float[] tcols = {50, 310, 390, 470};
        p.addRow(tcols, new String[]{"Locataire", "Appelé", "Encaissé", "Reste dû"}, true);
        for (Tenant t : db.listLocataires()) {
            double c = db.sumTotalByLocataireYear(year, t.id), e = db.sumPaidByLocataireYear(year, t.id);
            // Tenants with nothing called or paid are left out; the amount still owed is called
            // minus paid and goes negative when a tenant has overpaid.
            if (c > 0 || e > 0) p.addRow(tcols, new String[]{t.getDisplayName(), euro(c), euro(e), euro(c - e)}, false);
        }
        return save(ctx, db, p, "rapport", 0, "Rapport_comptable_" + year);
    }

    /** Récapitulatif fiscal de l'année : lignes 2044 des biens privés, détail par bien, SCI, micro-foncier. */
    public static File generateFiscalReport(Context ctx, BailDatabase db, int year) throws IOException {
        // own feeds both the 2044 lines and the micro-foncier comparison further down.
        ChargeSummary.ChargeTotals own = ChargeSummary.ownerCharges(db, year);
        PdfDocumentBuilder p = newDocument("RÉCAPITULATIF FISCAL", "Revenus fonciers " + year);
        p.addSectionTitle("Biens privés (déclaration 2044)");
        add2044(p, lines2044(own));
        p.addSectionTitle("Détail par bien");
        float[] cols = {50, 260, 340, 420, 480};
        p.addRow(cols, new String[]{"Bien", "Régime", "Recettes", "Charges", "Net"}, true);
        for (Property b : db.listBiens()) {
            ChargeSummary.ChargeTotals t = ChargeSummary.computeLeaseCharges(db, b.propertyId, year);
            // Properties with less than half a cent of income and of costs are skipped.
            if (t.recoverableBase <= 0.005 && t.totalCost() <= 0.005) continue;
            p.addRow(cols, new String[]{b.getSummary(), b.getOwnerType(), euro(t.recoverableBase), euro(t.totalCost()),
                    euro(t.netResult())}, false);
        }
        // Each SCI of each type gets one line; "SCI_IR" entries are labelled with form 2072, the
        // others as IS.
        for (String type : new String[]{"SCI_IR", "SCI_IS"}) {
            for (String sci : ChargeSummary.sciNames(db, type)) {
                ChargeSummary.ChargeTotals t = ChargeSummary.chargesForSci(db, year, type, sci);
                p.addKeyValue(sci + (type.equals("SCI_IR") ? " (IR, 2072)" : " (IS)"), "recettes " + euro(t.recoverableBase)
                        + ", charges " + euro(t.totalCost()) + ", résultat " + euro(t.netResult()));
            }
        }
        p.addSectionTitle("Micro-foncier ou régime réel");
        // Micro-foncier applies up to 15 000 of gross income and shows 70 % of it after the 30 %
        // allowance: 12 000 gives 8 400, while 15 000.01 is reported as not eligible.
        p.addKeyValue("Micro-foncier (abattement 30 %)", own.recoverableBase <= 15000.0
                ? euro(own.recoverableBase * 0.7) : "non éligible (recettes > 15 000 €)");
        p.addKeyValue("Régime réel", euro(own.netResult()));
        p.addParagraph("Calcul indicatif, à vérifier avant déclaration.");
        return save(ctx, db, p, "fiscalite", 0, "Recapitulatif_fiscal_" + year);
    }

    /** Biens d'un bailleur (indivision) avec sa quote-part, en pourcentage. */
    private static Map<Property, Double> sharesOf(BailDatabase db, long bailleurId) {
        // A LinkedHashMap keeps the order of the indivision rows; properties that cannot be found
        // are dropped.
        Map<Property, Double> shares = new LinkedHashMap<>();
        for (RentRevision r : db.listIndivisionByBailleur(bailleurId)) {
            Property b = db.findBien(r.propertyId);
            if (b != null) shares.put(b, r.share);
        }
        return shares;
    }

    /** Relevé des revenus fonciers d'un bailleur, au prorata de ses quotes-parts. */
    public static File generateRevenueStatement(Context ctx, BailDatabase db, long bailleurId, int year) throws IOException {
        Bailleur owner = db.findBailleur(bailleurId);
        PdfDocumentBuilder p = newDocument("RELEVÉ DE REVENUS FONCIERS", "Année " + year);
        p.addKeyValue("Bailleur", owner == null ? "" : (owner.name + ", " + owner.address).trim());
        p.addSpace(6);
        float[] cols = {50, 240, 300, 380, 460};
        p.addRow(cols, new String[]{"Bien", "Quote-part", "Recettes", "Charges", "Net"}, true);
        double in = 0, out = 0;
        for (Map.Entry<Property, Double> e : sharesOf(db, bailleurId).entrySet()) {
            ChargeSummary.ChargeTotals t = ChargeSummary.computeLeaseCharges(db, e.getKey().propertyId, year);
            // Shares are percentages: 25 becomes 0.25, so a property with a net result of 4 000
            // contributes 1 000.
            double s = e.getValue() / 100.0;
            p.addRow(cols, new String[]{e.getKey().getSummary(), FormatUtils.formatAmount(e.getValue()) + " %",
                    euro(t.recoverableBase * s), euro(t.totalCost() * s), euro(t.netResult() * s)}, false);
            in += t.recoverableBase * s;
            out += t.totalCost() * s;
        }
        p.addRow(cols, new String[]{"Total", "", euro(in), euro(out), euro(in - out)}, true);
        // The reference id here is the owner's id, not a lease id.
        return save(ctx, db, p, "attestation", bailleurId, "Releve_revenus_" + (owner == null ? "" : owner.name) + "_" + year);
    }

    /** Lignes 2044 d'un bailleur : somme des biens au prorata de ses quotes-parts. */
    public static File generateFiscal2044(Context ctx, BailDatabase db, long bailleurId, int year) throws IOException {
        Bailleur owner = db.findBailleur(bailleurId);
        PdfDocumentBuilder p = newDocument("RÉCAPITULATIF 2044", (owner == null ? "" : owner.name + " - ") + "revenus " + year);
        double[] sum = new double[LINES_2044.length];
        for (Map.Entry<Property, Double> e : sharesOf(db, bailleurId).entrySet()) {
            double[] lines = lines2044(ChargeSummary.computeLeaseCharges(db, e.getKey().propertyId, year));
            // Each of the 14 lines is scaled by the share before it is added, so the net line is
            // the sum of the shared nets: 50 % of 3 000 plus 100 % of 1 000 gives 2 500.
            for (int i = 0; i < sum.length; i++) sum[i] += lines[i] * e.getValue() / 100.0;
            p.addKeyValue(e.getKey().getSummary(), "quote-part " + FormatUtils.formatAmount(e.getValue()) + " %");
        }
        p.addSpace(6);
        add2044(p, sum);
        p.addParagraph("Montants calculés au prorata des quotes-parts d'indivision ; calcul indicatif, à vérifier avant déclaration.");
        return save(ctx, db, p, "fiscalite", bailleurId, "2044_" + (owner == null ? "" : owner.name) + "_" + year);
    }

    /** Bilan de l'année en cours : loyers appelés et encaissés, dépenses, patrimoine et emprunts. */
    public static File generateStatisticsReport(Context ctx, BailDatabase db) throws IOException {
        // The report covers the current calendar year only.
        int year = FormatUtils.currentYear();
        PdfDocumentBuilder p = newDocument("BILAN PATRIMONIAL", "Année " + year);
        p.addSectionTitle("Loyers");
        float[] cols = {50, 250, 370, 470};
        p.addRow(cols, new String[]{"Mois", "Attendu", "Encaissé", "Taux"}, true);
        double expected = 0, paid = 0;
        for (int m = 1; m <= 12; m++) {
            double a = db.sumTotalByYearMonth(year, m), e = db.sumPaidByYearMonth(year, m);
            // The collection rate is rounded to a whole percent and left blank when nothing was
            // expected: 950 collected out of 1 000 gives 95 %.
            p.addRow(cols, new String[]{FormatUtils.monthName(m), euro(a), euro(e), a > 0 ? Math.round(e / a * 100) + " %" : ""}, false);
            expected += a;
            paid += e;
        }
        p.addRow(cols, new String[]{"Total", euro(expected), euro(paid), expected > 0 ? Math.round(paid / expected * 100) + " %" : ""}, true);
        p.addSectionTitle("Dépenses par catégorie");
        Map<String, Double> byCategory = new LinkedHashMap<>();
        double spent = 0;
        for (Depense d : db.listDepenses(year, -1L, "toutes")) {
            // Expenses with a null or empty category are grouped under "Autre"; categories keep
            // the order in which they first appear.
            String cat = d.category == null || d.category.isEmpty() ? "Autre" : d.category;
            byCategory.put(cat, (byCategory.containsKey(cat) ? byCategory.get(cat) : 0.0) + d.amount);
            spent += d.amount;
        }
        for (Map.Entry<String, Double> e : byCategory.entrySet()) p.addKeyValue(e.getKey(), euro(e.getValue()));
        p.addKeyValue("Résultat (encaissé - dépenses)", euro(paid - spent));
        p.addSectionTitle("Patrimoine");
        float[] bcols = {50, 330, 440};
        p.addRow(bcols, new String[]{"Bien", "Prix d'acquisition", "Valeur vénale"}, true);
        double value = 0, owed = 0;
        for (Property b : db.listBiens()) {
            p.addRow(bcols, new String[]{b.getSummary(), euro(b.purchasePrice), euro(b.marketValue)}, false);
            // Market values are summed; purchase prices are only listed.
            value += b.marketValue;
        }
        for (Invoice l : db.listEmprunts(-1L)) {
            // The capital still owed is the balance of the last schedule row dated in or before
            // the year; a loan whose schedule starts later keeps its full amount.
            double balance = l.amount;
            for (LoanSchedule.ScheduleRow r : LoanSchedule.buildSchedule(l.amount, l.annualRate, l.durationMonths, l.monthlyInsurance, l.startDate)) {
                if (r.year <= year) balance = r.balance;
            }
            owed += balance;
        }
        p.addSpace(6);
        p.addKeyValue("Valeur vénale totale", euro(value));
        p.addKeyValue("Capital restant dû fin " + year, euro(owed));
        // Net worth is total market value minus the capital still owed on all loans.
        p.addKeyValue("Patrimoine net", euro(value - owed));
        return save(ctx, db, p, "bilan", 0, "Bilan_patrimonial_" + year);
    }

    /** Projection de trésorerie des 12 prochains mois : loyers attendus moins échéances d'emprunt. */
    public static File generateTreasuryReport(Context ctx, BailDatabase db) throws IOException {
        // The 12-month window starts at the current month and year; monthOf and yearOf give the
        // month and year for each index.
        YearlySummaryBuilder.YearlySummary s = YearlySummaryBuilder.buildYearlySummary(db, FormatUtils.currentMonth(), FormatUtils.currentYear());
        PdfDocumentBuilder p = newDocument("PROJECTION DE TRÉSORERIE", "12 mois à partir de " + FormatUtils.monthName(s.startMonth) + " " + s.startYear);
        float[] cols = {50, 250, 350, 450};
        p.addRow(cols, new String[]{"Mois", "Loyers", "Échéances", "Solde"}, true);
        for (int i = 0; i < 12; i++) {
            p.addRow(cols, new String[]{FormatUtils.monthName(s.monthOf(i)) + " " + s.yearOf(i), euro(s.receipts[i]),
                    euro(s.expenses[i]), euro(s.receipts[i] - s.expenses[i])}, false);
        }
        p.addRow(cols, new String[]{"Total", euro(s.totalReceipts()), euro(s.totalExpenses()),
                euro(s.totalReceipts() - s.totalExpenses())}, true);
        p.addSpace(8);
        // The deficit sentence appears only when at least one month has a negative balance.
        if (s.countDeficitMonths() > 0) p.addParagraph(s.countDeficitMonths() + " mois à solde négatif.");
        p.addParagraph("Loyers des baux actifs au prorata des mois couverts ; échéances d'emprunt assurance comprise.");
        return save(ctx, db, p, "tresorerie", 0, "Tresorerie_" + FormatUtils.todayIso());
    }

    // ── Emprunts ─────────────────────────────────────────────────────────

    private static void addLoanSummary(PdfDocumentBuilder p, Invoice loan) {
        p.addKeyValue("Capital emprunté", euro(loan.amount));
        p.addKeyValue("Taux annuel", FormatUtils.formatAmount(loan.annualRate) + " %");
        p.addKeyValue("Durée", loan.durationMonths + " mois à partir de " + loan.startDate);
        // The monthly payment is recomputed from amount, rate and duration, and it excludes
        // insurance.
        p.addKeyValue("Mensualité hors assurance", euro(LoanSchedule.monthlyPayment(loan.amount, loan.annualRate, loan.durationMonths)));
        p.addKeyValue("Assurance mensuelle", euro(loan.monthlyInsurance));
    }

    /** Tableau d'amortissement complet d'un emprunt. */
    public static File generateSchedulePdf(Context ctx, BailDatabase db, Invoice loan) throws IOException {
        Property b = db.findBien(loan.propertyId);
        PdfDocumentBuilder p = newDocument("TABLEAU D'AMORTISSEMENT", loan.name + (b == null ? "" : " - " + b.getSummary()));
        addLoanSummary(p, loan);
        p.addSpace(6);
        float[] cols = {50, 85, 150, 230, 305, 380, 455};
        p.addRow(cols, new String[]{"N°", "Mois", "Mensualité", "Capital", "Intérêts", "Assurance", "Restant dû"}, true);
        double interest = 0, insurance = 0;
        // The interest and insurance of every row add up to the credit cost printed after the
        // table.
        for (LoanSchedule.ScheduleRow r : LoanSchedule.buildSchedule(loan.amount, loan.annualRate, loan.durationMonths, loan.monthlyInsurance, loan.startDate)) {
            p.addRow(cols, new String[]{String.valueOf(r.index), r.monthLabel(), euro(r.payment), euro(r.principal),
                    euro(r.interest), euro(r.insurance), euro(r.balance)}, false);
            interest += r.interest;
            insurance += r.insurance;
        }
        p.addSpace(8);
        p.addKeyValue("Coût total du crédit", euro(interest + insurance) + " (intérêts " + euro(interest) + ", assurance " + euro(insurance) + ")");
        return save(ctx, db, p, "echeancier", loan.id, "Echeancier_" + loan.name);
    }

    /** Échéancier de tous les emprunts, totalisé par année. */
    public static File generateLoansSchedule(Context ctx, BailDatabase db) throws IOException {
        PdfDocumentBuilder p = newDocument("ÉCHÉANCIER GLOBAL DES EMPRUNTS", "");
        float[] cols = {50, 110, 200, 290, 375, 455};
        // Each loan gets its own section, with its summary and yearly table, all in one file.
        for (Invoice loan : db.listEmprunts(-1L)) {
            Property b = db.findBien(loan.propertyId);
            p.addSectionTitle(loan.name + (b == null ? "" : " - " + b.getSummary()));
            addLoanSummary(p, loan);
            p.addRow(cols, new String[]{"Année", "Mensualités", "Capital", "Intérêts", "Assurance", "Restant dû"}, true);
            for (LoanSchedule.YearTotals y : LoanSchedule.summarizeByYear(
                    LoanSchedule.buildSchedule(loan.amount, loan.annualRate, loan.durationMonths, loan.monthlyInsurance, loan.startDate))) {
                // The yearly payment column includes insurance, while principal, interest and
                // insurance are also shown separately.
                p.addRow(cols, new String[]{String.valueOf(y.year), euro(y.payment + y.insurance), euro(y.principal),
                        euro(y.interest), euro(y.insurance), euro(y.balance)}, false);
            }
        }
        // The file is named with today's ISO date, so generating the schedule again on the same
        // day replaces it.
        return save(ctx, db, p, "echeancier_global", 0, "Echeancier_global_" + FormatUtils.todayIso());
    }
}
