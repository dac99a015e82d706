/*
 * Runs a step-by-step inventory form (état des lieux) for one record, which is loaded by id or
 * inserted as soon as the screen opens. The steps are lease choice, meter readings, energy info, a
 * room manager, one screen per room, free comments, signatures and a summary. The steps list is
 * built from template room names plus this record's custom rooms. showStep redraws the single
 * stepLayout container for the chosen index. State lives in currentEdl, the energy fields and the
 * details map keyed by keyOf, and saveDetails writes it back on pause, on the summary step and
 * before leaving. Photo and dictation results come back through onActivityResult, which reads
 * cameraFile, photoPiece and voiceTarget, so these must be set before each launch.
 */
package com.elrara.bailliko;

import app.model.EdlDetail;
import app.model.EtatLieux;
import app.model.Expense;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.model.Contact;

import app.db.BailDatabase;


import app.listeners.EtatLieuxClickListener;
import app.listeners.EtatLieuxSelectionHandler;
import app.listeners.EtatLieuxAddClickListener;
import app.listeners.EtatLieuxFieldListener;
import app.listeners.EtatLieuxTextListener;
import app.listeners.EtatLieuxTextListener2;
import app.listeners.EtatLieuxTextCallback;
import app.listeners.EtatLieuxTypeListener;
import app.listeners.LongClickClearListener;
import app.listeners.MaterialPickerClickListener;
import app.listeners.ViewActionClickListener;
import app.listeners.ActionClickListener4;
import app.listeners.ActivityCallbacks;
import app.listeners.FieldBindingListener;
import app.listeners.ActionClickListener6;
import app.listeners.TextInputCallback;
import app.listeners.ScreenActionClickListener;
import app.listeners.ActionClickListener7;
import app.listeners.RowActionClickListener;
import app.listeners.MultiActionClickListener4;
import app.listeners.MultiActionClickListener3;
import app.listeners.ActivityActionClickListener;
import app.listeners.PdfClickListener;

import app.util2.ViewActionRunnable;
import app.util2.ValueEntryCallback;
import app.util2.OcrResultCallback;
import app.listeners.DescriptionTextListener;
import app.util2.SignatureStorage;
import app.util2.ThemeHelper;
import app.util2.FormatUtils;
import app.util2.ActionRunnable;
import app.util2.DialogClickListener;
import app.util2.ImagePickerClickListener;
import app.util2.NegativeButtonShowListener;
import app.util2.ActionClickListener;
import app.util2.TextUtils2;
import app.util2.BitmapLoader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EtatLieuxActivity extends app.ui.BaseActivity {

    // ════════════════════════════════════════════════════
    // DATA
    // ════════════════════════════════════════════════════

    public EtatLieux currentEdl;
    /**
     * Opened in onCreate and used for every query and write here; saveDetails returns early while
     * it is still null.
     */
    public BailDatabase dbHelper;
    /**
     * Ordered screens of the form, indexed by currentStep. After rebuildSteps changes the list, a
     * showStep with an index valid in the new list must follow, as addCustomRoom does with
     * findRoomsStep.
     */
    public final ArrayList<StepInfo> steps = new ArrayList<>();
    public int currentStep = 0;

    /**
     * In-memory detail rows of this record, keyed by keyOf(room, element): a newline joins the
     * two, so ("Cuisine", "Évier") gives "Cuisine\nÉvier" and a null element gives
     * "Cuisine\nnull". Filled from the database in onCreate, it can also hold blank entries, which
     * saveDetails skips or deletes rather than storing.
     */
    public final HashMap<String, EdlDetail> details = new HashMap<>();
    /**
     * Spinner choices for the energy step, where "Non renseigné" means unset and is left out by
     * updateEnergyInfo; these and precisions are parsed back out of currentEdl.energyInfo in
     * onCreate.
     */
    public String heating = "Non renseigné";
    public String hotWater = "Non renseigné";
    public String cooking = "Non renseigné";
    public String precisions = "";

    // Champ qui reçoit le texte dicté
    public EditText voiceTarget = null;

    // ════════════════════════════════════════════════════
    // VIEWS
    // ════════════════════════════════════════════════════

    public LinearLayout stepLayout;
    public TextView stepTitle, stepCount;
    public ProgressBar stepProgress;
    public Button prevButton, nextButton;
    /**
     * Room whose photos refreshPhotos shows; showStep resets it to empty and sets it again only on
     * room steps.
     */
    public String currentRoom = "";
    /**
     * Thumbnail strip of the current room step; it is null on every other step, which turns
     * refreshPhotos into a no-op.
     */
    public LinearLayout photoLayout;
    public TextView photoCount;

    // Caméra
    public File cameraFile;
    /**
     * cameraFile and photoPiece carry the pending capture file and the room it belongs to across
     * the camera or gallery round trip; both go into the saved instance state, so a recreated
     * activity still finds them in onActivityResult.
     */
    public String photoPiece;

    // ════════════════════════════════════════════════════
    // LIFECYCLE
    // ════════════════════════════════════════════════════

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_etat_lieux);

        dbHelper = new BailDatabase(this);

        // A positive id from the intent opens an existing record; an absent extra (-1) or any
        // value of 0 or less makes the else branch create a new one.
        long edlId = getIntent().getLongExtra("edl_id", -1);

        // After recreation the saved id overrides the intent's, so a record inserted on first
        // launch is reopened rather than inserted a second time; the step index and the pending
        // camera target are restored with it.
        if (savedInstanceState != null) {
            edlId = savedInstanceState.getLong("edl_id", edlId);
            currentStep = savedInstanceState.getInt("step", 0);
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) cameraFile = new File(cameraPath);
            photoPiece = savedInstanceState.getString("photo_piece");
        }

        if (edlId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.query("etats_lieux", null, "id=?",
                    new String[]{String.valueOf(edlId)}, null, null, null);
            // If no row has that id, currentEdl stays null and the null check below finishes the
            // activity.
            if (c.moveToFirst()) {
                currentEdl = BailDatabase.etatLieuxFromCursor(c);
            }
            c.close();
        } else {
            // A new record takes its lease id and type from the intent, with the type defaulting
            // to "entree", is dated today and is inserted at once, so details and photos have a
            // record id to point to from the start.
            currentEdl = new EtatLieux();
            currentEdl.bailId = getIntent().getLongExtra("bail_id", -1);
            String type = getIntent().getStringExtra("type");
            currentEdl.type = type != null ? type : "entree";
            currentEdl.date = FormatUtils.todayIso();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            currentEdl.id = db.insert("etats_lieux", null, BailDatabase.etatLieuxValues(currentEdl));
        }

        // Any type other than "entree" is titled as an exit inventory.
        if (currentEdl == null) { finish(); return; }
        setTitle("État des lieux " + ("entree".equals(currentEdl.type) ? "d'entrée" : "de sortie"));

        dbHelper.fixElementNames();
        // Rebuild the details map from stored rows; a later row with the same room and element
        // replaces an earlier one in the map.
        ArrayList<EdlDetail> savedDetails = dbHelper.listEdlDetails(currentEdl.id);
        for (EdlDetail d : savedDetails) {
            details.put(keyOf(d.room, d.element), d);
        }

        // Parses energyInfo back into the spinner values, the reverse of updateEnergyInfo. Each
        // substring offset equals its prefix length, e.g. "Chauffage :" has 11 characters. A value
        // is kept only if it exactly matches one of that spinner's choices. Any other non-empty
        // value goes into precisions as its whole line, as do the text after "Précisions :" and
        // any unprefixed line. Example: "Chauffage : X", with X not in heatingTypes, leaves
        // heating at "Non renseigné" and adds the full line to precisions.
        heating = "Non renseigné";
        hotWater = "Non renseigné";
        cooking = "Non renseigné";
        StringBuilder otherInfo = new StringBuilder();
        if (currentEdl.energyInfo != null) {
            String[] infoLines = currentEdl.energyInfo.split("\n");
            for (String line : infoLines) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.startsWith("Chauffage :")) {
                    String val = line.substring(11).trim();
                    if (containsValue(val, TextUtils2.heatingTypes)) heating = val;
                    else if (!val.isEmpty()) otherInfo.append(line).append("\n");
                } else if (line.startsWith("Eau chaude :")) {
                    String val = line.substring(12).trim();
                    if (containsValue(val, TextUtils2.waterHeatingTypes)) hotWater = val;
                    else if (!val.isEmpty()) otherInfo.append(line).append("\n");
                } else if (line.startsWith("Cuisson :")) {
                    String val = line.substring(9).trim();
                    if (containsValue(val, TextUtils2.cookingTypes)) cooking = val;
                    else if (!val.isEmpty()) otherInfo.append(line).append("\n");
                } else if (line.startsWith("Précisions :")) {
                    otherInfo.append(line.substring(12).trim()).append("\n");
                } else {
                    otherInfo.append(line).append("\n");
                }
            }
            precisions = otherInfo.toString().trim();
        }

        // Custom rooms must be loaded before rebuildSteps, because it appends one step per custom
        // room; a restored step index that no longer fits the list falls back to the first step.
        reloadCustomRooms();
        rebuildSteps();
        if (currentStep < 0 || currentStep >= steps.size()) currentStep = 0;

        stepLayout = findViewById(R.id.layStep);
        stepTitle = findViewById(R.id.tvStepTitle);
        stepCount = findViewById(R.id.tvStepCount);
        stepProgress = findViewById(R.id.pbStep);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);

        prevButton.setOnClickListener(new PdfClickListener(this, 1));
        nextButton.setOnClickListener(new ViewActionClickListener(11, this));

        showStep(currentStep);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the signature step is redrawn on resume, so its ✓/✗ status, previews and buttons
        // follow signature files that may have been written or removed while paused; type 8 is
        // T_SIGN.
        if (!steps.isEmpty() && currentStep >= 0 && currentStep < steps.size()) {
            if (steps.get(currentStep).type == 8) showStep(currentStep);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on every pause persists pending edits before the activity can be stopped or
        // killed.
        saveDetails();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The record id is saved so recreation reopens the record instead of inserting a new one;
        // the camera file is kept as an absolute path and rebuilt as a File in onCreate.
        if (currentEdl != null) outState.putLong("edl_id", currentEdl.id);
        outState.putInt("step", currentStep);
        if (cameraFile != null) outState.putString("camera_file", cameraFile.getAbsolutePath());
        outState.putString("photo_piece", photoPiece);
    }

    // ════════════════════════════════════════════════════
    // STEP MANAGEMENT
    // ════════════════════════════════════════════════════

    private static final int T_BAIL = 0, T_METERS = 1, T_INFO = 2, T_ROOM = 3, T_COMMENTS = 4, T_DONE = 6;
    private static final int T_ROOMS_MGR = 7, T_SIGN = 8;

    /**
     * Fixed order: lease, meters, energy and the room manager. Then comes each template room
     * except "Autre pièce", then custom rooms in database order, then "Autre pièce" last, then
     * comments, signatures and the summary. Example: 10 template names including "Autre pièce"
     * plus 2 custom rooms give 4 + 9 + 2 + 1 + 3 = 19 steps.
     */
    public final void rebuildSteps() {
        steps.clear();
        steps.add(new StepInfo(T_BAIL, null));
        steps.add(new StepInfo(T_METERS, null));
        steps.add(new StepInfo(T_INFO, null));
        steps.add(new StepInfo(T_ROOMS_MGR, null));
        for (String roomName : TextUtils2.roomNames()) {
            if (!"Autre pièce".equals(roomName)) steps.add(new StepInfo(T_ROOM, roomName));
        }
        for (Expense customRoom : customRooms) {
            steps.add(new StepInfo(T_ROOM, customRoom.name));
        }
        steps.add(new StepInfo(T_ROOM, "Autre pièce"));
        steps.add(new StepInfo(T_COMMENTS, null));
        steps.add(new StepInfo(T_SIGN, null));
        steps.add(new StepInfo(T_DONE, null));
    }

    /**
     * Index of the room-manager step, used to land there after the room list changes; it returns 0
     * if the step is absent, which rebuildSteps never produces.
     */
    public final int findRoomsStep() {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).type == T_ROOMS_MGR) return i;
        }
        return 0;
    }

    public final void showStep(int index) {
        // Each call throws away the previous step's views and rebuilds them from in-memory state.
        // photoLayout and currentRoom are cleared first so that photo code only acts while a room
        // step is shown.
        currentStep = index;
        StepInfo stepInfo = steps.get(index);
        stepLayout.removeAllViews();
        photoLayout = null;
        currentRoom = "";
        String title = "";

        switch (stepInfo.type) {
            case T_BAIL:
                java.util.ArrayList<String> bailLabels = new java.util.ArrayList<>();
                java.util.ArrayList<Long> bailIds = new java.util.ArrayList<>();
                String currentLabel = null;

                // Only active leases are offered; with none, the lease picker is left out while
                // the type and date fields still show.
                java.util.ArrayList<Lease> activeLeases = dbHelper.listActiveBaux();
                if (!activeLeases.isEmpty()) {
                    for (Lease lease : activeLeases) {
                        Property property = dbHelper.findBien(lease.propertyId);
                        Tenant tenant = dbHelper.findLocataire(lease.tenantId);
                        String label = (property != null ? property.getSummary() : "?") + " — "
                                + (tenant != null ? tenant.getDisplayName() : "?");
                        bailLabels.add(label);
                        bailIds.add(lease.id);
                        if (lease.id == currentEdl.bailId) currentLabel = label;
                    }
                    String[] bailOptions = new String[bailLabels.size()];
                    bailLabels.toArray(bailOptions);
                    // When the record's lease is not among the active ones, a placeholder is put
                    // first and preselected. Example: 2 active leases and no match give 3 options,
                    // with the placeholder at index 0. The handler gets these options together
                    // with the parallel labels and ids lists.
                    if (currentLabel == null) {
                        bailOptions = new String[bailLabels.size() + 1];
                        bailOptions[0] = "— Choisir le bail concerné —";
                        int i = 0;
                        while (i < bailLabels.size()) {
                            bailOptions[i + 1] = bailLabels.get(i);
                            i++;
                        }
                        currentLabel = bailOptions[0];
                    }
                    stepLayout.addView(createHeading("Bail concerné (bien + locataire)"));
                    stepLayout.addView(createSpinner(bailOptions, currentLabel,
                            new EtatLieuxSelectionHandler(this, bailOptions, bailLabels, bailIds)));
                }

                stepLayout.addView(createBodyText("S'agit-il de l'arrivée ou du départ du locataire ?"));
                stepLayout.addView(createHeading("Type d'état des lieux"));
                RadioGroup typeGroup = new RadioGroup(this);
                RadioButton entryRadio = new RadioButton(this);
                entryRadio.setText("État des lieux d'entrée");
                entryRadio.setId(View.generateViewId());
                RadioButton exitRadio = new RadioButton(this);
                exitRadio.setText("État des lieux de sortie");
                exitRadio.setId(View.generateViewId());
                typeGroup.addView(entryRadio);
                typeGroup.addView(exitRadio);
                // The checked radio follows currentEdl.type; any value other than "entree" shows
                // the exit option as checked.
                typeGroup.check("entree".equals(currentEdl.type) ? entryRadio.getId() : exitRadio.getId());
                typeGroup.setOnCheckedChangeListener(new EtatLieuxTypeListener(this, entryRadio));
                stepLayout.addView(typeGroup);
                stepLayout.addView(createHeading("Date de l'état des lieux"));
                EditText dateInput = createEditText("Date", FormatUtils.toFrenchDate(currentEdl.date), null);
                // Not focusable, so a tap reaches the click listener instead of opening the
                // keyboard; the stored date is shown through FormatUtils.toFrenchDate.
                dateInput.setFocusable(false);
                dateInput.setOnClickListener(new EtatLieuxClickListener(this, dateInput, 0));
                stepLayout.addView(dateInput);
                title = "Informations générales";
                break;

            case T_METERS:
                stepLayout.addView(createBodyText("Relevez les compteurs du logement."));
                stepLayout.addView(createHeading("Eau froide"));
                stepLayout.addView(createEditText("Compteur d'eau froide", currentEdl.coldWaterMeter,
                        new EtatLieuxTextListener(this, 3)));
                stepLayout.addView(createHeading("Eau chaude"));
                stepLayout.addView(createEditText("Compteur d'eau chaude", currentEdl.hotWaterMeter,
                        new FieldBindingListener(this, 3)));
                stepLayout.addView(createHeading("Électricité — Heures pleines (HP)"));
                stepLayout.addView(createEditText("Compteur HP", currentEdl.electricityPeakMeter,
                        new EtatLieuxTextCallback(this, 2)));
                stepLayout.addView(createHeading("Électricité — Heures creuses (HC)"));
                stepLayout.addView(createEditText("Compteur HC", currentEdl.electricityOffPeakMeter,
                        new EtatLieuxFieldListener(this, 0)));
                stepLayout.addView(createHeading("N° compteur électricité"));
                stepLayout.addView(createEditText("N° compteur", currentEdl.electricityMeterNumber,
                        new EtatLieuxTextListener(this, 0)));
                stepLayout.addView(createHeading("Gaz"));
                stepLayout.addView(createEditText("Compteur de gaz", currentEdl.gasMeter,
                        new FieldBindingListener(this, 0)));
                stepLayout.addView(createHeading("N° compteur gaz"));
                stepLayout.addView(createEditText("N° compteur", currentEdl.gasMeterNumber,
                        new EtatLieuxTextCallback(this, 0)));
                title = "Relevés des compteurs";
                break;

            case T_INFO:
                // Each spinner preselects the value parsed in onCreate; a value missing from its
                // choices shows the first entry, as createSpinner falls back to index 0.
                stepLayout.addView(createBodyText("Choisissez une option pour chaque question."));
                stepLayout.addView(createHeading("Mode de chauffage"));
                stepLayout.addView(createSpinner(TextUtils2.heatingTypes, heating,
                        new EtatLieuxTextListener(this, 2)));
                stepLayout.addView(createHeading("Eau chaude sanitaire"));
                stepLayout.addView(createSpinner(TextUtils2.waterHeatingTypes, hotWater,
                        new FieldBindingListener(this, 2)));
                stepLayout.addView(createHeading("Cuisson"));
                stepLayout.addView(createSpinner(TextUtils2.cookingTypes, cooking,
                        new EtatLieuxTextCallback(this, 1)));
                stepLayout.addView(createHeading("Précisions (optionnel)"));
                stepLayout.addView(createEditText("Ex : chaudière récente, DPE...", precisions,
                        new EtatLieuxTextListener2(this, 1)));
                title = "Informations énergétiques";
                break;

            case T_ROOM:
                title = stepInfo.room;
                // Items come first from the room's template or custom model. Next comes any loaded
                // detail for this room whose element is not already listed, so elements added by
                // hand appear again when the step is redrawn.
                ArrayList<ElementRef> roomItems = new ArrayList<>();
                List<String> customItems = getRoomOptions(title);
                for (String customItem : customItems) {
                    roomItems.add(new ElementRef(title, customItem, customItem));
                }
                for (EdlDetail detail : details.values()) {
                    if (!title.equals(detail.room)) continue;
                    boolean found = false;
                    for (ElementRef ref : roomItems) {
                        if (ref.element.equals(detail.element)) { found = true; break; }
                    }
                    if (!found) roomItems.add(new ElementRef(detail.room, detail.element, detail.element));
                }
                // The catch-all screen also lists details whose room is neither a template room
                // nor a custom room, labelled with that room in parentheses. Example: a detail
                // ("Véranda", "Sol") from such a room shows as "Sol  (Véranda)". Its key still
                // uses the detail's own room.
                if ("Autre pièce".equals(title)) {
                    java.util.HashSet<String> defaultRooms = new java.util.HashSet<>(TextUtils2.roomNames());
                    for (EdlDetail d : details.values()) {
                        if (!defaultRooms.contains(d.room) && !customRoomMap.containsKey(d.room)) {
                            roomItems.add(new ElementRef(d.room, d.element, d.element + "  (" + d.room + ")"));
                        }
                    }
                }

                // The filled count uses hasContent, so a detail holding only spinner defaults is
                // not counted; example: 3 of 7 items with content shows "3 / 7 élément(s)
                // renseigné(s)".
                int ok=0;
                for (ElementRef ir : roomItems) { EdlDetail d=details.get(keyOf(ir.room,ir.element)); if(d!=null&&hasContent(d))ok++; }
                stepLayout.addView(createBodyText(ok+" / "+roomItems.size()+" élément(s) renseigné(s)."
                        +(roomItems.isEmpty()?" Ajoutez vos éléments avec « + Élément »."
                        :" Maintien appuyé sur un élément pour l'effacer.")));

                LinearLayout quickRow = new LinearLayout(this);
                quickRow.setOrientation(LinearLayout.HORIZONTAL);
                Button allOkButton = new Button(this);
                allOkButton.setText("Tout « Bon état »");
                allOkButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                allOkButton.setOnClickListener(new ActionClickListener(this, title, 3));
                Button addItem = new Button(this);
                addItem.setText("+ Élément");
                addItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                addItem.setOnClickListener(new EtatLieuxAddClickListener(this, title, 1));
                quickRow.addView(allOkButton);
                quickRow.addView(addItem);
                stepLayout.addView(quickRow);

                // The keys screen splits items by ACCES_ITEMS membership: items outside it go
                // under private keys and items in it under common parts. A null element goes to
                // the private group.
                if ("Clés et accès".equals(title)) {
                    stepLayout.addView(createHeading("Clés des parties privatives"));
                    for (ElementRef ir : roomItems)
                        if (ir.element == null || !TextUtils2.ACCES_ITEMS.contains(ir.element)) addItemRow(stepLayout, ir);
                    stepLayout.addView(createHeading("Clés des parties communes"));
                    for (ElementRef ir : roomItems)
                        if (ir.element != null && TextUtils2.ACCES_ITEMS.contains(ir.element)) addItemRow(stepLayout, ir);
                } else if ("Autre pièce".equals(title)) {
                    for (ElementRef ir : roomItems) addItemRow(stepLayout, ir);
                } else {
                    stepLayout.addView(createHeading("Revêtements"));
                    // Other rooms list coverings (isOptionChecked true) before equipment; the two
                    // conditions are complementary, so each item is drawn exactly once.
                    for (ElementRef ir : roomItems) if (isOptionChecked(title, ir.element)) addItemRow(stepLayout, ir);
                    stepLayout.addView(createHeading("Équipements"));
                    for (ElementRef ir : roomItems) if (!isOptionChecked(title, ir.element)) addItemRow(stepLayout, ir);
                }

                // Photos de la pièce directement dans le flux
                currentRoom = title;
                // currentRoom is set before refreshPhotos, which filters photos by it; the camera
                // and gallery buttons also receive the room title.
                stepLayout.addView(createHeading("Photos de la pièce"));
                photoCount = new TextView(this);
                photoCount.setTextSize(14);
                stepLayout.addView(photoCount);
                LinearLayout photoButtons = new LinearLayout(this);
                photoButtons.setOrientation(LinearLayout.HORIZONTAL);
                Button snapPhoto = new Button(this);
                snapPhoto.setText("📷 Photo");
                snapPhoto.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                snapPhoto.setOnClickListener(new ActionClickListener6(this, title, 1));
                Button galleryPhoto = new Button(this);
                galleryPhoto.setText("🖼 Galerie");
                galleryPhoto.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                galleryPhoto.setOnClickListener(new ActionClickListener7(this, 1, title));
                photoButtons.addView(snapPhoto); photoButtons.addView(galleryPhoto);
                stepLayout.addView(photoButtons);
                HorizontalScrollView pscroll = new HorizontalScrollView(this);
                photoLayout = new LinearLayout(this);
                photoLayout.setOrientation(LinearLayout.HORIZONTAL);
                pscroll.addView(photoLayout);
                stepLayout.addView(pscroll);
                refreshPhotos();
                break;

            case T_ROOMS_MGR:
                stepLayout.addView(createBodyText("Ajoutez des écrans pièce : chambres, salles de bain, WC supplémentaires, cellier, garage, pièces nommées."));
                stepLayout.addView(createHeading("Écrans actuels"));
                // One row per room step currently in steps, in step order, so custom rooms appear
                // between the template rooms and "Autre pièce".
                for (StepInfo si : steps) {
                    if (si.type != T_ROOM) continue;
                    String screenName = si.room;
                    LinearLayout screenRow = new LinearLayout(this);
                    screenRow.setOrientation(LinearLayout.HORIZONTAL);
                    screenRow.setPadding(0, 4, 0, 4);
                    // Éléments renseignés / total, y compris les éléments ajoutés à la main
                    List<String> screenItems = getRoomOptions(screenName);
                    // The total counts the room's preset items plus any loaded detail for this
                    // screen outside them, and the filled count uses hasContent on the same set.
                    // Example: 5 preset items with 2 filled, plus one extra filled detail, show
                    // "(3/6)".
                    int screenTotal = screenItems.size();
                    int screenFilled = 0;
                    for (String item : screenItems) {
                        if (hasContent(details.get(keyOf(screenName, item)))) screenFilled++;
                    }
                    for (EdlDetail d : details.values()) {
                        if (screenName.equals(d.room) && !screenItems.contains(d.element)) {
                            screenTotal++;
                            if (hasContent(d)) screenFilled++;
                        }
                    }
                    TextView screenLabel = new TextView(this);
                    screenLabel.setText((customRoomMap.containsKey(screenName) ? "▸ " : "• ")
                            + screenName + "  (" + screenFilled + "/" + screenTotal + ")");
                    screenLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    screenLabel.setGravity(Gravity.CENTER_VERTICAL);
                    screenRow.addView(screenLabel);
                    // Only custom rooms get a ▸ marker and rename and remove buttons; template
                    // rooms show • and cannot be edited here.
                    if (customRoomMap.containsKey(screenName)) {
                        Expense customRoom = customRoomMap.get(screenName);
                        Button renameButton = new Button(this);
                        renameButton.setText("✎");
                        renameButton.setOnClickListener(new RowActionClickListener(this, customRoom, 2));
                        screenRow.addView(renameButton);
                        Button removeButton = new Button(this);
                        removeButton.setText("✕");
                        removeButton.setOnClickListener(new ActionClickListener(this, customRoom, 2));
                        screenRow.addView(removeButton);
                    }
                    stepLayout.addView(screenRow);
                }
                stepLayout.addView(createHeading("Ajouter un écran"));
                // Each button passes a model code to EtatLieuxAddClickListener; a model stored
                // with a custom room later picks its preset items in getRoomOptions and its
                // coverings in isOptionChecked.
                addRoomButton("+ Chambre", "CHAMBRE");
                addRoomButton("+ Salle de bain", "SDB");
                addRoomButton("+ WC", "WC");
                addRoomButton("+ Cellier", "CELLIER");
                addRoomButton("+ Garage", "GARAGE");
                addRoomButton("+ Autre pièce nommée...", "AUTRE");
                title = "Pièces du logement";
                break;

            case T_COMMENTS:
                // Every comment field is a voice row whose mic button is bound to that row's own
                // EditText, so dictation returns to the field it was started from.
                stepLayout.addView(createBodyText("Commentaires libres, en complément de la grille (optionnel). 🎤 : dictez, puis validez, effacez ou modifiez."));
                stepLayout.addView(createHeading("Séjour / Salon"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.livingRoomComment,
                        new TextInputCallback(this, 0)));
                stepLayout.addView(createHeading("Cuisine"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.kitchenComment,
                        new EtatLieuxFieldListener(this, 1)));
                stepLayout.addView(createHeading("Chambre(s)"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.bedroomComment,
                        new EtatLieuxTextListener(this, 1)));
                stepLayout.addView(createHeading("Salle de bain"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.bathroomComment,
                        new FieldBindingListener(this, 1)));
                stepLayout.addView(createHeading("WC"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.wcComment,
                        new EtatLieuxTextListener2(this, 0)));
                stepLayout.addView(createHeading("Extérieur / Annexes"));
                stepLayout.addView(createVoiceEditRow("Commentaire libre", currentEdl.outdoorComment,
                        new ActivityCallbacks(this)));
                stepLayout.addView(createHeading("Observations générales"));
                stepLayout.addView(createVoiceEditRow("Observations générales", currentEdl.generalObservations,
                        new TextInputCallback(this, 1)));
                title = "Commentaires par pièce";
                break;

            case T_SIGN:
                stepLayout.addView(createBodyText("Faites signer chaque partie au doigt, sur place. Les signatures sont reprises automatiquement sur le PDF."));

                // The lease and tenant are looked up again each time this step is shown, so a
                // lease changed on the first step is reflected here; with no lease found, the
                // tenant rows are replaced by a notice.
                Lease leaseForSign =
                        currentEdl == null ? null : dbHelper.findBail(currentEdl.bailId);
                Tenant tenantForSign = leaseForSign == null ? null
                        : dbHelper.findLocataire(leaseForSign.tenantId);

                // Bailleur
                if (currentEdl != null)
                    buildSignRow(SignatureStorage.getInventorySignatureFile(this, currentEdl.id),
                        "Le bailleur (signature du jour)");

                // Locataire
                if (tenantForSign != null) {
                    // The tenant label joins first and last name, with nulls read as empty, and
                    // falls back to "Le locataire" if both are empty. The landlord signature file
                    // is keyed by this record's id and the tenant's by tenant id.
                    String tenantLabel = ((tenantForSign.firstName != null ? tenantForSign.firstName : "") + " "
                            + (tenantForSign.lastName != null ? tenantForSign.lastName : "")).trim();
                    if (tenantLabel.isEmpty()) tenantLabel = "Le locataire";
                    buildSignRow(SignatureStorage.getTenantSignatureFile(this, tenantForSign.id),
                        tenantLabel);
                } else {
                    stepLayout.addView(createBodyText("Aucun locataire lié au bail : signature locataire impossible."));
                }

                // Paraphes (initiales)
                stepLayout.addView(createHeading("Paraphes (initiales, en bas de chaque page du PDF)"));
                stepLayout.addView(createBodyText("Le paraphe du bailleur est partagé avec le contrat de bail : s'il est déjà fait, rien à refaire."));
                // Landlord initials are keyed by lease id and tenant initials by tenant id, so
                // both exist once per lease or tenant rather than per inventory record.
                if (currentEdl != null)
                    buildInitialsRow(SignatureStorage.getLeaseInitialFile(this, currentEdl.bailId),
                        "Paraphe du bailleur");
                if (tenantForSign != null)
                    buildInitialsRow(SignatureStorage.getInventoryInitialFile(this, tenantForSign.id),
                        "Paraphe du locataire");

                title = "Signatures";
                break;

            case T_DONE:
            default:
                // Saving first makes the counts read back from the database include edits still
                // only in memory; blank details are deleted by that save and are not counted.
                saveDetails();
                ArrayList<EdlDetail> allDetails = dbHelper.listEdlDetails(currentEdl.id);
                int count = 0;
                for (EdlDetail d : allDetails) { if (hasContent(d)) count++; }
                // The photo total covers every room of the record, not just one step.
                int totalPhotos = dbHelper.listPhotosEdl(currentEdl.id).size();
                stepLayout.addView(createBodyText("État des lieux "
                        + ("entree".equals(currentEdl.type) ? "d'entrée" : "de sortie")
                        + " du " + FormatUtils.toFrenchDate(currentEdl.date)
                        + ".\n" + count + " élément(s) renseigné(s), "
                        + totalPhotos + " photo(s).\nTout est enregistré automatiquement."));
                Button pdfButton = new Button(this);
                pdfButton.setText("📄 Générer le PDF");
                pdfButton.setOnClickListener(new PdfClickListener(this, 0));
                stepLayout.addView(pdfButton);
                // Bouton inventaire du mobilier — uniquement bail meublé ou bail mobilité
                boolean isFurnished = false;
                // The furniture inventory button appears only when the lease's legalRegime
                // contains "meubl" or "mobilit" once lower-cased; a missing lease, a null regime
                // or any lookup error leaves it hidden.
                try {
                    Lease furnishedLease = dbHelper.findBail(currentEdl.bailId);
                    if (furnishedLease != null && furnishedLease.legalRegime != null
                            && (furnishedLease.legalRegime.toLowerCase().contains("meubl")
                                || furnishedLease.legalRegime.toLowerCase().contains("mobilit")))
                        isFurnished = true;
                } catch (Exception ignore) {}
                if (isFurnished) {
                    Button inventoryButton = new Button(this);
                    inventoryButton.setText("🪑 Inventaire du mobilier (annexé au PDF)");
                    inventoryButton.setOnClickListener(new ActionClickListener4(6, this));
                    stepLayout.addView(inventoryButton);
                }
                Button sendButton = new Button(this);
                sendButton.setText("📤 Partager le PDF");
                sendButton.setOnClickListener(new ScreenActionClickListener(8, this));
                stepLayout.addView(sendButton);
                title = "Terminé !";
                break;
        }

        // Example: index 0 of 19 steps shows "Étape 1 sur 19" with progress 1 of 19 and Previous
        // disabled, while index 18 turns the Next label into "✓ Terminer".
        stepTitle.setText(title);
        stepCount.setText("Étape " + (index + 1) + " sur " + steps.size());
        stepProgress.setMax(steps.size());
        stepProgress.setProgress(index + 1);
        prevButton.setEnabled(index > 0);
        nextButton.setText(index >= steps.size() - 1 ? "✓ Terminer" : "Suivant →");
        {
            // The runnable is posted, so it runs on the UI thread after this call returns and the
            // new children have been added.
            final View sv = findViewById(R.id.svStep);
            if (sv != null) sv.post(new ViewActionRunnable(3, sv));
        }
    }

    // ════════════════════════════════════════════════════
    // AUTRE PIÈCE
    // ════════════════════════════════════════════════════

    public final ArrayList<Expense> customRooms = new ArrayList<>();
    /**
     * customRooms keeps database order for rebuildSteps, and customRoomMap indexes the same rows
     * by name for lookups; reloadCustomRooms refills both together, and for a repeated name the
     * later row wins in the map.
     */
    public final HashMap<String, Expense> customRoomMap = new HashMap<>();

    public final void reloadCustomRooms() {
        customRooms.clear();
        customRoomMap.clear();
        if (currentEdl == null) return;
        for (Expense r : dbHelper.listPiecesPerso(currentEdl.id)) {
            customRooms.add(r);
            customRoomMap.put(r.name, r);
        }
    }

    public final boolean isRoomNameTaken(String name) {
        // A name counts as taken if it is a template room, a custom room, or the room of any
        // loaded detail. Without the last check, a new screen with a stray detail's room name
        // would pull those details off the "Autre pièce" list onto itself.
        if (TextUtils2.buildRoomItems().containsKey(name)) return true;
        if (customRoomMap.containsKey(name)) return true;
        for (EdlDetail d : details.values()) {
            if (name.equals(d.room)) return true;
        }
        return false;
    }

    public final void addCustomRoom(String modele, String name) {
        // A taken name is refused with a toast and nothing is written.
        if (isRoomNameTaken(name)) {
            Toast.makeText(this, "Ce nom existe déjà", Toast.LENGTH_SHORT).show();
            return;
        }
        Expense room = new Expense();
        room.edlId = currentEdl.id;
        room.name = name;
        room.model = modele;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("edl_id", room.edlId);
        cv.put("nom", room.name);
        cv.put("modele", room.model);
        // After the insert, the lists are reloaded from the database, edits are saved, the steps
        // are rebuilt and the room manager is shown again. rebuildSteps must follow the reload
        // because it reads customRooms, and showStep must follow rebuildSteps so its index matches
        // the new list.
        room.id = db.insert("pieces_perso", null, cv);
        reloadCustomRooms();
        saveDetails();
        rebuildSteps();
        showStep(findRoomsStep());
        Toast.makeText(this, "Écran « " + name + " » ajouté", Toast.LENGTH_SHORT).show();
    }

    /**
     * The model code is handed to the listener along with the activity; addCustomRoom is where a
     * chosen model gets stored as the room's modele column.
     */
    public final void addRoomButton(String label, String modele) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new EtatLieuxAddClickListener(this, modele, 0));
        stepLayout.addView(button);
    }

    public final List<String> getRoomOptions(String room) {
        // Template rooms take precedence, and a template room mapped to null yields an empty list.
        // A custom room uses its model's item list, and any other name, such as a stray detail's
        // room, has no preset items.
        if (TextUtils2.buildRoomItems().containsKey(room)) {
            List<String> items = TextUtils2.buildRoomItems().get(room);
            return items == null ? new ArrayList<>() : items;
        }
        Expense r = customRoomMap.get(room);
        if (r != null) return TextUtils2.itemsForRoomType(r.model);
        return new ArrayList<>();
    }

    // ════════════════════════════════════════════════════
    // DETAILS
    // ════════════════════════════════════════════════════

    // Clé unique pour chaque détail vérifié
    public static String keyOf(String room, String el) { return room + "\n" + el; }

    /**
     * Exact, case-sensitive match; onCreate uses it to accept a parsed energy value only when it
     * is one of the spinner's choices.
     */
    public static boolean containsValue(String value, String[] values) {
        for (String v : values) {
            if (v.equals(value)) return true;
        }
        return false;
    }

    // L'élément fait-il partie des revêtements de la pièce ?
    public final boolean isOptionChecked(String room, String el) {
        // Template rooms use roomItemSets. A null element, or a room without an entry, counts as
        // equipment.
        if (TextUtils2.buildRoomItems().containsKey(room)) {
            TextUtils2.buildRoomItems();
            Set<String> set = TextUtils2.roomItemSets.get(room);
            return set != null && el != null && set.contains(el);
        }
        // Pièces personnalisées avec un modèle connu
        Expense r = customRoomMap.get(room);
        // For a custom room the answer comes from its model through isItemInRoom. A name that is
        // neither template nor custom returns false, so stray items get no material row in
        // addItemRow.
        if (r != null) return TextUtils2.isItemInRoom(r.model, el);
        return false;
    }

    // Le détail contient quelque chose ? Un détail vide est supprimé à la sauvegarde.
    public static boolean hasContent(EdlDetail d) {
        // The spinner defaults "Non renseigné" and "Sans objet" count as empty, like blank
        // strings. Example: state "Non renseigné", functioning "Sans objet" and no text gives
        // false, while any non-empty description gives true. A null detail gives false.
        return d != null && !(
                (d.description == null || d.description.isEmpty())
                && (d.keyCount == null || d.keyCount.isEmpty())
                && (d.material == null || d.material.isEmpty())
                && (d.state == null || d.state.isEmpty() || "Non renseigné".equals(d.state))
                && (d.functioning == null || d.functioning.isEmpty() || "Sans objet".equals(d.functioning))
        );
    }

    public final EdlDetail getOrCreateDetail(String room, String el) {
        // Creates and registers an empty detail under the same key used for lookups, so later
        // edits change the stored instance. A fresh detail fails hasContent and is not written
        // until something is filled in.
        String key = keyOf(room, el);
        EdlDetail d = details.get(key);
        if (d == null) {
            d = new EdlDetail();
            d.edlId = currentEdl.id;
            d.room = room;
            d.element = el;
            d.state = "";
            d.functioning = "";
            d.description = "";
            details.put(key, d);
        }
        return d;
    }

    public final void addItemRow(LinearLayout parent, ElementRef ref) {
        // The detail is only read, never created, so drawing a row adds nothing to details; a
        // missing detail shows defaults.
        EdlDetail detail = details.get(keyOf(ref.room, ref.element));
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(8, 8, 8, 16);
        TextView nameView = new TextView(this);
        nameView.setText(ref.label);
        nameView.setTextSize(16);
        nameView.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(nameView);

        // The key count field appears only on the keys screen.
        if ("Clés et accès".equals(ref.room)) {
            TextView countLabel = new TextView(this);
            countLabel.setText("Nombre :");
            card.addView(countLabel);
            card.addView(createEditText("Nombre de clés (optionnel)", detail == null ? "" : detail.keyCount,
                    new DescriptionTextListener(this, ref, 1)));
        }

        // Only coverings get the material row; materialHolder is the one-element array handed to
        // the picker along with the value view.
        if (isOptionChecked(ref.room, ref.element)) {
            TextView materialLabel = new TextView(this);
            materialLabel.setText("Revêtement / matière :");
            card.addView(materialLabel);
            TextView materialValue = new TextView(this);
            materialValue.setTextSize(16);
            materialValue.setPadding(0, 8, 0, 8);
            String material;
            if (detail == null || (material = detail.material) == null) {
                material = "";
            }
            // Tableau partagé avec le sélecteur pour garder la valeur courante
            String[] materialHolder = {material};
            String currentMaterial = materialHolder[0];
            if (currentMaterial != null && !currentMaterial.trim().isEmpty()) {
                materialValue.setText(currentMaterial);
            } else {
                materialValue.setText("— toucher « Choisir » —");
            }
            LinearLayout materialRow = new LinearLayout(this);
            materialRow.setOrientation(LinearLayout.HORIZONTAL);
            materialRow.addView(materialValue, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button chooseButton = new Button(this);
            chooseButton.setText("☑ Choisir");
            chooseButton.setOnClickListener(new MaterialPickerClickListener(this, ref, materialHolder, materialValue, 1));
            materialRow.addView(chooseButton, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.addView(materialRow);
        }

        TextView stateLabel = new TextView(this);
        stateLabel.setText("État :");
        card.addView(stateLabel);
        // These defaults are the values hasContent treats as empty, so a row without a detail
        // draws as unfilled.
        card.addView(createSpinner(TextUtils2.conditionStates, detail == null ? "Non renseigné" : detail.state,
                new ValueEntryCallback(this, ref)));
        TextView functioningLabel = new TextView(this);
        functioningLabel.setText("Fonctionnement :");
        functioningLabel.setPadding(0, 8, 0, 0);
        card.addView(functioningLabel);
        card.addView(createSpinner(TextUtils2.functionStates, detail == null ? "Sans objet" : detail.functioning,
                new OcrResultCallback(this, ref)));

        // The description field and its mic share this row; the mic is bound to this exact
        // EditText.
        EditText descriptionInput = createEditText("Descriptif : salissures, fissures, taches... (optionnel)",
                detail != null ? detail.description : "", new DescriptionTextListener(this, ref, 0));
        LinearLayout descriptionRow = new LinearLayout(this);
        descriptionRow.setOrientation(LinearLayout.HORIZONTAL);
        descriptionRow.addView(descriptionInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button mic = new Button(this);
        mic.setText("🎤");
        mic.setOnClickListener(new EtatLieuxClickListener(this, descriptionInput, 1));
        descriptionRow.addView(mic, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(descriptionRow);

        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        divider.setBackgroundColor(0xFFDDDDDD);
        divider.setPadding(0, 0, 0, 0);
        card.addView(divider);
        card.setOnLongClickListener(new LongClickClearListener(this, ref));
        parent.addView(card);
    }

    // Recompose le texte des informations énergétiques à partir des choix
    public final void updateEnergyInfo() {
        // Unset choices and an empty precisions are left out, and the result is trimmed. Example:
        // heating "X", the others unset and precisions "DPE D" give "Chauffage : X\nPrécisions :
        // DPE D", which onCreate parses back. All unset gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (!"Non renseigné".equals(heating)) {
            sb.append("Chauffage : ").append(heating).append("\n");
        }
        if (!"Non renseigné".equals(hotWater)) {
            sb.append("Eau chaude : ").append(hotWater).append("\n");
        }
        if (!"Non renseigné".equals(cooking)) {
            sb.append("Cuisson : ").append(cooking).append("\n");
        }
        if (!precisions.isEmpty()) {
            sb.append("Précisions : ").append(precisions);
        }
        currentEdl.energyInfo = sb.toString().trim();
    }

    public final void saveDetails() {
        // Writes the record row first, then each detail. A detail with content goes through
        // saveEdlDetail. An emptied one that has a stored id is deleted by record id, room and
        // element, and its id is reset to 0 so the delete is not repeated. Blank details that were
        // never stored are skipped.
        if (dbHelper == null || currentEdl == null) return;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("etats_lieux", BailDatabase.etatLieuxValues(currentEdl),
                    "id=?", new String[]{String.valueOf(currentEdl.id)});
            for (EdlDetail d : details.values()) {
                if (hasContent(d)) {
                    dbHelper.saveEdlDetail(d);
                } else if (d.id > 0) {
                    // Détail vidé volontairement : on supprime la ligne.
                    dbHelper.getWritableDatabase().delete("edl_details",
                            "edl_id=? AND piece=? AND element=?",
                            new String[]{String.valueOf(currentEdl.id), d.room, d.element});
                    d.id = 0;
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onBackPressed() {
        // onCreate inserts a record immediately, so backing out of an untouched one would leave an
        // empty row. After saving, a record whose text fields are all empty, with no detail with
        // content and no photo, is removed through deleteEtatLieuxCascade. Lease, type and date
        // are not part of the check.
        if (dbHelper != null && currentEdl != null) {
            saveDetails();
            // Supprimer l'état des lieux s'il est entièrement vide (relevés, commentaires, détails, photos)
            boolean vide = currentEdl.coldWaterMeter.isEmpty() && currentEdl.electricityPeakMeter.isEmpty()
                    && currentEdl.gasMeter.isEmpty() && currentEdl.electricityOffPeakMeter.isEmpty()
                    && currentEdl.electricityMeterNumber.isEmpty() && currentEdl.hotWaterMeter.isEmpty()
                    && currentEdl.gasMeterNumber.isEmpty() && currentEdl.energyInfo.isEmpty()
                    && currentEdl.livingRoomComment.isEmpty() && currentEdl.kitchenComment.isEmpty()
                    && currentEdl.bedroomComment.isEmpty() && currentEdl.bathroomComment.isEmpty()
                    && currentEdl.wcComment.isEmpty() && currentEdl.outdoorComment.isEmpty()
                    && currentEdl.generalObservations.isEmpty();
            if (vide) {
                // Vérifier aussi qu'aucun détail ni photo n'a été saisi
                java.util.ArrayList<EdlDetail> liste = dbHelper.listEdlDetails(currentEdl.id);
                boolean detailsVides = true;
                for (EdlDetail dEntry : liste) {
                    if (hasContent(dEntry)) {
                        detailsVides = false;
                        break;
                    }
                }
                if (detailsVides && dbHelper.listPhotosEdl(currentEdl.id).isEmpty())
                    dbHelper.deleteEtatLieuxCascade(currentEdl.id);
            }
        }
        super.onBackPressed();
    }

    // ════════════════════════════════════════════════════
    // SIGNATURES
    // ════════════════════════════════════════════════════

    public final void buildInitialsRow(File file, String label) {
        // The status comes only from whether the file exists, shown green when done and red
        // otherwise; the delete button is added only when the file exists.
        boolean done = file.exists();
        TextView status = new TextView(this);
        status.setText((done ? "✓ " : "✗ ") + label + (done ? " : FAIT" : " : à faire"));
        status.setTextSize(16);
        status.setTextColor(done ? 0xFF2E7D32 : 0xFFC62828);
        stepLayout.addView(status);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button initialsButton = new Button(this);
        initialsButton.setText(done ? "Re-parapher" : "Parapher (initiales)");
        initialsButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        initialsButton.setOnClickListener(new ActivityActionClickListener(this, label, file, 1));
        row.addView(initialsButton);
        if (done) {
            Button deleteButton = new Button(this);
            deleteButton.setText("🗑");
            deleteButton.setOnClickListener(new RowActionClickListener(this, file, 3));
            row.addView(deleteButton);
        }
        stepLayout.addView(row);
    }

    public final void buildSignRow(File file, String label) {
        stepLayout.addView(createHeading(label));
        // Same existence rule as the initials row; a signed file also gets an inline preview above
        // the buttons.
        boolean signed = file.exists();
        TextView status = new TextView(this);
        status.setText(signed ? "✓ Signée" : "✗ Non signée");
        status.setTextSize(16);
        status.setTextColor(signed ? 0xFF2E7D32 : 0xFFC62828);
        stepLayout.addView(status);
        if (signed) {
            try {
                // The preview is decoded with 800 passed to decodeScaledBitmap and capped at 120
                // dp high (240 px at density 2) with 8 dp padding on white. A null bitmap or any
                // exception leaves it out without affecting the buttons.
                Bitmap bitmap = SignatureStorage.decodeScaledBitmap(file, 800);
                if (bitmap != null) {
                    ImageView preview = new ImageView(this);
                    preview.setImageBitmap(bitmap);
                    preview.setAdjustViewBounds(true);
                    preview.setMaxHeight((int) (getResources().getDisplayMetrics().density * 120));
                    int pad = (int) (getResources().getDisplayMetrics().density * 8);
                    preview.setPadding(pad, pad, pad, pad);
                    preview.setBackgroundColor(0xFFFFFFFF);
                    stepLayout.addView(preview);
                }
            } catch (Exception ignored) {}
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button signButton = new Button(this);
        signButton.setText(signed ? "↻ Re-signer" : "✍ Signer");
        signButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        signButton.setOnClickListener(new MultiActionClickListener3(this, label, file, 1));
        row.addView(signButton);
        if (signed) {
            Button deleteButton = new Button(this);
            deleteButton.setText("🗑");
            deleteButton.setOnClickListener(new ActionClickListener6(this, file, 0));
            row.addView(deleteButton);
        }
        stepLayout.addView(row);
    }

    // ════════════════════════════════════════════════════
    // PHOTOS
    // ════════════════════════════════════════════════════

    public final void refreshPhotos() {
        // No-op outside a room step, where showStep has left photoLayout null.
        if (photoLayout == null) return;
        photoLayout.removeAllViews();

        ArrayList<Contact> allPhotos = dbHelper.listPhotosEdl(currentEdl.id);
        ArrayList<Contact> roomPhotos = new ArrayList<>();
        // Photos are matched to currentRoom after both sides pass through TextUtils2.normalizeKey,
        // not by raw string equality.
        String norm = TextUtils2.normalizeKey(currentRoom);
        for (Contact p : allPhotos) {
            if (TextUtils2.normalizeKey(p.room).equals(norm)) roomPhotos.add(p);
        }

        if (photoCount != null) photoCount.setText(roomPhotos.size() + " photo(s)");

        if (roomPhotos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("Aucune photo pour le moment.");
            empty.setPadding(4, 16, 4, 16);
            photoLayout.addView(empty);
            return;
        }

        // Thumbnails are 110 dp squares, e.g. 330 px at density 3, decoded with 220 and
        // center-cropped to fill. A file that fails to decode shows a stock image icon.
        int sz = (int)(110 * getResources().getDisplayMetrics().density);
        for (Contact p : roomPhotos) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sz, sz);
            lp.setMargins(4, 4, 4, 4);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            android.graphics.Bitmap bmp = BitmapLoader.decodeSampledBitmap(220, p.path);
            if (bmp != null) iv.setImageBitmap(bmp);
            else iv.setImageResource(android.R.drawable.ic_menu_report_image);
            iv.setOnClickListener(new MultiActionClickListener4(this, p, 2));

            photoLayout.addView(iv);
        }
    }

    public final void savePhoto(String path, String piece) {
        // A null room falls back to "Autre pièce". The row stores record id, room, path and
        // today's date, and the strip is then refreshed for whatever step is showing.
        Contact p = new Contact();
        p.edlId = currentEdl.id;
        p.room = piece != null ? piece : "Autre pièce";
        p.path = path;
        p.addedDate = FormatUtils.todayIso();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("edl_id", p.edlId);
        cv.put("piece", p.room);
        cv.put("chemin", p.path);
        cv.put("date_ajout", p.addedDate);
        db.insert("photos_edl", null, cv);

        refreshPhotos();
        Toast.makeText(this, "Photo ajoutée (" + p.room + ")", Toast.LENGTH_SHORT).show();
    }

    // ════════════════════════════════════════════════════
    // DICTÉE
    // ════════════════════════════════════════════════════

    public final void startDictation(EditText target) {
        // The target is stored before the availability check, and onActivityResult under code 3003
        // hands the recognized text back for it. If no activity answers ACTION_RECOGNIZE_SPEECH, a
        // toast is shown instead of launching.
        voiceTarget = target;
        boolean available;
        try {
            List<ResolveInfo> recognizers = getPackageManager()
                    .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            available = recognizers != null && !recognizers.isEmpty();
        } catch (Exception e) {
            available = false;
        }
        if (!available) {
            Toast.makeText(this, "Reconnaissance vocale indisponible sur cet appareil", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.FRENCH.toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Dictez votre commentaire…");
            startActivityForResult(intent, 3003);
        } catch (Exception e) {
            Toast.makeText(this, "Dictée impossible : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // ════════════════════════════════════════════════════
    // ACTIVITY RESULTS
    // ════════════════════════════════════════════════════

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled capture or pick.
        if (resultCode == RESULT_OK) {
            // Camera result: the photo is kept only if cameraFile exists and is non-empty, and it
            // is filed under photoPiece.
            if (requestCode == 3001) {
                if (cameraFile != null && cameraFile.exists() && cameraFile.length() > 0)
                    savePhoto(cameraFile.getAbsolutePath(), photoPiece);
                else
                    Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 3002) {
                // Gallery result: the picked content is copied into a new file from
                // createEdlPhotoFile, and only a successful copy adds a photo row; a failure shows
                // a toast instead.
                if (data == null || data.getData() == null) return;
                try {
                    InputStream is = getContentResolver().openInputStream(data.getData());
                    File f = BitmapLoader.createEdlPhotoFile(this, currentEdl.id);
                    boolean ok = BitmapLoader.copyStream(f, is);
                    is.close();
                    if (ok) savePhoto(f.getAbsolutePath(), photoPiece);
                    else Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 3003) {
                // Only the first recognition result is used, trimmed; a missing or blank result
                // shows "Rien entendu".
                String dictated = null;
                if (data != null) {
                    try {
                        ArrayList<String> results = data.getStringArrayListExtra(
                                RecognizerIntent.EXTRA_RESULTS);
                        if (results != null && !results.isEmpty() && results.get(0) != null
                                && !results.get(0).trim().isEmpty()) {
                            dictated = results.get(0).trim();
                        }
                    } catch (Exception ignored) {}
                }
                if (dictated == null) {
                    Toast.makeText(this, "Rien entendu — réessayez", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If no target is stored, the text is dropped. Otherwise an editable box shows it.
                // Valider passes the editor to DialogClickListener with applyText, which is built
                // on the target, and Redicter runs redictate for the same target.
                EditText target = voiceTarget;
                if (target != null) {
                    // Le texte dicté reste modifiable avant d'être validé
                    EtatLieuxTextCallback applyText = new EtatLieuxTextCallback(target, 3);
                    ActionRunnable redictate = new ActionRunnable(this, 2, target);
                    EditText editor = new EditText(this);
                    editor.setText(dictated);
                    editor.setMinLines(3);
                    editor.setHint("Texte dicté — modifiable");
                    int pad = (int) (getResources().getDisplayMetrics().density * 16);
                    LinearLayout box = new LinearLayout(this);
                    box.setOrientation(LinearLayout.VERTICAL);
                    box.setPadding(pad, pad / 2, pad, 0);
                    box.addView(editor);
                    // "Effacer" gets its listener once the dialog shows: it clears the dictated
                    // text and keeps the dialog open.
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("🎤 Texte dicté")
                            .setView(box)
                            .setPositiveButton("✓ Valider", new DialogClickListener(applyText, 0, editor))
                            .setNegativeButton("Effacer", null)
                            .setNeutralButton("🎤 Redicter", new ImagePickerClickListener(0, redictate)).create();
                    dialog.setOnShowListener(new NegativeButtonShowListener(dialog, editor, this));
                    dialog.show();
                }
            }
        }
    }

    // ════════════════════════════════════════════════════
    // HELPERS
    // ════════════════════════════════════════════════════

    public final TextView createBodyText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setPadding(0, 4, 0, 4);
        return tv;
    }

    public final TextView createHeading(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);
        tv.setPadding(0, 12, 0, 2);
        return tv;
    }

    public final EditText createEditText(String hint, String text, TextCallback cb) {
        // The initial text is set before the watcher is attached, so filling the field does not
        // fire the callback; a null cb gives a field with no watcher at all.
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setText(text != null ? text : "");
        if (cb != null) {
            et.addTextChangedListener(new TextChangeAdapter(cb));
        }
        return et;
    }

    // Saisie commentaire avec bouton 🎤 de dictée
    public final LinearLayout createVoiceEditRow(String hint, String value, TextCallback cb) {
        // Built like createEditText, plus a mic button bound to this EditText so dictation returns
        // to this exact field.
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        EditText et = createEditText(hint, value, cb);
        LinearLayout.LayoutParams etP = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        row.addView(et, etP);
        Button mic = new Button(this);
        mic.setText("🎤");
        mic.setOnClickListener(new MultiActionClickListener4(this, et, 3));
        row.addView(mic, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public final Spinner createSpinner(String[] items, String current, SelectCallback callback) {
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, items);
        spinner.setAdapter(adapter);
        // selection is a one-element array shared with ItemSelectAdapter, which reports only
        // changes, so the first onItemSelected for the preset index matches it and is ignored. If
        // current is not in items, index 0 shows while selection holds current, so that first
        // event reports items[0]; example: current "" sends the first option to the callback.
        final String[] selection = new String[]{current != null ? current : ""};
        int selectedIndex = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selection[0])) {
                selectedIndex = i;
                break;
            }
        }
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(new ItemSelectAdapter(items, selection, callback));
        return spinner;
    }

    // ════════════════════════════════════════════════════
    // INTERFACES
    // ════════════════════════════════════════════════════

    public interface TextCallback { void onChanged(String text); }
    /**
     * SelectCallback receives a spinner choice only when it differs from the last one;
     * TextCallback receives the field's full text after each edit.
     */
    public interface SelectCallback { void onSelected(String text); }

    // ════════════════════════════════════════════════════
    // INNER CLASSES
    // ════════════════════════════════════════════════════

    public static final class StepInfo {
        /**
         * room holds the room name for T_ROOM steps and is null for every other step built by
         * rebuildSteps.
         */
        public final int type; public final String room;
        public StepInfo(int type, String room) { this.type = type; this.room = room; }
    }

    public static final class ElementRef {
        /**
         * room and element form the details key, while label is only displayed; it differs from
         * element for stray details listed on "Autre pièce".
         */
        public final String room, element, label;
        public ElementRef(String room, String element, String label) {
            this.room = room; this.element = element; this.label = label;
        }
    }

}
