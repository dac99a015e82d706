/*
 * Lays out a French rental inventory report (état des lieux) as a multi-page PdfDocument of
 * 595×842-point pages and writes it to a file. generate is the entry point: it starts the first
 * page, draws the header, meter, heating, key, room, observation, furniture-annex, notice and
 * signature sections in that order, then writes and closes the document. The drawing helpers share
 * one mutable state: the current page canvas and cursorY, the top of the next free space. Each
 * helper draws at cursorY and moves it down, and calls ensureSpace or newPage to break pages.
 * canvas is null until newPage has run, and generate closes the document, so one instance produces
 * one report.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.db.BailDatabase;
import app.model.Contact;
import app.model.EdlDetail;
import app.model.EtatLieux;
import app.model.Expense;
import app.model.InsurancePolicy;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RentalReportPdf {
	/**
	 * Page size in PDF points; every coordinate below is an absolute position on such a page.
	 */
	private static final float PAGE_W = 595f;
	private static final float PAGE_H = 842f;
	private static final float MARGIN = 30f;
	/**
	 * 595 − 2 × 30 = 535 points of usable width between the side margins.
	 */
	private static final float CONTENT_W = PAGE_W - MARGIN * 2f;
	private static final float FOOTER_H = 40f;
	/**
	 * 842 − 40 − 12 = 790: a block whose bottom would pass this line is pushed to a new page,
	 * keeping clear of the footer drawn at y = 804.
	 */
	private static final float CONTENT_BOTTOM = PAGE_H - FOOTER_H - 12f;

	/**
	 * Index i here matches CONDITION_COLORS[i] and the value returned by parseCondition;
	 * drawConditionOptions draws the first three on one line and the rest on a second line.
	 */
	public static final String[] CONDITION_LABELS = {
			"Neuf", "Bon état", "État d'usage", "Mauvais état", "Dégradé"
	};
	public static final int[] CONDITION_COLORS = {
			0xFF2E9E4B, 0xFF2E9E4B, 0xFFF2A007, 0xFFC1272D, 0xFFC1272D
	};
	/**
	 * Option lists for drawChoiceGroup: index 3 is the fallback slot that choice returns for
	 * unmatched text, and it can show that free text next to it.
	 */
	public static final String[] ENERGY_TYPES = {
			"électricité", "gaz naturel", "collectif", "autre"
	};
	public static final String[] HEATING_SOURCES = {
			"électricité", "gaz naturel", "gaz bouteille", "autre"
	};

	/**
	 * One table line; fields default to empty strings so the wrapping and isEmpty checks work on
	 * rows that found no stored detail, and conditionIndex -1 means no state box is checked.
	 */
	public static final class ReportRow {
		public String name = "";
		public String material = "";
		public String detail = "";
		public String functioning = "";
		public int conditionIndex = -1;
		/**
		 * Filled from the detail's keyCount and shown in the "Nombre" column of drawTable.
		 */
		public String comment = "";
	}

	public PdfDocument document;
	/**
	 * Page being drawn; it stays open until newPage or generate finishes it.
	 */
	public PdfDocument.Page currentPage;
	/**
	 * Valid only after the first newPage call; every draw method writes through it.
	 */
	public Canvas canvas;
	/**
	 * Incremented by newPage before each page starts, so the first page is 1; drawFooter prints
	 * it.
	 */
	public int pageNumber;
	/**
	 * Vertical position of the next free space on the current page, reset to MARGIN on each new
	 * page.
	 */
	public float cursorY;
	/**
	 * Drawn in the footer of every page by drawFooter; a null bitmap leaves its slot empty.
	 */
	public Bitmap initials1;
	public Bitmap initials2;
	public Paint titlePaint;
	public Paint headerPaint;
	public Paint labelPaint;
	public Paint bodyPaint;
	public Paint sectionPaint;
	public Paint tablePaint;
	public Paint headerTextPaint;
	public Paint roomLabelPaint;
	public Paint roomPaint;
	public Paint linePaint;
	public Paint boldPaint;
	public Paint annexPaint;
	public Paint measurePaint;
	public Paint pagePaint;
	public Paint borderPaint;
	public Paint okPaint;
	public Paint notOkPaint;
	public Paint totalPaint;
	public Paint commentTitlePaint;
	public Paint lineStrokePaint;
	public Paint noticeFillPaint;
	public Paint accentPaint;

	private static final int NAVY = 0xFF0E2E45;

	/** initials1 et initials2 : paraphes du bailleur et du locataire, en pied de chaque page. */
	public RentalReportPdf(Bitmap initials1, Bitmap initials2) {
		// No page is started here; generate must call newPage before anything touches canvas.
		document = new PdfDocument();
		this.initials1 = initials1;
		this.initials2 = initials2;
		// Some paints carry identical settings (roomLabelPaint and roomPaint, boldPaint and
		// totalPaint) but are separate objects, and drawCheckbox temporarily recolors the text
		// paint it receives.
		titlePaint = createPaint(16, Typeface.BOLD, 0xFFFFFFFF);
		headerPaint = createPaint(8, Typeface.ITALIC, 0xFF444444);
		labelPaint = createPaint(9, Typeface.BOLD, 0xFF222222);
		bodyPaint = createPaint(9, Typeface.NORMAL, 0xFF222222);
		sectionPaint = createPaint(12, Typeface.BOLD, NAVY);
		tablePaint = createPaint(8, Typeface.NORMAL, 0xFF444444);
		headerTextPaint = createPaint(8, Typeface.BOLD, NAVY);
		roomLabelPaint = createPaint(9, Typeface.BOLD, NAVY);
		roomPaint = createPaint(9, Typeface.BOLD, NAVY);
		// Stroke paints from the stroke helper draw outlines and rules; the others fill, so
		// drawRect with them paints a solid box.
		linePaint = stroke(0xFF999999, 0.5f);
		boldPaint = createPaint(9, Typeface.BOLD, 0xFF000000);
		annexPaint = createPaint(8, Typeface.ITALIC, 0xFF555555);
		measurePaint = createPaint(8, Typeface.NORMAL, 0xFF222222);
		pagePaint = createPaint(8, Typeface.NORMAL, 0xFF777777);
		borderPaint = stroke(0xFF5A6B7B, 0.8f);
		okPaint = createPaint(8, Typeface.BOLD, 0xFF2E9E4B);
		notOkPaint = createPaint(8, Typeface.BOLD, 0xFFC1272D);
		totalPaint = createPaint(9, Typeface.BOLD, 0xFF000000);
		commentTitlePaint = createPaint(9, Typeface.BOLD, NAVY);
		lineStrokePaint = stroke(NAVY, 1f);
		// Used only as a fill: the pale background of the notice box, which is then outlined with
		// borderPaint.
		noticeFillPaint = createPaint(9, Typeface.NORMAL, 0xFFFFF6E0);
		accentPaint = createPaint(9, Typeface.NORMAL, NAVY);
	}

	private static Paint stroke(int color, float width) {
		// Text size is irrelevant here; switching to STROKE makes drawRect draw an outline of the
		// given width.
		Paint paint = createPaint(8, Typeface.NORMAL, color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		return paint;
	}

	/** Index de l'option cochée : la première clé contenue dans la valeur, 3 (« autre ») sinon, -1 si vide. */
	private static int choice(String value, String k0, String k1, String k2) {
		// Keys are matched as substrings of the normalized value in order k0, k1, k2, so a value
		// containing both k1 and k2 checks index 1; any non-empty value matching none of them
		// checks index 3.
		String key = TextUtils2.normalizeKey(value);
		if (key.isEmpty()) return -1;
		return key.contains(k0) ? 0 : key.contains(k1) ? 1 : key.contains(k2) ? 2 : 3;
	}

	/** Commentaire libre de la fiche pour les pièces qui en ont un. */
	private static String roomComment(EtatLieux edl, String room) {
		// Exact String matching: any other room name, including rooms added by the user, has no
		// stored comment and gets "".
		switch (room) {
			case "Séjour": return edl.livingRoomComment;
			case "Cuisine": return edl.kitchenComment;
			case "Chambre 1": return edl.bedroomComment;
			case "Salle de bain": return edl.bathroomComment;
			case "WC": return edl.wcComment;
			case "Extérieurs et communs": return edl.outdoorComment;
			default: return "";
		}
	}

	/**
	 * Dessine l'état des lieux et l'écrit dans out : parties, compteurs, chauffage et eau chaude,
	 * clés, une section par pièce renseignée (pièces types, pièces ajoutées, « Autre pièce »),
	 * observations, annexe du mobilier, mention de l'entrée et signatures.
	 */
	public final void generate(Context ctx, BailDatabase db, EtatLieux edl, Lease lease, Tenant tenant, File out)
			throws IOException {
		// With no lease there is no property, and the Logement and Bail header lines stay as blank
		// underlines.
		Property bien = lease == null ? null : db.findBien(lease.propertyId);
		// Any type other than "entree" prints the exit title and skips the notice about amending
		// the entry report.
		boolean entry = "entree".equals(edl.type);
		// Starts page 1 and sets canvas; the title band is then drawn at the top margin.
		newPage();
		// Filled band 34 points high; the white title baseline sits 23 points below its top.
		canvas.drawRect(MARGIN, cursorY, PAGE_W - MARGIN, cursorY + 34f, accentPaint);
		drawCenteredText("ÉTAT DES LIEUX " + (entry ? "D'ENTRÉE" : "DE SORTIE"), MARGIN, CONTENT_W, cursorY + 23f, titlePaint);
		cursorY += 42f;
		canvas.drawText("Établi contradictoirement entre les parties (art. 3-2 de la loi du 6 juillet 1989, décret n° 2016-382 du 30 mars 2016).",
				MARGIN, cursorY + 8f, headerPaint);
		// Each drawKeyValue_Header call returns the top of the next row: 20 points lower for a
		// one-line value, more when the value wraps.
		float y = cursorY + 16f;
		y = drawKeyValue_Header(y, "Date : ", FormatUtils.toFrenchDate(edl.date), 100f);
		y = drawKeyValue_Header(y, "Logement : ", bien == null ? "" : bien.kind + " - " + bien.getFullAddress(), 200f);
		// trim drops the separating space when either the business name or the address is empty.
		y = drawKeyValue_Header(y, "Bailleur : ", (AppSettings.getBusinessName(ctx) + " " + AppSettings.getBusinessAddress(ctx)).trim(), 200f);
		y = drawKeyValue_Header(y, "Locataire(s) : ", tenant == null ? "" : tenant.getDisplayName(), 200f);
		y = drawKeyValue_Header(y, "Bail : ", lease == null ? "" : lease.legalRegime + ", depuis le " + FormatUtils.toFrenchDate(lease.startDate), 200f);
		cursorY = y + 4f;

		drawSectionTitle("RELEVÉS DES COMPTEURS");
		// half = 535 / 2 − 4 = 263.5, giving two boxes with an 8-point gap between them.
		float half = CONTENT_W / 2f - 4f;
		float top = cursorY;
		// The left box has four rows and the right one three; both start at the same top, so the
		// cursor is advanced by rowHeight(4) = 84 plus 10 to clear the taller box.
		drawDetailRows(MARGIN, half, top, new String[][]{{"Eau froide : ", edl.coldWaterMeter},
				{"Eau chaude : ", edl.hotWaterMeter}, {"Gaz n° ", edl.gasMeterNumber}, {"Gaz : ", edl.gasMeter}});
		drawDetailRows(MARGIN + half + 8f, half, top, new String[][]{{"Électricité n° ", edl.electricityMeterNumber},
				{"Heures pleines : ", edl.electricityPeakMeter}, {"Heures creuses : ", edl.electricityOffPeakMeter}});
		cursorY = top + rowHeight(4) + 10f;

		// energyInfo tient une ligne "Chauffage : ...", "Eau chaude : ...", "Cuisson : ...", "Précisions : ...".
		String heating = "", hotWater = "", others = "";
		// substring(11) and substring(12) skip exactly "Chauffage :" and "Eau chaude :"; a later
		// line with the same prefix overwrites an earlier one, and every other non-empty line is
		// joined into others with bullets.
		for (String line : edl.energyInfo.split("\n")) {
			line = line.trim();
			if (line.startsWith("Chauffage :")) heating = line.substring(11).trim();
			else if (line.startsWith("Eau chaude :")) hotWater = line.substring(12).trim();
			else if (!line.isEmpty()) others += (others.isEmpty() ? "" : "  •  ") + line;
		}
		drawSectionTitle("CHAUFFAGE ET EAU CHAUDE");
		top = cursorY;
		// For example a heating value whose key contains "gaz" checks option 1; an empty value
		// checks nothing and an unmatched one checks "autre".
		float h1 = drawChoiceGroup(MARGIN, top, half, "Chauffage", ENERGY_TYPES, choice(heating, "electri", "gaz", "collectif"), heating);
		float h2 = drawChoiceGroup(MARGIN + half + 8f, top, half, "Eau chaude sanitaire", HEATING_SOURCES,
				choice(hotWater, "electri", "gaz", "bouteille"), hotWater);
		// The two groups share a top, so the cursor moves past the taller one.
		cursorY = top + Math.max(h1, h2) + 6f;
		// Extra energy lines go under the boxes; drawWrappedText returns the y just below them.
		if (!others.isEmpty()) cursorY = drawWrappedText(bodyPaint, others, MARGIN, cursorY, PAGE_W - MARGIN, 12f);

		HashMap<String, EdlDetail> byKey = new HashMap<>();
		ArrayList<EdlDetail> details = db.listEdlDetails(edl.id);
		// Lookup key is normalized room + "|" + normalized element; when two details share a key,
		// the later one in the list wins.
		for (EdlDetail d : details) byKey.put(TextUtils2.normalizeKey(d.room) + "|" + TextUtils2.normalizeKey(d.element), d);
		drawSectionTitle("CLÉS ET ACCÈS");
		// Standard key items come first in configured order, then any detail of that room whose
		// element is not in the list, in database order.
		List<String> keyItems = TextUtils2.buildRoomItems().get("Clés et accès");
		ArrayList<ReportRow> keys = new ArrayList<>();
		for (String item : keyItems) keys.add(buildRow(byKey, "Clés et accès", item, item));
		for (EdlDetail d : details) {
			if ("Clés et accès".equals(d.room) && !keyItems.contains(d.element)) keys.add(rowFromEntry(d, d.element));
		}
		// drawTable repeats its header when a row spills onto a new page.
		drawTable("Clés", keys);

		ArrayList<Contact> photos = db.listPhotosEdl(edl.id);
		ArrayList<String[]> rooms = new ArrayList<>();
		// The key room is already printed and "Autre pièce" is appended last, after the user-added
		// rooms; standard rooms carry a null room type.
		for (Object room : TextUtils2.roomNames()) {
			if (!"Clés et accès".equals(room) && !"Autre pièce".equals(room)) rooms.add(new String[]{(String) room, null});
		}
		// Added rooms carry their model as room type; a non-null type makes drawRoomSection use
		// itemsForRoomType and makes the room always print.
		for (Expense custom : db.listPiecesPerso(edl.id)) rooms.add(new String[]{custom.name, custom.model});
		rooms.add(new String[]{"Autre pièce", null});
		for (String[] room : rooms) {
			// Une pièce type sans élément saisi ni commentaire n'est pas imprimée ; une pièce ajoutée l'est toujours.
			boolean filled = room[1] != null || !roomComment(edl, room[0]).isEmpty();
			for (EdlDetail d : details) filled |= room[0].equals(d.room);
			// drawRoomSection opens a new page, so each printed room begins on its own page.
			if (filled) drawRoomSection(room[0], room[1], byKey, details, roomComment(edl, room[0]), photosForRoom(room[0], photos));
		}

		drawSectionTitle("OBSERVATIONS GÉNÉRALES");
		drawComments(edl.generalObservations);
		// Prints nothing without a lease; otherwise it may start its own page.
		drawFurnitureAppendix(db, lease);
		if (entry) {
			// Small gap so the notice box does not touch the previous section.
			advanceY(8f);
			drawNotice();
		}
		drawSectionTitle("SIGNATURES");
		canvas.drawText("Fait le " + FormatUtils.toFrenchDate(edl.date) + ", en autant d'exemplaires que de parties.", MARGIN, cursorY + 10f, bodyPaint);
		cursorY += 20f;
		// The two signature blocks sit side by side: draw the left one, remember its bottom, reset
		// the cursor to the shared top, draw the right one, then keep whichever bottom is lower.
		float start = cursorY;
		drawRoomBlock(MARGIN, "Le bailleur", AppSettings.getBusinessName(ctx), "",
				SignatureStorage.decodeScaledBitmap(SignatureStorage.getInventorySignatureFile(ctx, edl.id), 600));
		float end = cursorY;
		cursorY = start;
		drawRoomBlock(MARGIN + CONTENT_W / 2f, "Le(s) locataire(s)", tenant == null ? "" : tenant.getDisplayName(), "",
				tenant == null ? null : SignatureStorage.decodeScaledBitmap(SignatureStorage.getTenantSignatureFile(ctx, tenant.id), 600));
		cursorY = Math.max(cursorY, end);
		// newPage only finishes earlier pages, so the last page's footer and finishPage happen
		// here.
		drawFooter();
		document.finishPage(currentPage);
		FileOutputStream stream = new FileOutputStream(out);
		// The finally block closes the stream and the document even if writing fails; after this
		// the instance cannot draw again.
		try {
			document.writeTo(stream);
		} finally {
			stream.close();
			document.close();
		}
	}

	// Annexe « Inventaire et état détaillé du mobilier » — obligatoire en logement
	// meublé (art. 25-4 loi 1989 ; décret n°2015-981).
	public final void drawFurnitureAppendix(BailDatabase db, Lease lease) {
		// Without a lease there is neither a regime nor a property to list, so no annex is
		// printed.
		if (lease == null) {
			return;
		}
		// Counts as furnished when the regime, lowercased, contains "meubl" or "mobilit"; the
		// annex prints for a furnished lease or whenever the property has inventory items.
		boolean meuble = lease.legalRegime != null &&
				(lease.legalRegime.toLowerCase().contains("meubl") || lease.legalRegime.toLowerCase().contains("mobilit"));
		java.util.ArrayList<InsurancePolicy> items =
				db.listInventaire(lease.propertyId);
		if (!meuble && items.isEmpty()) {
			return;
		}
		// The annex always starts on a fresh page.
		newPage();
		drawSectionTitle("ANNEXE — INVENTAIRE ET ÉTAT DU MOBILIER");
		// Préambule légal.
		java.util.ArrayList<String> intro = wrapText(annexPaint,
				"Inventaire et état détaillé du mobilier annexés à l'état des lieux (logement meublé : art. 25-4 de la loi du 6 juillet 1989, décret n° 2015-981 du 31 juillet 2015).",
				CONTENT_W);
		for (String line : intro) {
			// Each 13-point line of the preamble checks for 14 points of room before drawing.
			ensureSpace(14f);
			canvas.drawText(line, MARGIN, cursorY + 11f, annexPaint);
			cursorY += 13f;
		}
		cursorY += 4f;
		// Reached only for a furnished lease with an empty inventory: a prompt line replaces the
		// table.
		if (items.isEmpty()) {
			ensureSpace(30f);
			canvas.drawText("Aucun mobilier renseigné — complétez l'Inventaire du bien dans l'application.", MARGIN, cursorY + 12f, labelPaint);
			cursorY += 20f;
			return;
		}
		// Column edges 30, 118, 330, 368, 460, 565 give widths 88, 212, 38, 92 and 105 points for
		// room, designation, quantity, condition and observations.
		float[] columnX = new float[]{MARGIN, MARGIN + 88f, MARGIN + 300f, MARGIN + 338f, MARGIN + 430f, PAGE_W - MARGIN};
		drawTableHeader(columnX, new String[]{"Pièce", "Désignation", "Qté", "État", "Observations"}, 20f);
		for (InsurancePolicy it : items) {
			String obs = it.notes != null ? it.notes : "";
			// A positive value is appended to the notes, e.g. notes "rayure" plus value 120 gives
			// "rayure — valeur " followed by the euro-formatted amount; with no notes only the
			// value text remains.
			if (it.value > 0) {
				obs = (obs.isEmpty() ? "" : obs + " — ") + "valeur " + FormatUtils.formatEuro(it.value);
			}
			// Each text is wrapped to its column width minus 6 points of padding; desLines holds
			// the room, piLines the designation and qLines the condition.
			java.util.ArrayList<String> desLines = wrapText(bodyPaint, it.room != null ? it.room : "", columnX[1] - columnX[0] - 6f);
			java.util.ArrayList<String> piLines = wrapText(labelPaint, it.designation != null ? it.designation : "", columnX[2] - columnX[1] - 6f);
			java.util.ArrayList<String> qLines = wrapText(bodyPaint, it.condition != null ? it.condition : "", columnX[4] - columnX[3] - 6f);
			java.util.ArrayList<String> oLines = wrapText(tablePaint, obs, columnX[5] - columnX[4] - 6f);
			// The row fits its tallest cell: 6 + 12 per line, so three wrapped lines give a
			// 42-point row.
			int nbLignes = Math.max(1, Math.max(Math.max(desLines.size(), piLines.size()), Math.max(qLines.size(), oLines.size())));
			float rowH = 6 + nbLignes * 12;
			ensureSpace(rowH + 4f);
			drawRowGrid(columnX, rowH);
			drawLines(desLines, bodyPaint, columnX[0] + 3f, cursorY, 12f);
			drawLines(piLines, labelPaint, columnX[1] + 3f, cursorY, 12f);
			// Quantity is a single centered value, baseline 13 points below the row top.
			drawCenteredText(String.valueOf(it.quantity), columnX[2], columnX[3] - columnX[2], cursorY + 13f, bodyPaint);
			drawLines(qLines, bodyPaint, columnX[3] + 3f, cursorY, 12f);
			drawLines(oLines, tablePaint, columnX[4] + 3f, cursorY, 12f);
			cursorY += rowH;
		}
		cursorY += 6f;
		ensureSpace(30f);
		// Closing line giving the item count.
		canvas.drawText("Total : " + items.size() + " article(s). Paraphes des parties en bas de page.", MARGIN, cursorY + 11f, totalPaint);
		cursorY += 16f;
	}

	public final void drawRoomSection(String roomName, String typeLogement, HashMap<String, EdlDetail> detailsByKey,
								 ArrayList<EdlDetail> customDetails, String comments, ArrayList<Contact> photos) {
		// A non-null type marks a user-added room, whose item list comes from its type instead of
		// its name.
		boolean useTypeLogement = typeLogement != null;
		List<String> configuredItems;
		if (useTypeLogement) {
			configuredItems = TextUtils2.itemsForRoomType(typeLogement);
		} else {
			// A room name with no configured list gets an empty one, so only its stored details
			// appear, as equipment rows.
			configuredItems = TextUtils2.buildRoomItems().get(roomName);
			if (configuredItems == null) {
				configuredItems = new ArrayList<>();
			}
		}
		ArrayList<ReportRow> adaptedRows = new ArrayList<>();
		ArrayList<ReportRow> equipmentRows = new ArrayList<>();
		HashSet<String> configuredKeys = new HashSet<>();
		for (String item : configuredItems) {
			configuredKeys.add(TextUtils2.normalizeKey(item));
			boolean isKitchenEquipment;
			if (useTypeLogement) {
				// Items that belong to the room's surface set go to the first table (Revêtement /
				// État / Descriptif); all others go to the equipment table.
				isKitchenEquipment = TextUtils2.isItemInRoom(typeLogement, item);
			} else {
				TextUtils2.buildRoomItems();
				Set<String> surfaceItems = TextUtils2.roomItemSets.get(roomName);
				isKitchenEquipment = surfaceItems != null && item != null && surfaceItems.contains(item);
			}
			if (isKitchenEquipment) {
				adaptedRows.add(buildRow(detailsByKey, roomName, item, item));
			} else {
				equipmentRows.add(buildRow(detailsByKey, roomName, item, item));
			}
		}
		// Details stored for this room under an element that is not configured are added as extra
		// equipment rows; both room and element are compared by normalized key.
		for (EdlDetail detail : customDetails) {
			if (TextUtils2.normalizeKey(roomName).equals(TextUtils2.normalizeKey(detail.room))
					&& !configuredKeys.contains(TextUtils2.normalizeKey(detail.element))) {
				equipmentRows.add(rowFromEntry(detail, detail.element));
			}
		}
		// An added room with nothing configured or stored gets four blank rows to fill in by hand.
		if (useTypeLogement && adaptedRows.isEmpty() && equipmentRows.isEmpty()) {
			for (int i = 0; i < 4; i++) {
				equipmentRows.add(new ReportRow());
			}
		}
		boolean isExterieurCommuns = "Extérieurs et communs".equals(roomName);
		String titre;
		if (useTypeLogement) {
			// Added rooms and ordinary rooms are titled with their uppercased name; only
			// "Extérieurs et communs" gets a generic title.
			titre = roomName.toUpperCase();
		} else if (isExterieurCommuns) {
			titre = "ÉQUIPEMENTS, AMÉNAGEMENTS, DIVERS";
		} else {
			titre = roomName.toUpperCase();
		}
		// Chaque pièce commence sur une nouvelle page du PDF.
		newPage();
		drawSectionTitle(titre);
		if (!adaptedRows.isEmpty()) {
			Paint namePaint = labelPaint;
			Paint matPaint = bodyPaint;
			// Edges 30, 122, 234, 426, 565: the 192-point third column holds the two lines of
			// condition checkboxes.
			float[] colX = new float[]{MARGIN, MARGIN + 92f, MARGIN + 204f, MARGIN + 396f, PAGE_W - MARGIN};
			drawTableHeader(colX, new String[]{"", "Revêtement", "État", "Descriptif"}, 26f);
			for (ReportRow ar : adaptedRows) {
				java.util.ArrayList<String> compLines = wrapText(namePaint, ar.name, colX[1] - colX[0] - 8f);
				java.util.ArrayList<String> revLines = wrapText(matPaint, ar.material, colX[2] - colX[1] - 8f);
				java.util.ArrayList<String> desLines = wrapText(matPaint, ar.detail, colX[4] - colX[3] - 8f);
				int nbLignes = Math.max(compLines.size(), Math.max(revLines.size(), desLines.size()));
				// At least 46 points so both checkbox lines, at baselines +18 and +33 from the row
				// top, fit; four wrapped lines give 5 + 48 + 5 = 58.
				float rowH = Math.max(46, 5 + nbLignes * 12 + 5);
				// A row that would pass the content bottom moves to a new page with the header
				// drawn again.
				if (cursorY + rowH > CONTENT_BOTTOM) {
					newPage();
					drawTableHeader(colX, new String[]{"", "Revêtement", "État", "Descriptif"}, 26f);
				}
				drawRowGrid(colX, rowH);
				drawLines(compLines, namePaint, colX[0] + 4f, cursorY + 4f, 12f);
				drawLines(revLines, matPaint, colX[1] + 4f, cursorY + 4f, 12f);
				drawConditionOptions(colX[2], cursorY + 4f, ar.conditionIndex);
				drawLines(desLines, matPaint, colX[3] + 4f, cursorY + 4f, 12f);
				cursorY += rowH;
			}
		}
		// Au-delà de 13 lignes au total, les équipements commencent sur une nouvelle page.
		int totalEquip = adaptedRows.size() + equipmentRows.size();
		// With more than 13 rows in total, for example 6 surface plus 8 equipment, the equipment
		// table starts a new page; otherwise it follows after a 10-point gap, or directly when
		// there was no surface table.
		if (totalEquip > 13) {
			newPage();
		} else if (!adaptedRows.isEmpty()) {
			advanceY(10f);
		}
		String sousTitre;
		if (useTypeLogement) {
			sousTitre = "ÉQUIPEMENTS " + roomName.toUpperCase();
		} else if ("Cuisine".equals(roomName)) {
			sousTitre = "ÉQUIPEMENTS CUISINE";
		} else if ("Salle de bain".equals(roomName)) {
			sousTitre = "ÉQUIPEMENTS SALLE DE BAIN";
		} else if ("WC".equals(roomName)) {
			sousTitre = "ÉQUIPEMENTS WC";
		} else {
			sousTitre = "ÉQUIPEMENTS";
		}
		// drawSectionTitle needs 150 points free, so the subtitle and at least the top of its
		// table stay together.
		drawSectionTitle(sousTitre);
		drawEquipmentTable(equipmentRows);
		advanceY(6f);
		drawComments(comments);
		drawPhotos(photos);
	}

	public static ReportRow buildRow(HashMap<String, EdlDetail> detailsByKey, String roomName, String itemName, String defaultLabel) {
		// Rows with no stored detail keep only the label, with empty text and no condition
		// checked.
		ReportRow row = new ReportRow();
		row.name = defaultLabel;
		String key = TextUtils2.normalizeKey(roomName) + "|" + TextUtils2.normalizeKey(itemName);
		EdlDetail detail = detailsByKey.get(key);
		if (detail != null) {
			row.material = detail.material == null ? "" : detail.material;
			row.detail = detail.description == null ? "" : detail.description;
			row.conditionIndex = parseCondition(detail.state);
			// Only the two exact functioning values are kept; anything else prints as an empty
			// cell.
			if ("Fonctionne".equals(detail.functioning)) {
				row.functioning = "Fonctionne";
			} else if ("Ne fonctionne pas".equals(detail.functioning)) {
				row.functioning = "Ne fonctionne pas";
			} else {
				row.functioning = "";
			}
			// keyCount is the source of the "Nombre" value shown by drawTable.
			row.comment = detail.keyCount == null ? "" : detail.keyCount;
		}
		return row;
	}

	public static ReportRow rowFromEntry(EdlDetail detail, String label) {
		// Same mapping as buildRow but for a detail already in hand; detail must not be null.
		ReportRow row = new ReportRow();
		row.name = label;
		row.material = detail.material == null ? "" : detail.material;
		row.detail = detail.description == null ? "" : detail.description;
		row.conditionIndex = parseCondition(detail.state);
		if ("Fonctionne".equals(detail.functioning)) {
			row.functioning = "Fonctionne";
		} else if ("Ne fonctionne pas".equals(detail.functioning)) {
			row.functioning = "Ne fonctionne pas";
		} else {
			row.functioning = "";
		}
		row.comment = detail.keyCount == null ? "" : detail.keyCount;
		return row;
	}

	// Photos dont la pièce correspond (clé normalisée) à la pièce donnée.
	public static ArrayList<Contact> photosForRoom(String roomName, ArrayList<Contact> photos) {
		// Both sides are compared by normalized key, so case or spelling differences that
		// normalizeKey removes still match.
		ArrayList<Contact> result = new ArrayList<>();
		String key = TextUtils2.normalizeKey(roomName);
		for (Contact photo : photos) {
			if (TextUtils2.normalizeKey(photo.room).equals(key)) {
				result.add(photo);
			}
		}
		return result;
	}

	public static int parseCondition(String value) {
		// Accepts the normalized full label or a short form, e.g. "bonetat" or "bon" both give 1;
		// anything else, including empty, gives -1 (nothing checked).
		String normalized = TextUtils2.normalizeKey(value);
		if (normalized.equals("neuf")) return 0;
		if (normalized.equals("bonetat") || normalized.equals("bon")) return 1;
		if (normalized.equals("etatdusage") || normalized.equals("usage")) return 2;
		if (normalized.equals("mauvaisetat") || normalized.equals("mauvais")) return 3;
		if (normalized.equals("degrade")) return 4;
		return -1;
	}

	public final void drawTable(String labelHeader, ArrayList<ReportRow> rows) {
		Paint namePaint = labelPaint;
		Paint detailPaint = bodyPaint;
		// Colonnes : nom de la pièce | Nombre | Descriptif (large) | État.
		float[] colX = new float[]{MARGIN, MARGIN + 170f, MARGIN + 234f, MARGIN + 435f, PAGE_W - MARGIN};
		String[] headers = {labelHeader, "Nombre", "Descriptif", "État"};
		drawTableHeader(colX, headers, 26f);
		// Only the description wraps to set row height; the name is wrapped again at draw time,
		// within the same row.
		final float descWidth = colX[3] - colX[2] - 8f;
		for (ReportRow row : rows) {
			java.util.ArrayList<String> detailLines = wrapText(detailPaint, row.detail, descWidth);
			int nbLignes = detailLines.size();
			float textHeight = nbLignes * 12;
			// Minimum 30 points; e.g. four description lines give 5 + 48 + 5 = 58.
			float rowHeight = Math.max(30, 5 + textHeight + 5);
			if (cursorY + rowHeight > CONTENT_BOTTOM) {
				newPage();
				drawTableHeader(colX, headers, 26f);
			}
			drawRowGrid(colX, rowHeight);
			// pièce
			drawLines(wrapText(namePaint, row.name, colX[1] - colX[0] - 8f), namePaint, colX[0] + 4f, cursorY + 3f, 12f);
			// nombre
			if (!row.comment.isEmpty()) {
				// The count is centered, with its baseline 10 points above the row bottom.
				drawCenteredText(row.comment, colX[1], colX[2] - colX[1], cursorY + rowHeight - 10f, detailPaint);
			}
			// descriptif
			drawLines(detailLines, detailPaint, colX[2] + 4f, cursorY + 3f, 12f);
			if (row.conditionIndex >= 0) {
				// A new paint is built per row so the state text takes its condition's color.
				Paint conditionPaint = createPaint(8, Typeface.BOLD, CONDITION_COLORS[row.conditionIndex]);
				java.util.ArrayList<String> stateLines = wrapText(conditionPaint, CONDITION_LABELS[row.conditionIndex], colX[4] - colX[3] - 8f);
				drawLines(stateLines, conditionPaint, colX[3] + 4f, cursorY + 3f, 11f);
			}
			cursorY += rowHeight;
		}
	}

	public final void drawEquipmentTable(ArrayList<ReportRow> rows) {
		Paint detailPaint = bodyPaint;
		Paint namePaint = labelPaint;
		// Edges 30, 122, 314, 396, 565: the 192-point second column holds the condition
		// checkboxes, then functioning and description.
		float[] colX = new float[]{MARGIN, MARGIN + 92f, MARGIN + 284f, MARGIN + 366f, PAGE_W - MARGIN};
		String[] headers = {"", "État", "Fonctionnement", "Descriptif"};
		drawTableHeader(colX, headers, 26f);
		for (ReportRow row : rows) {
			java.util.ArrayList<String> elementLines = wrapText(namePaint, row.name, colX[1] - colX[0] - 8f);
			java.util.ArrayList<String> descLines = wrapText(detailPaint, row.detail, colX[4] - colX[3] - 8f);
			// "Ne fonctionne pas" prints with notOkPaint, "Fonctionne" with okPaint, and an empty
			// value with the neutral table paint.
			Paint functioningPaint = "Ne fonctionne pas".equals(row.functioning) ? notOkPaint : ("Fonctionne".equals(row.functioning) ? okPaint : tablePaint);
			java.util.ArrayList<String> functioningLines = wrapText(functioningPaint, row.functioning, colX[3] - colX[2] - 8f);
			int nbLignes = Math.max(elementLines.size(), Math.max(functioningLines.size(), descLines.size()));
			float textHeight = nbLignes * 12;
			// At least 46 points so both lines of condition checkboxes fit inside the row.
			float rowHeight = Math.max(46, 5 + textHeight + 5);
			if (cursorY + rowHeight > CONTENT_BOTTOM) {
				newPage();
				drawTableHeader(colX, headers, 26f);
			}
			drawRowGrid(colX, rowHeight);
			drawLines(elementLines, namePaint, colX[0] + 4f, cursorY + 4f, 12f);
			drawConditionOptions(colX[1], cursorY + 4f, row.conditionIndex);
			drawLines(functioningLines, functioningPaint, colX[2] + 4f, cursorY + 4f, 11f);
			drawLines(descLines, detailPaint, colX[3] + 4f, cursorY + 4f, 12f);
			cursorY += rowHeight;
		}
	}

	public final void drawTableHeader(float[] colX, String[] headers, float headerHeight) {
		// The header box and its column dividers use the same outline paint as the rows beneath
		// it.
		canvas.drawRect(colX[0], cursorY, colX[colX.length - 1], cursorY + headerHeight, borderPaint);
		for (int i = 1; i < colX.length - 1; i++) {
			canvas.drawLine(colX[i], cursorY, colX[i], cursorY + headerHeight, borderPaint);
		}
		// Header i is centered between edges i and i + 1, baseline 9 points above the header
		// bottom; empty or null headers leave the cell blank.
		for (int i = 0; i < headers.length && i + 1 < colX.length; i++) {
			if (headers[i] != null && !headers[i].isEmpty()) {
				drawCenteredText(headers[i], colX[i], colX[i + 1] - colX[i], cursorY + headerHeight - 9f, headerTextPaint);
			}
		}
		// Callers must check for space themselves; this only moves the cursor below the header.
		cursorY += headerHeight;
	}

	public final void drawRowGrid(float[] colX, float rowHeight) {
		// Draws borders only and leaves cursorY unchanged; the caller fills the cells and then
		// adds rowHeight.
		canvas.drawRect(colX[0], cursorY, colX[colX.length - 1], cursorY + rowHeight, borderPaint);
		for (int i = 1; i < colX.length - 1; i++) {
			canvas.drawLine(colX[i], cursorY, colX[i], cursorY + rowHeight, borderPaint);
		}
	}

	public final void drawSectionTitle(String title) {
		// Requires 150 points free so a title is never left alone at the foot of a page.
		ensureSpace(150f);
		cursorY += 6f;
		canvas.drawText(title, MARGIN, cursorY + 14f, sectionPaint);
		// The rule runs from 8 points after the title text to the right margin, at mid-height of
		// the text.
		float lineStart = MARGIN + sectionPaint.measureText(title) + 8f;
		canvas.drawLine(lineStart, cursorY + 8f, PAGE_W - MARGIN, cursorY + 8f, lineStrokePaint);
		// Total advance is 6 + 26 = 32 points.
		cursorY += 26f;
	}

	public final void drawComments(String comments) {
		Paint commentPaint = bodyPaint;
		// Space for the heading plus a couple of lines; each later line checks again on its own.
		ensureSpace(70f);
		cursorY += 4f;
		canvas.drawText("Autres commentaire(s) :", MARGIN, cursorY + 11f, commentTitlePaint);
		cursorY += 18f;
		if (comments != null && !comments.trim().isEmpty()) {
			// Each stored line break starts a new paragraph line, and long lines are wrapped to
			// the full content width.
			for (String line : comments.split("\n")) {
				for (String wrapped : wrapText(commentPaint, line, CONTENT_W)) {
					ensureSpace(16f);
					canvas.drawText(wrapped, MARGIN, cursorY + 11f, commentPaint);
					cursorY += 14f;
				}
			}
			cursorY += 4f;
		} else {
			for (int i = 0; i < 2; i++) {
				ensureSpace(24f);
				cursorY += 18f;
				canvas.drawLine(MARGIN, cursorY, PAGE_W - MARGIN, cursorY, linePaint);
			}
			cursorY += 4f;
		}
	}

	public final void drawNotice() {
		ArrayList<String> notice = new ArrayList<>();
		Paint noticePaint = bodyPaint;
		List<String> lines = wrapText(noticePaint, "Le locataire peut demander au bailleur ou à son représentant de modifier l'état des lieux d'entrée :", CONTENT_W - 16f);
		notice.addAll(lines);
		notice.addAll(wrapText(noticePaint, "- dans les 10 jours suivant sa date de réalisation pour tout élément concernant le logement,", CONTENT_W - 16f));
		notice.addAll(wrapText(noticePaint, "- le 1er mois de la période de chauffe concernant l'état des éléments de chauffage.", CONTENT_W - 16f));
		// Height from the three texts wrapped at full width: with four lines, 12 + 4 × 13 + 12 =
		// 76 points.
		float boxHeight = 12f + notice.size() * 13f + 12f;
		ensureSpace(boxHeight);
		canvas.drawRect(MARGIN, cursorY, PAGE_W - MARGIN, cursorY + boxHeight, noticeFillPaint);
		canvas.drawRect(MARGIN, cursorY, PAGE_W - MARGIN, cursorY + boxHeight, borderPaint);
		canvas.drawText("À NOTER :", MARGIN + 8f, cursorY + 14f, labelPaint);
		// The first sentence is wrapped again, narrower, so its first line can follow "À NOTER :"
		// on the same baseline.
		float labelWidth = labelPaint.measureText("À NOTER : ");
		java.util.ArrayList<String> firstLine = wrapText(noticePaint, "Le locataire peut demander au bailleur ou à son représentant de modifier l'état des lieux d'entrée :", CONTENT_W - 16f - labelWidth);
		canvas.drawText(firstLine.get(0), MARGIN + 8f + labelWidth, cursorY + 14f, noticePaint);
		java.util.ArrayList<String> rest = new java.util.ArrayList<>();
		for (int i = 1; i < firstLine.size(); i++) rest.add(firstLine.get(i));
		rest.addAll(wrapText(noticePaint, "- dans les 10 jours suivant sa date de réalisation pour tout élément concernant le logement,", CONTENT_W - 16f));
		rest.addAll(wrapText(noticePaint, "- le 1er mois de la période de chauffe concernant l'état des éléments de chauffage.", CONTENT_W - 16f));
		// The remaining lines start one 13-point line below the label baseline.
		drawLines(rest, noticePaint, MARGIN + 8f, cursorY + 14f, 13f);
		cursorY += boxHeight;
	}

	public final void drawFooter() {
		// Fixed position below CONTENT_BOTTOM (790), so the footer never overlaps body content.
		float footerTop = 804f;
		canvas.drawRect(MARGIN + 295f, footerTop, PAGE_W - MARGIN, footerTop + 26f, borderPaint);
		canvas.drawText("Paraphes :", MARGIN + 301f, footerTop + 17f, tablePaint);
		// The two initials slots start 8 points after the label and are 84 points apart, each 80
		// points wide.
		float initialsX = MARGIN + 301f + tablePaint.measureText("Paraphes :") + 8f;
		drawSignature(initials1, initialsX);
		drawSignature(initials2, initialsX + 84f);
		canvas.drawText("Page " + pageNumber, MARGIN, footerTop + 17f, pagePaint);
	}

	public final void drawSignature(Bitmap bitmap, float x) {
		// Missing or zero-sized bitmaps are skipped, which also avoids dividing by zero in the
		// scale.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		float zone = 76f;
		float maxHeight = 22f;
		// Fits the image into 76 × 22 points keeping its ratio; a 300 × 100 bitmap scales by
		// min(0.253, 0.22) = 0.22 to 66 × 22 and is centered 7 points in from the slot edge.
		float scale = Math.min(zone / bitmap.getWidth(), maxHeight / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = (80f - w) / 2f + x;
		// Centers vertically in the 26-point footer box at y = 804.
		float top = (26f - h) / 2f + 804f;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
	}

	public final float drawKeyValue_Header(float y, String label, String value, float minWidth) {
		String safeValue = value == null ? "" : value;
		Paint keyPaint = roomLabelPaint;
		Paint linePaintLocal = linePaint;
		Paint valuePaint = labelPaint;
		// The label and value share one baseline, with the value underlined.
		float baseline = 11f + y;
		float maxWidth = 340f;
		canvas.drawText(label, MARGIN, baseline, keyPaint);
		float underlineStart = keyPaint.measureText(label) + MARGIN + 2f;
		// An empty value leaves an underline minWidth long, ending no further right than x = 340.
		if (safeValue.isEmpty()) {
			canvas.drawLine(underlineStart, baseline + 3f, Math.min(maxWidth, underlineStart + minWidth), baseline + 3f, linePaintLocal);
		} else {
			float valueEnd = valuePaint.measureText(safeValue) + underlineStart + 4f;
			// A value that would end past x = 340 is wrapped at 300 points and drawn on lines
			// below the label.
			if (!(valueEnd <= maxWidth)) {
				ArrayList<String> lines = wrapText(valuePaint, safeValue, 300f);
				float linesY = y + 14f;
				drawLines(lines, valuePaint, 38f, linesY, 13f);
				float lastLine = lines.isEmpty() ? 0f : valuePaint.measureText(lines.get(lines.size() - 1));
				float lineY = linesY + lines.size() * 13;
				canvas.drawLine(36f, lineY, Math.min(maxWidth, 40f + lastLine + 4f), lineY, linePaintLocal);
				// For a wrapped value the next row starts at y + 22 + 13 per line, e.g. two lines
				// give y + 48.
				return 16f + y + lines.size() * 13 + 6f;
			}
			canvas.drawText(safeValue, underlineStart, baseline, valuePaint);
			// The underline covers at least minWidth, or the whole value when that is longer.
			canvas.drawLine(underlineStart - 2f, baseline + 3f, Math.max(underlineStart + minWidth, valueEnd), baseline + 3f, linePaintLocal);
		}
		return y + 20f;
	}

	public final void drawRoomBlock(float x, String title, String type, String desc, Bitmap photo) {
		// Draws a titled block at x; here it is used for the two signature blocks.
		float y = cursorY;
		canvas.drawText(title, x, y + 13f, roomLabelPaint);
		// Text wraps at 259 points, about half the content width, so two blocks fit side by side.
		ArrayList<String> typeLines = wrapText(annexPaint, type, 259f);
		drawLines(typeLines, annexPaint, x, y + 16f, 11f);
		float textY = y + 16f + typeLines.size() * 11f + 4f;
		if (!desc.isEmpty()) {
			ArrayList<String> descLines = wrapText(labelPaint, desc, 259f);
			for (String line : descLines) {
				canvas.drawText(line, x, textY + 11f, labelPaint);
				textY += 13f;
			}
		}
		// zone photo
		float photoY = textY + 4f;
		float maxPhotoWidth = 255f;
		float maxPhotoHeight = 70f;
		if (photo != null) {
			// The image fits within 255 × 70 points keeping its ratio.
			float scale = Math.min(maxPhotoWidth / photo.getWidth(), maxPhotoHeight / photo.getHeight());
			float w = photo.getWidth() * scale;
			float h = photo.getHeight() * scale;
			canvas.drawBitmap(photo, null, new RectF(x, photoY, x + w, photoY + h), null);
			photoY += h + 6f;
		} else {
			// case vide
			float boxY = photoY + 40f;
			canvas.drawLine(x, boxY, x + 259f - 10f, boxY, linePaint);
			photoY = boxY + 6f;
		}
		// The cursor only moves down, which lets a caller draw blocks side by side and keep the
		// lower bottom.
		if (photoY > cursorY) {
			cursorY = photoY;
		}
	}

	// Rend une liste string déjà coupée en lignes (évite un 2e wrapText).
	public final void drawLines(ArrayList<String> lines, Paint paint, float x, float y, float lineHeight) {
		for (int i = 0; i < lines.size(); i++) {
			// y is the top of the text box: line i has its baseline at y + 10 + i × lineHeight.
			canvas.drawText(lines.get(i), x, y + 10f + i * lineHeight, paint);
		}
	}

	public final void drawDetailRows(float x, float width, float y, String[][] details) {
		Paint kPaint = tablePaint;
		Paint vPaint = totalPaint;
		Paint box = linePaint;
		// The box is rowHeight(n) = 19n + 8 points tall, and row baselines fall 19 points apart
		// starting at y + 19.
		float h = rowHeight(details.length);
		canvas.drawRect(x, y, x + width, y + h, borderPaint);
		float line = 19f;
		for (int i = 0; i < details.length; i++) {
			float rowY = y + 6f + 13f + i * line;
			String key = details[i][0];
			String value = details[i][1];
			canvas.drawText(key, x + 5f, rowY, kPaint);
			float keyW = kPaint.measureText(key);
			float lineStart = x + 5f + keyW + 2f;
			float lineEnd = x + width - 6f;
			// An empty value leaves a 40-point underline, cut at the box's inner right edge.
			if (value.isEmpty()) {
				canvas.drawLine(lineStart, rowY + 3f, Math.min(lineEnd, lineStart + 40f), rowY + 3f, box);
			} else {
				float valW = vPaint.measureText(value);
				if (lineStart + valW <= lineEnd) {
					canvas.drawText(value, lineStart, rowY, vPaint);
					canvas.drawLine(lineStart - 1f, rowY + 3f, lineStart + valW + 3f, rowY + 3f, box);
				} else {
					// When the value does not fit after the key, only the first wrapped line is
					// drawn, without an underline.
					ArrayList<String> wrapped = wrapText(vPaint, value, width - 14f);
					canvas.drawText(wrapped.get(0), lineStart, rowY, vPaint);
				}
			}
		}
	}

	public final float drawWrappedText(Paint paint, String text, float x, float y, float right, float line) {
		// Returns the y just under the last line plus 2 points, for the caller to continue from.
		java.util.ArrayList<String> lines = wrapText(paint, text, right - x);
		drawLines(lines, paint, x, y, line);
		return y + lines.size() * line + 2f;
	}

	public final float drawLabelText(String label, float x, float y) {
		canvas.drawText(label, x, y, bodyPaint);
		return x + bodyPaint.measureText(label);
	}

	public final float drawLabelField(String value, float x, float y, float width) {
		Paint boxPaint = linePaint;
		Paint paint = labelPaint;
		if (!value.isEmpty()) {
			canvas.drawText(value, x, y, paint);
			float drawnWidth = Math.max(width, paint.measureText(value) + 6f);
			canvas.drawLine(x - 2f, y + 3f, x + drawnWidth, y + 3f, boxPaint);
			return x + drawnWidth + 2f;
		}
		canvas.drawLine(x, y + 3f, x + width, y + 3f, boxPaint);
		return x + width + 2f;
	}

	// Case à cocher (carré rempli si coché) suivie d'un libellé optionnel.
	// Retourne la largeur totale occupée.
	public final float drawCheckbox(float x, float baselineY, float size, int color, boolean checked, String label, Paint textPaint) {
		// The box bottom sits 1 point below the text baseline so it lines up with the label.
		float top = baselineY - size + 1f;
		if (checked) {
			Paint fill = new Paint();
			fill.setColor(color);
			canvas.drawRect(x, top, x + size, top + size, fill);
			Paint tick = new Paint();
			tick.setColor(0xFFFFFFFF);
			tick.setStrokeWidth(1.8f);
			tick.setStyle(Paint.Style.STROKE);
			// The two segments form a white tick drawn over the filled square.
			canvas.drawLine(x + size * 0.20f, top + size * 0.55f, x + size * 0.45f, top + size * 0.80f, tick);
			canvas.drawLine(x + size * 0.45f, top + size * 0.80f, x + size * 0.85f, top + size * 0.20f, tick);
		} else {
			Paint border = new Paint();
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(1.3f);
			border.setColor(color);
			canvas.drawRect(x, top, x + size, top + size, border);
		}
		// Returned width is box + 3 points, plus the label width when there is a label; the label
		// color is put back afterwards.
		float w = size + 3f;
		if (label != null && !label.isEmpty()) {
			int saved = textPaint.getColor();
			textPaint.setColor(color);
			canvas.drawText(label, x + size + 3f, baselineY, textPaint);
			w += textPaint.measureText(label);
			textPaint.setColor(saved);
		}
		return w;
	}

	// Groupe de cases à cocher exclusives avec bordure. Retourne la hauteur.
	public final float drawChoiceGroup(float x, float top, float width, String title, String[] options, int selected, String otherOption) {
		Paint opt = measurePaint;
		// "autre : text" moves the text to its own wrapped line when it is wider than the box
		// width minus 24.
		boolean otherOnNewLine = selected == 3 && !otherOption.isEmpty()
				&& opt.measureText("autre : " + otherOption) > width - 24f;
		// Height is 18 for the title, 14 per option, 12 more for a separate "autre" line, plus 4;
		// four options give 18 + 56 + 4 = 78.
		float height = 18f + options.length * 14f + (otherOnNewLine ? 12f : 0f) + 4f;
		canvas.drawRect(x, top, x + width, top + height, borderPaint);
		canvas.drawText(title, x + 5f, top + 13f, roomPaint);
		for (int i = 0; i < options.length; i++) {
			float rowY = top + 18f + 11f + i * 14f;
			String label = options[i];
			// Only the fourth option can carry the inline free text, and only when it is the
			// selected one.
			if (i == 3 && selected == 3 && !otherOption.isEmpty() && !otherOnNewLine) {
				label = "autre : " + otherOption;
			}
			drawCheckbox(x + 5f, rowY, 8f, 0xFF0E2E45, selected == i, label, opt);
		}
		if (otherOnNewLine) {
			java.util.ArrayList<String> wrapped = wrapText(opt, otherOption, width - 14f);
			// The separate text is indented under the checkbox labels, just below the last option.
			drawLines(wrapped, opt, x + 18f, top + 18f + options.length * 14f - 4f, 12f);
		}
		return height;
	}

	public final void drawConditionOptions(float x, float y, int selectedIndex) {
		Paint radioPaint = tablePaint;
		float currentX = x + 4f;
		// The first three labels are drawn on one line, each 7 points after the previous one's
		// returned width.
		for (int i = 0; i < 3; i++) {
			float width = drawCheckbox(currentX, y + 14f, 8.5f, CONDITION_COLORS[i], selectedIndex == i, CONDITION_LABELS[i], radioPaint);
			currentX += width + 7f;
		}
		currentX = x + 4f;
		for (int i = 3; i < CONDITION_LABELS.length; i++) {
			float width = drawCheckbox(currentX, y + 14f + 15f, 8.5f, CONDITION_COLORS[i], selectedIndex == i, CONDITION_LABELS[i], radioPaint);
			currentX += width + 7f;
		}
	}

	public static float rowHeight(int nbLignes) {
		// 19 points per row plus 8 of padding; four rows give 84.
		return nbLignes * 19 + 8;
	}

	public final void drawCenteredText(String text, float areaX, float areaWidth, float baselineY, Paint paint) {
		// Text wider than the area gets a negative offset and overflows both sides evenly.
		float x = areaX + (areaWidth - paint.measureText(text)) / 2f;
		canvas.drawText(text, x, baselineY, paint);
	}

	public final void advanceY(float delta) {
		// No page check is made; the next ensureSpace or table row check handles overflow.
		cursorY += delta;
	}

	public final void newPage() {
		// Before leaving a page its footer is drawn and the page is finished; on the first call
		// there is nothing to finish.
		if (currentPage != null) {
			drawFooter();
			document.finishPage(currentPage);
		}
		pageNumber++;
		PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder((int) PAGE_W, (int) PAGE_H, pageNumber).create();
		currentPage = document.startPage(info);
		canvas = currentPage.getCanvas();
		// Content restarts at the top margin on each page.
		cursorY = MARGIN;
	}

	public final void drawPhotos(ArrayList<Contact> photos) {
		if (photos.isEmpty()) {
			return;
		}
		advanceY(6f);
		drawSectionTitle("PHOTOS");
		for (Contact photo : photos) {
			// Photos that fail to decode are skipped, with no label.
			Bitmap bitmap = BitmapLoader.decodeSampledBitmap(900, photo.path);
			if (bitmap == null) {
				continue;
			}
			float maxWidth = PAGE_W - MARGIN * 2f;
			float maxHeight = 330f;
			// Fits within 535 × 330 points keeping the ratio; a 1000 × 1000 bitmap scales by
			// min(0.535, 0.33) to 330 × 330, and small images are scaled up.
			float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
			float drawnWidth = bitmap.getWidth() * scale;
			float drawnHeight = bitmap.getHeight() * scale;
			// The extra 40 points cover the 18-point label line and the 14-point gap after the
			// image.
			ensureSpace(drawnHeight + 40f);
			// The label is the photo's date when one is stored, otherwise "Photo".
			String label = photo.addedDate != null && !photo.addedDate.isEmpty() ? FormatUtils.toFrenchDate(photo.addedDate) : "";
			canvas.drawText(label.isEmpty() ? "Photo" : label, MARGIN, cursorY + 12f, labelPaint);
			cursorY += 18f;
			canvas.drawBitmap(bitmap, null, new RectF(MARGIN, cursorY, MARGIN + drawnWidth, cursorY + drawnHeight), null);
			cursorY += drawnHeight + 14f;
		}
	}

	public final void ensureSpace(float height) {
		// A block taller than the content area still starts a new page, and then runs past the
		// bottom.
		if (cursorY + height > CONTENT_BOTTOM) {
			newPage();
		}
	}

	public static Paint createPaint(int textSize, int style, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(textSize);
		// The style comes from Typeface.create on the default typeface.
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
		return paint;
	}

	// Coupe le texte en autant de lignes que nécessaire pour tout garder visible.
	public static ArrayList<String> wrapText(Paint paint, String text, float maxWidth) {
		ArrayList<String> result = new ArrayList<>();
		String value = text == null ? "" : text;
		// Blank text, or a width of 10 points or less, yields one empty line, so callers always
		// get at least one line when sizing rows.
		if (value.trim().isEmpty() || maxWidth <= 10f) {
			result.add("");
			return result;
		}
		String remaining = value.trim();
		while (!remaining.isEmpty()) {
			// breakText counts how many leading characters fit in maxWidth; lines can split inside
			// a word.
			int count = paint.breakText(remaining, true, maxWidth, null);
			if (count <= 0) {
				// Forcing at least one character keeps the loop moving even when a single
				// character is wider than maxWidth.
				count = 1;
			}
			result.add(remaining.substring(0, count));
			// Trimming drops the spaces where a line was cut, so the next line does not start with
			// a blank.
			remaining = remaining.substring(count).trim();
		}
		return result;
	}
}
