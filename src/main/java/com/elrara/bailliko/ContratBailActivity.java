/*
 * Runs a twelve-step form for one lease's rental contract, ending with signatures and PDF
 * creation. onCreate loads the lease from the "bail_id" extra and loads its contract row. When no
 * row exists, it builds one from the lease, property, tenant and app settings and inserts it. It
 * then calls showStep. showStep empties stepLayout and refills it through the add* helpers, each
 * given the contract's current value and a callback object for edits. contractData is the state
 * every step reads. onPause writes it back to the "contrat" table and keeps the lease's legal
 * regime in line with the chosen lease type, and onResume redraws the signature step.
 */
package com.elrara.bailliko;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BailDatabase;

import app.model.Bailleur;
import app.model.Garant;
import app.model.Lease;
import app.model.LeaseDetails;
import app.model.Property;
import app.model.Tenant;

import app.util2.FormatUtils;
import app.util2.AppSettings;
import app.util2.SignatureStorage;
import app.util2.ThemeHelper;
import app.listeners.TypeSelectionListener;

import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener3;
import app.listeners.ActionClickListener5;
import app.listeners.ActionClickListener7;
import app.listeners.ContratBailConfirmListener;
import app.listeners.ContratActionListener;
import app.listeners.ContratBailAutoCompleteCallbacks;
import app.listeners.ContratChoiceSetter;
import app.listeners.ContratClickListener;
import app.listeners.ContratEntrySetter;
import app.listeners.ContratFieldSetter;
import app.listeners.ContratFieldUpdater;
import app.listeners.ContratInputSetter;
import app.listeners.ContratItemToggle;
import app.listeners.ContratTextSetter;
import app.listeners.ContratValueSetter;
import app.listeners.ContratEditClickListener;
import app.listeners.MultiActionClickListener2;
import app.listeners.ContratBailToggleListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.ToggleSwitchListener;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.ContratTenantLineAdder;

/**
 * Keeps the loaded records and the step widgets in public fields; the listener objects built in
 * showStep and onCreate receive this activity in their constructors.
 */
public class ContratBailActivity extends BaseActivity {

    public static final int FIRST_STEP = 0;

    /**
     * Maps a step index to the screen type that showStep builds. Each index maps to itself here,
     * giving 12 screens. steps.length drives the bound check in onCreate, the "Étape n sur 12"
     * counter, the progress maximum and the finish label on the last step.
     */
    public final int[] steps = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * Index into steps of the screen on display, restored from the saved state under the key
     * "step".
     */
    public int currentStep = 0;
    public Lease bail;
    public LeaseDetails contractData;
    /**
     * The property and the tenant can be null, so every use below is guarded.
     */
    public Property property;
    public Tenant tenant;
    public BailDatabase db;
    public LinearLayout stepLayout;
    public TextView stepTitle, stepCount;
    public ProgressBar stepProgress;
    public Button prevButton, nextButton;

    /**
     * Receives the option text chosen in a radio group or spinner built by addRadioGroup or
     * addSpinner.
     */
    public interface StringCallback {
        void onValueSelected(String value);
    }

    /**
     * Receives the field's whole text after each edit, through TextChangeWatcher.
     */
    public interface TextCallback {
        void onTextChanged2(String text);
    }

    /**
     * Receives the new checked state of a checkbox built by addCheckBox.
     */
    public interface BooleanCallback {
        void onToggled(boolean checked);
    }

    /**
     * Accepts French-style amounts. For example, " 1 250,50 " becomes " 1 250.50 ", then "1
     * 250.50" after trim, then "1250.50" and 1250.5. Null or unparsable text throws inside the try
     * and yields 0.
     */
    public static double parseAmount(String text) {
        try {
            return Double.parseDouble(text.replace(',', '.').trim().replace(" ", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_contrat_bail);
        setTitle("Contrat de bail");

        db = new BailDatabase(this);
        // A missing extra gives -1; the null check below then decides whether the screen can open.
        long bailId = getIntent().getLongExtra("bail_id", -1);
        if (savedInstanceState != null) currentStep = savedInstanceState.getInt("step", 0);

        bail = db.findBail(bailId);
        // Without a lease there is nothing to edit, so the activity closes and returns before any
        // view is looked up; stepLayout then stays null.
        if (bail == null) {
            finish();
            return;
        }
        property = db.findBien(bail.propertyId);
        tenant   = db.findLocataire(bail.tenantId);

        // The contract, the signature files and the link preferences are all keyed by
        // bail.id.
        contractData = db.findContrat(bail.id);
        if (contractData == null) {
            contractData = new LeaseDetails();
            // On a new contract, endDate holds the lease id.
            contractData.endDate = bail.id;

            // Derives the lease type from the lease's regime text, checking "mobilit" first. For
            // example, "Bail mobilité" gives "mobilite", "Meublé (loi du 06/07/1989)" gives
            // "meuble", and null or any other text gives "vide". These are the labels
            // saveContractType writes back.
            String legal = bail.legalRegime == null ? "" : bail.legalRegime.toLowerCase();
            if (legal.contains("mobilit")) contractData.leaseType = "mobilite";
            else if (legal.contains("meubl")) contractData.leaseType = "meuble";
            else contractData.leaseType = "vide";

            // Landlord details come from the app settings. Step 1 shows tenantName as the landlord
            // name, address as the domicile, guarantorAddress as the email and city as the phone.
            contractData.tenantName = AppSettings.getBusinessName(this);
            contractData.address = AppSettings.getBusinessAddress(this);
            contractData.guarantorAddress = AppSettings.getBusinessEmail(this);
            contractData.city = AppSettings.getBusinessPhone(this);

            if (tenant != null) {
                // For example, a tenant with a phone and no email gives "Name - Tél : 06..."; each
                // part is added only when non-empty. Step 1 shows this text as the tenant list.
                StringBuilder t = new StringBuilder(tenant.getDisplayName());
                if (!tenant.phone.isEmpty()) t.append(" - Tél : ").append(tenant.phone);
                if (!tenant.email.isEmpty()) t.append(" - Email : ").append(tenant.email);
                contractData.water = t.toString();
            }

            if (property != null) {
                // Step 2 shows these as address, surface, room count, equipment and tax id. Step
                // 11 shows repairNote as the signing place.
                contractData.electricity = property.getFullAddress();
                contractData.baseRent = property.surface;
                contractData.floorNumber = property.rooms;
                contractData.meterInfo = property.description;
                contractData.gas = property.taxId;
                // A kind containing "maison", in any case, gives "Individuel" and "Mono
                // propriété"; anything else, or null, gives "Collectif" and "Copropriété". These
                // strings match the step 2 radio options exactly, so they come up preselected.
                boolean maison = property.kind != null && property.kind.toLowerCase().contains("maison");
                contractData.ownership = maison ? "Individuel" : "Collectif";
                contractData.buildingType = maison ? "Mono propriété" : "Copropriété";
                contractData.repairNote = property.city;
            }

            // The lease start date seeds the effective date shown in step 4.
            contractData.energyValue = bail.startDate;
            // The leaseType set above decides the default: "3 ans" for an empty lease, "1 an" for
            // a furnished one, and empty for a mobility lease. "1 an" matches a step 4 radio
            // option.
            contractData.leaseDuration = contractData.isEmptyLease() ? "3 ans"
                    : (contractData.isFurnishedLease() ? "1 an" : "");
            // Rent goes into surfaceArea, charges into revisionRate and the deposit into
            // insuranceAmount; steps 5 and 8 show them under those labels.
            contractData.surfaceArea = bail.rentAmount;
            contractData.revisionRate = bail.chargesAmount;
            contractData.insuranceAmount = bail.depositAmount;
            // A mobility lease takes no deposit. Step 8 shows no deposit field for it, and
            // addNumberField shows 0 as an empty field.
            if (contractData.isMobilityLease()) contractData.insuranceAmount = 0;
            // The start date also seeds the annual revision date in step 5.
            contractData.phone = bail.startDate;
            // Builds the rent-index quarter label. For example, irlQuarter 2 and irlYear 2026
            // give "T2 2026". It is only filled when irlYear is positive.
            if (bail.irlYear > 0) {
                contractData.email = "T" + bail.irlQuarter + " " + bail.irlYear;
            }
            // For example, paymentDay 5 gives "le 5 de chaque mois".
            contractData.paymentMethod = "le " + bail.paymentDay + " de chaque mois";
            // The signing date defaults to today and is shown in step 11.
            contractData.exitNote = FormatUtils.todayIso();

            // SQLiteDatabase.insert returns the new row id, or -1 on failure. That id is kept in
            // startDate, and saveContractType updates the row through it.
            contractData.startDate = db.getWritableDatabase()
                    .insert("contrat", null, BailDatabase.contratValues(contractData));
        }

        // A restored step outside 0 to 11 falls back to the first screen, so steps[currentStep]
        // cannot go out of bounds.
        if (currentStep < 0 || currentStep >= steps.length) currentStep = 0;

        stepLayout   = (LinearLayout) findViewById(R.id.layStep);
        stepTitle    = (TextView) findViewById(R.id.tvStepTitle);
        stepCount    = (TextView) findViewById(R.id.tvStepCount);
        stepProgress = (ProgressBar) findViewById(R.id.pbStep);
        prevButton = (Button) findViewById(R.id.btnPrev);
        nextButton = (Button) findViewById(R.id.btnNext);

        prevButton.setOnClickListener(new ContratClickListener(this, 0));
        nextButton.setOnClickListener(new ContratActionListener(this, 0));

        // Built last, since every step reads contractData, property, tenant and the views found
        // above.
        showStep(currentStep);
    }

    @Override
    public final void onResume() {
        // stepLayout is null when onCreate closed early for a missing lease, which also skips the
        // redraw below.
        super.onResume();
        // The signature step is rebuilt so that freshly captured signatures show up
        if (stepLayout != null && steps[currentStep] == 11) showStep(currentStep);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every pause writes the contract, including when the user leaves for the signature screen
        // or the app goes to the background.
        saveContractType();
    }

    /**
     * The order matters: showStep preselects index 0 for an empty lease, 1 for a furnished one and
     * 2 for a mobility one.
     */
    private static final String[] LEASE_TYPE_LABELS = {
            "Vide - logement nu (résidence principale)",
            "Meublé - résidence principale (1 an, 9 mois si étudiant)",
            "Bail mobilité - meublé de 1 à 10 mois (étudiant, stage, mission...)"};

    /**
     * Sets currentStep, empties the layout and adds the widgets for steps[step]. Types 0 to 10
     * each have a branch, and any other type builds the signature and PDF screen. The header is
     * then updated. For example, step 4 shows "Étape 5 sur 12" with progress 5 of 12.
     */
    public final void showStep(int step) {
        currentStep = step;
        stepLayout.removeAllViews();
        int type = steps[step];
        String title = "";

        if (type == 0)
        {
            addInfoText("Choisissez le régime du contrat. Le contenu juridique du PDF s'adapte automatiquement.");
            // The furnished check comes first, then mobility; any other type preselects the
            // empty-lease label.
            addRadioGroup("Type de bail", LEASE_TYPE_LABELS,
                    contractData.isFurnishedLease() ? LEASE_TYPE_LABELS[1]
                            : (contractData.isMobilityLease() ? LEASE_TYPE_LABELS[2] : LEASE_TYPE_LABELS[0]),
                    new TypeSelectionListener(this, LEASE_TYPE_LABELS));
            // The legal summary follows the type stored in contractData.
            if (contractData.isEmptyLease())
                addInfoText("Vide : durée 3 ans (bailleur personne physique) ou 6 ans (personne morale). Dépôt de garantie limité à 1 mois de loyer hors charges. Congé locataire 3 mois (1 mois dans certains cas) ; congé bailleur 6 mois avant terme, motivé.");
            else if (contractData.isFurnishedLease())
                addInfoText("Meublé : durée d'au moins 1 an (9 mois si étudiant, fin automatique). Inventaire du mobilier obligatoire en annexe. Dépôt limité à 2 mois. Congé locataire 1 mois ; congé bailleur 3 mois avant terme, motivé.");
            else
                addInfoText("Bail mobilité : meublé de 1 à 10 mois, non renouvelable, motif obligatoire (études, stage, apprentissage, mission...). Dépôt de garantie INTERDIT. Congé locataire 1 mois ; pas de congé bailleur avant le terme.");
            if (property != null) addInfoText("Bien : " + property.getSummary());
            if (tenant != null) addInfoText("Locataire : " + tenant.getDisplayName());
            title = "Type de bail";
        }

        else if (type == 1)
        {

            ArrayList<Bailleur> ddRegistre6 = db.listBailleurs();
            // The registry spinner appears only when landlords exist. Option 0 is a placeholder,
            // so option i + 1 is list entry i; two landlords give three options.
            if (!ddRegistre6.isEmpty()) {
                String options6[] = new String[ddRegistre6.size() + 1];
                options6[0] = "— Choisir un bailleur enregistré —";
                for (int i = 0; i < ddRegistre6.size(); i++) options6[i + 1] = ddRegistre6.get(i).name;
                addSpinner("🔽 Remplir depuis le registre des bailleurs", options6, options6[0],
                        new TypeSelectionListener(this, options6, ddRegistre6));
            }
            // This field edits tenantName, which onCreate seeds with the business name.
            addTextField("Nom et prénom du bailleur (personne physique)", "Ex : Marie Dupont",
                    contractData.tenantName, new ContratValueSetter(this, 0));
            addSpinner("Le bailleur est", new String[] {"Personne physique", "Personne morale"},
                    contractData.landlordType, new ContratFieldSetter(this, 0));
            addTextField("Dénomination (si personne morale)", "Ex : SCI Les Tilleuls",
                    contractData.landlordCompany, new ContratChoiceSetter(this, 0));
            addSpinner("Le bailleur est-il une SCI familiale ?", new String[] {"Non", "Oui"},
                    contractData.hasGuarantor, new ContratEntrySetter(this, 0));
            addMultilineField("Domicile ou siège social du bailleur", "Adresse complète",
                    contractData.address, new ContratInputSetter(this, 0));
            addTextField("Email du bailleur", "exemple@domaine.fr", contractData.guarantorAddress,
                    new ContratFieldUpdater(this, 0));
            addTextField("Téléphone du bailleur", "06 ...", contractData.city, new ContratTextSetter(this, 1));
            addSpinner("Le bailleur a-t-il un mandataire (agence) ?", new String[] {"Non", "Oui"},
                    contractData.hasInsurance, new ContratValueSetter(this, 1));
            addTextField("Mandataire : nom et prénom / raison sociale", "",
                    contractData.zipCode, new ContratChoiceSetter(this, 1));
            addTextField("Mandataire : dénomination (si personne morale)", "",
                    contractData.cadastral, new ContratTextSetter(this, 6));
            addMultilineField("Mandataire : adresse", "", contractData.building, new ContratEntrySetter(this, 7));
            addTextField("Mandataire : activité exercée", "Ex : gestion locative",
                    contractData.staircase, new ContratValueSetter(this, 7));
            addTextField("Mandataire : n° et lieu de carte professionnelle", "",
                    contractData.door, new ContratInputSetter(this, 8));

            ArrayList<Garant> ddGarants = db.listGarants(bail.id);
            // Same layout as the landlord spinner: the placeholder sits at 0 and guarantor i sits
            // at option i + 1.
            if (!ddGarants.isEmpty()) {
                String options6[] = new String[ddGarants.size() + 1];
                options6[0] = "— Reprendre un garant du bail —";
                for (int i = 0; i < ddGarants.size(); i++) options6[i + 1] = ddGarants.get(i).name;
                addSpinner("🔽 Reprendre depuis les garants du bail", options6, options6[0],
                        new ContratBailAutoCompleteCallbacks(this, options6, ddGarants));
            }
            addTextField("Garant (nom, qualité, domicile)", "Nom + adresse du garant, ou vide",
                    contractData.heating, new ContratFieldUpdater(this, 11));
            ArrayList<Tenant> ddLocataires = new ArrayList<>();
            // Archived tenants are left out, so option indexes line up with ddLocataires and not
            // with the full registry.
            for (Tenant l : db.listLocataires()) if (!l.isArchived()) ddLocataires.add(l);
            if (!ddLocataires.isEmpty()) {
                String options6[] = new String[ddLocataires.size() + 1];
                options6[0] = "— Ajouter un locataire enregistré —";
                for (int i = 0; i < ddLocataires.size(); i++) options6[i + 1] = ddLocataires.get(i).getDisplayName();
                addSpinner("🔽 Ajouter depuis le registre des locataires", options6, options6[0],
                        new ContratTenantLineAdder(this, options6, ddLocataires));
            }
            // Shows the tenant line built in onCreate; several tenants go one per line.
            addMultilineField("Locataire(s) : noms, téléphones, emails", "Un locataire par ligne",
                    contractData.water, new ContratTextSetter(this, 0));
            title = "I. Désignation des parties";
        }

        else if (type == 2)
        {
            addMultilineField("Adresse du logement", "N°, rue, commune...", contractData.electricity, new ContratEntrySetter(this, 10));
            addTextField("Identifiant fiscal du logement", "N° invariant (taxes foncières)", contractData.gas, new ContratValueSetter(this, 10));
            addRadioGroup("Type d'habitat", new String[] {"Collectif", "Individuel"}, contractData.ownership, new ContratChoiceSetter(this, 10));
            addRadioGroup("Régime de propriété", new String[] {"Copropriété", "Mono propriété"}, contractData.buildingType, new ContratEntrySetter(this, 11));
            // A stored period that is not one of these five options leaves the spinner on "Avant
            // 1949".
            addSpinner("Période de construction", new String[] {
                            "Avant 1949", "1949-1974", "1975-1989", "1989-2005", "Depuis 2005"},
                    contractData.ownershipSince, new ContratInputSetter(this, 10));
            addNumberField("Surface habitable (m²)", "Ex : 42", contractData.baseRent, new ContratFieldUpdater(this, 10));
            addNumberField("Nombre de pièces principales", "Ex : 2", contractData.floorNumber, new ContratTextSetter(this, 11));

            stepLayout.addView(createTitleView("Autres parties du logement"));
            String[] annexes = {"Grenier", "Comble", "Terrasse", "Balcon", "Loggia", "Jardin", "Cour", "Mezzanine", "Aucune"};
            // Each annex is a checkbox checked when its name is an item of the semicolon list in
            // notes. For example, notes "Balcon;Jardin" checks Balcon and Jardin.
            for (String annexe : annexes)
                addCheckBox(annexe, containsItem(contractData.notes, annexe),
                        new ContratItemToggle(this, annexe, 1));

            addMultilineField("Équipements du logement", "Ex : cuisine équipée, placards, interphone...", contractData.meterInfo, new ContratFieldSetter(this, 9));

            addRadioGroup("Chauffage", new String[] {"Individuel", "Collectif"}, contractData.meterType, new ContratChoiceSetter(this, 11));
            addTextField("Chauffage : précision (énergie, mode...)", "Ex : gaz individuel, radiateurs électriques...", contractData.sharedInfo, new ContratInputSetter(this, 9));
            addRadioGroup("Eau chaude sanitaire", new String[] {"Individuel", "Collectif"}, contractData.heatingMode, new ContratFieldUpdater(this, 9));
            addTextField("Eau chaude : précision", "", contractData.waterMode, new ContratTextSetter(this, 10));
            title = "II-A. Le logement";
        }

        else if (type == 3)
        {
            addRadioGroup("Destination des locaux", new String[] {"Habitation", "Mixte professionnel et habitation"}, contractData.usage, new ContratFieldSetter(this, 5));
            // Checked only when furnishedFlag is exactly "Oui".
            addCheckBox("Servitude de résidence principale (art. L. 151-14-1)", "Oui".equals(contractData.furnishedFlag), new ContratChoiceSetter(this, 5));
            addTextField("Cave n°", "", contractData.subletFlag, new ContratEntrySetter(this, 6));
            addTextField("Parking n°", "", contractData.roomInfo, new ContratInputSetter(this, 6));
            addTextField("Garage / box n°", "", contractData.kitchenInfo, new ContratFieldUpdater(this, 5));
            addTextField("Autres dépendances", "Ex : grenier n° 3, cellier...", contractData.bathroomInfo, new ContratTextSetter(this, 7));

            stepLayout.addView(createTitleView("Équipements et parties communes"));
            String[] services = {"Garage à vélo", "Ascenseur", "Espaces verts",
                    "Aires et équipements de jeux", "Laverie", "Local poubelle", "Gardiennage", "Aucun"};
            // Same semicolon-list scheme as the annexes, read from parkingInfo.
            for (String service : services)
                addCheckBox(service, containsItem(contractData.parkingInfo, service),
                        new ContratItemToggle(this, service, 0));
            addTextField("Autres parties communes", "", contractData.cellarInfo, new ContratFieldSetter(this, 6));
            addMultilineField("Équipements d'accès à internet / TV / téléphone", "Ex : fibre optique, antenne collective...", contractData.toiletInfo, new ContratChoiceSetter(this, 6));
            addSpinner("Classe énergétique du DPE",
                    new String[] {"A", "B", "C", "D", "E", "F", "G", "Non renseigné"},
                    contractData.energyClass, new ContratInputSetter(this, 7));
            title = "II-B à E. Destination et annexes";
        }

        else if (type == 4)
        {
            addDateField("Date de prise d'effet", contractData.energyValue, new ContratValueSetter(this, 8));
            // The duration fields depend on the lease type, and renewal holds the reason text for
            // both the mobility and the empty-lease forms.
            if (contractData.isMobilityLease())
            {
                addNumberField("Durée en mois (1 à 10)", "Ex : 9", contractData.durationMonths, new ContratFieldSetter(this, 7));
                addTextField("Motif de la mobilité (obligatoire)", "Études, stage, apprentissage, mutation, mission...", contractData.renewal, new ContratChoiceSetter(this, 8));
                addInfoText("Durée ferme, non renouvelable. Modification possible une fois par avenant (10 mois maximum au total). Fin automatique au terme.");
            }
            else if (contractData.isFurnishedLease())
            {
                // Only a stored "1 an" or the exact student label is preselected; any other text
                // leaves both radio buttons unchecked.
                addRadioGroup("Durée", new String[] {"1 an", "9 mois (étudiant - fin automatique)"},
                        contractData.leaseDuration, new ContratEntrySetter(this, 9));
                addInfoText("1 an : reconduction tacite par périodes d'un an. 9 mois étudiant : fin automatique, non reconductible. Congé locataire 1 mois ; congé bailleur 3 mois avant échéance, motivé.");
            }
            else
            {
                addTextField("Durée du bail", "3 ans, 6 ans (personne morale) ou durée réduite", contractData.leaseDuration, new ContratFieldUpdater(this, 8));
                addMultilineField("Motif (obligatoire si durée réduite)", "Ex : reprise pour habiter le ...", contractData.renewal, new ContratTextSetter(this, 9));
                addInfoText("À défaut de congé : reconduction tacite 3 ou 6 ans. Congé locataire 3 mois (1 mois dans certains cas) ; congé bailleur 6 mois avant terme, motivé.");
            }
            title = "III. Durée du contrat";
        }

        else if (type == 5)
        {
            addNumberField("Loyer mensuel hors charges (€)", "Ex : 650", contractData.surfaceArea, new ContratEntrySetter(this, 4));

            // "Non" is preselected unless tacitRenewal holds "Oui".
            addSpinner("Zone où un arrêté fixe un loyer de référence ?", new String[] {"Non", "Oui"}, contractData.tacitRenewal,
                    new ContratFieldUpdater(this, 3));
            addNumberField("Loyer de référence (€)", "", contractData.monthlyCharges, new ContratTextSetter(this, 5));
            addNumberField("Loyer de référence majoré (€)", "", contractData.annualRent, new ContratValueSetter(this, 5));
            addMultilineField("Complément de loyer et caractéristiques", "Montant + justification, ou vide", contractData.noticeInfo, new ContratFieldSetter(this, 4));
            addMultilineField("Dernier loyer du précédent locataire", "Montant + date, ou vide", contractData.contactInfo, new ContratChoiceSetter(this, 4));

            addDateField("Révision annuelle du loyer le", contractData.phone, new ContratEntrySetter(this, 5));
            addTextField("Trimestre IRL de référence", "Ex : T2 2026",
                    contractData.email, new ContratInputSetter(this, 5));
            addInfoText("Cette date est celle de la clause du bail et sert de référence aux courriers de révision. Si la demande est faite après l’échéance, l’effet ne sera pas antidaté.");

            // An empty lease offers three charge modes and the others two. A stored chargesMode
            // missing from the list shows the first option.
            var modeCharges = contractData.isEmptyLease()
                    ? new String[] {"Provisions sur charges avec régularisation annuelle", "Paiement périodique sans provision", "Forfait de charges (colocation uniquement)"}
                    : new String[] {"Provisions sur charges avec régularisation annuelle", "Forfait de charges sans régularisation"};

            addSpinner("Mode de règlement des charges", modeCharges, contractData.chargesMode, new ContratFieldUpdater(this, 4));
            addNumberField("Montant mensuel des charges / provisions (€)", "Ex : 80", contractData.revisionRate, new ContratValueSetter(this, 6));

            addMultilineField("Forfait : modalités de révision annuelle", "Si forfait : ...", contractData.chargesNote, new ContratInputSetter(this, 4));

            title = "IV-A et B. Loyer et charges";
        }

        else if (type == 6)
        {

            // Number fields show 0 as empty, so a missing contribution appears as a blank field.
            addNumberField("Contribution aux travaux d'économies d'énergie (€/mois)", "Ou vide", contractData.indexValue, new ContratEntrySetter(this, 1));
            addMultilineField("Contribution : durée et justificatifs", "", contractData.chargesDetail, new ContratFieldUpdater(this, 1));

            addSpinner("Assurance pour compte commun (colocation) ?", new String[] {"Non", "Oui"},
                    contractData.fiscalFlag, new ContratTextSetter(this, 2));
            addNumberField("Assurance coloc : prime annuelle totale (€)", "", contractData.previousIndex, new ContratValueSetter(this, 2));
            addNumberField("Assurance coloc : quote-part mensuelle récupérable (€)", "", contractData.taxAmount, new ContratFieldSetter(this, 1));

            addTextField("Périodicité du paiement", "Mensuel", contractData.paymentFrequency, new ContratChoiceSetter(this, 2));
            addRadioGroup("Terme", new String[] {"À échoir", "À terme échu"}, contractData.paymentStatus, new ContratEntrySetter(this, 2));
            addTextField("Date de paiement", "Ex : le 1er de chaque mois", contractData.paymentMethod, new ContratInputSetter(this, 2));
            addTextField("Lieu et modalités de paiement", "Ex : virement, chèque...", contractData.iban, new ContratTextSetter(this, 3));

            addMultilineField("Renouvellement : clause de réévaluation éventuelle", "Ou vide", contractData.bic, new ContratValueSetter(this, 3));
            addMultilineField("Dépenses théoriques d'énergie (DPE)", "Fourchette annuelle, ou vide", contractData.bankName, new ContratInputSetter(this, 1));
            title = "IV-C à G. Autres conditions financières";
        }

        else if (type == 7)
        {
            addInfoText("Travaux d'amélioration ou de mise aux normes depuis le dernier contrat (ou depuis 18 mois en copropriété). Laissez vide si aucun.");
            addMultilineField("A. Travaux effectués : nature et montant", "", contractData.payee, new ContratValueSetter(this, 9));
            addMultilineField("B. Travaux en cours : conditions d'exécution", "", contractData.payeeAddress, new ContratFieldSetter(this, 8));
            addMultilineField("C. Diminution de loyer provisoire convenue", "", contractData.comment, new ContratChoiceSetter(this, 9));

            title = "V. Travaux";
        }

        else if (type == 8)
        {
            // No deposit field is built for a mobility lease, so insuranceAmount keeps the 0 set
            // in onCreate.
            if (contractData.isMobilityLease()) {
                addInfoText("Bail mobilité : AUCUN dépôt de garantie (interdit par la loi). Un garant peut être demandé (garantie Visale recommandée).");
            } else {
                addNumberField("Dépôt de garantie (€)", contractData.isFurnishedLease() ? "Plafond : 2 mois de loyer HC" : "Plafond : 1 mois de loyer HC",
                        contractData.insuranceAmount, new ContratChoiceSetter(this, 7));
                addInfoText(contractData.isFurnishedLease()
                        ? "Plafond légal : 2 mois de loyer hors charges."
                        : "Plafond légal : 1 mois de loyer hors charges.");
                // The autonomous guarantee field is shown only for an empty lease.
                if (contractData.isEmptyLease()) addTextField("Garantie autonome (organisme, montant)", "Si elle remplace le dépôt de garantie",
                        contractData.annex, new ContratEntrySetter(this, 8));
            }
            addInfoText("Restitution : 1 mois si l'état des lieux de sortie est conforme à l'entrée, 2 mois sinon (art. 22).");
            addInfoText("Solidarité (colocation, art. 8-1) et clause résolutoire (art. 4) : textes légaux repris automatiquement dans le PDF.");
            title = "VI à VIII. Garanties et clauses";
        }

        else if (type == 9)
        {
            addSpinner("Bail conclu avec une agence ?", new String[] {"Non", "Oui"}, contractData.irrecoverableFlag, new ContratFieldSetter(this, 2));
            addNumberField("Plafond visite/dossier/rédaction (€/m²)", "", contractData.feeAmount, new ContratChoiceSetter(this, 3));
            addNumberField("Plafond état des lieux (€/m²)", "3 max", contractData.garageRent, new ContratEntrySetter(this, 3));
            addNumberField("Part bailleur : visite/dossier/rédaction (€)", "", contractData.adjustedRent, new ContratInputSetter(this, 3));
            addNumberField("Part bailleur : état des lieux (€)", "", contractData.surchargeRate, new ContratFieldUpdater(this, 2));
            addTextField("Autres prestations à la charge du bailleur", "", contractData.inventory, new ContratTextSetter(this, 4));
            addNumberField("Part locataire : visite/dossier/rédaction (€)", "", contractData.depositAmount, new ContratValueSetter(this, 4));
            addNumberField("Part locataire : état des lieux (€)", "", contractData.rentAmount, new ContratFieldSetter(this, 3));
            title = "IX. Honoraires de location";
        }

        else if (type == 10)
        {
            addMultilineField("X. Conditions particulières", "Clauses ajoutées par les parties, ou vide", contractData.condition, new ContratFieldUpdater(this, 7));

            stepLayout.addView(createTitleView("XI. Documents annexés au contrat"));
            String[] documents = {
                    "Extrait du règlement de copropriété",
                    "Dossier de diagnostic technique (DPE)",
                    "Constat plomb (CREP)", "Amiante",
                    "Électricité", "Gaz",
                    "État des risques (ERP)",
                    "Notice d'information",
                    "État des lieux"
                    ,"Autorisation préalable de mise en location",
                    "Références des loyers du voisinage",
                    "Inventaire du mobilier (meublé)"
            };
            for (String document : documents) {
                // Checked state comes from the semicolon list in damageNote, matched on the full
                // document name.
                addCheckBox(document,
                        containsItem(contractData.damageNote, document),
                        new ContratBailConfirmListener(this, document));
            }

            title = "X et XI. Divers et annexes";
        }

        else
        {
            // Reached for type 11. Every status line below is worked out when the step is built,
            // which is why onResume rebuilds this step.
            addTextField("Fait à (lieu de signature)", "", contractData.repairNote, new ContratFieldUpdater(this, 6));
            addDateField("Signé le", contractData.exitNote, new ContratTextSetter(this, 8));

            // The status depends only on whether the initials file for this lease exists.
            addInfoText("Paraphe : " + (SignatureStorage.getLeaseInitialFile(this, bail.id).exists() ? "FAIT" : "à faire (initiales au doigt)"));
            addButton("Parapher le contrat (initiales)", new ActionClickListener(2, this));

            addInfoText("Signature bailleur du contrat : " + (SignatureStorage.getLeaseSignatureFile(this, bail.id).exists() ? "FAITE" : "à faire (sur le moment)"));
            addButton("Signer : le bailleur", new ContratClickListener(this, 1));

            long tenantId = bail.tenantId;
            // A tenant id of 0 or less shows "à faire" without checking any file.
            addInfoText("Signature locataire : " + ((tenantId <= 0 || !SignatureStorage.getTenantSignatureFile(this, tenantId).exists()) ? "à faire" : "FAITE"));
            addButton("Signer : le locataire", new ActionClickListener2(5, this));

            addInfoText("Signature à distance : le locataire reçoit un lien, lit le contrat et signe sur son téléphone.");
            addButton("📤 Envoyer au locataire pour signature à distance", new ScreenButtonListener(4, this));
            // The extra buttons appear only when a "token_" key for this lease exists in the
            // "bailliko_sign" preferences. For example, lease 7 uses "token_7", and its link is
            // read from "lien_7".
            if (getSharedPreferences("bailliko_sign", MODE_PRIVATE).getString("token_" + bail.id, null) != null) {
                addInfoText("Lien envoyé : " + getSharedPreferences("bailliko_sign", MODE_PRIVATE).getString("lien_" + bail.id, null));
                addButton("🔗 Revoir / repartager le lien", new ActionClickListener5(3, this));
                addButton("📥 Récupérer la signature du locataire", new ContratActionListener(this, 1));
            }

            addInfoText("Les signatures déjà réalisées sont réutilisées. Le paraphe apparaît en bas de chaque page du PDF.");

            addButton("Générer le PDF du contrat", new ScreenActionClickListener(2, this));
            addButton("Supprimer ce contrat", new ContratClickListener(this, 2));
            title = "Signatures et PDF";
        }

        stepTitle.setText(title);
        // The step is shown 1-based, so index 0 shows "Étape 1".
        stepCount.setText("Étape " + (step + 1) + " sur " + steps.length);
        stepProgress.setMax(steps.length);
        stepProgress.setProgress(step + 1);
        // Previous is disabled on the first step only.
        prevButton.setEnabled(step > 0);
        // The last index, 11, shows the finish label; every other step shows "Suivant →".
        nextButton.setText(step >= steps.length - 1 ? "✓ Terminer" : "Suivant →");
        View scrollView6 = findViewById(R.id.svStep);
        // Posted so the scroll runs after the new content has been laid out, bringing each step
        // back to the top.
        if (scrollView6 != null) scrollView6.post(() -> scrollView6.scrollTo(0,0));
    }

    public final void addButton(final String text, final View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(action);
        stepLayout.addView(button);
    }

    /**
     * The text is set before the watcher is attached, so the starting value does not reach the
     * callback. Null is shown as empty.
     */
    public final void addTextField(final String label, final String hint, final String value, final TextCallback callback) {
        stepLayout.addView(createTitleView(label));
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value != null ? value : "");
        field.addTextChangedListener(new TextChangeWatcher(callback));
        stepLayout.addView(field);
    }

    /**
     * The field is not focusable, so a tap goes to the click listener instead of opening the
     * keyboard. The one-element array, shared with that listener, holds the stored value, while
     * the field shows it through FormatUtils.toFrenchDate.
     */
    public final void addDateField(final String label, final String value, final TextCallback callback) {
        stepLayout.addView(createTitleView(label));
        String[] current = {value != null ? value : ""};
        EditText field = new EditText(this);
        field.setFocusable(false);
        field.setHint("JJ/MM/AAAA");
        field.setText(!current[0].isEmpty() ? FormatUtils.toFrenchDate(current[0]) : "");
        field.setOnClickListener(new ContratEditClickListener(this, current, field, callback));
        stepLayout.addView(field);
    }

    /**
     * Like addTextField, but with at least three lines and multi-line text input.
     */
    public final void addMultilineField(final String label, final String hint, final String value, final TextCallback callback) {
        stepLayout.addView(createTitleView(label));
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value != null ? value : "");
        field.setSingleLine(false);
        field.setMinLines(3);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        field.addTextChangedListener(new TextChangeWatcher(callback));
        stepLayout.addView(field);
    }

    /**
     * A button is checked only when its text equals selected; null or unknown values leave none
     * checked. The checked state is set before the listener is attached, so the preselection does
     * not reach the callback.
     */
    public final void addRadioGroup(final String label, final String[] options, final String selected, final StringCallback callback) {
        stepLayout.addView(createTitleView(label));
        RadioGroup group = new RadioGroup(this);
        for (final String option : options) {
            RadioButton button = new RadioButton(this);
            button.setText(option);
            button.setChecked(option.equals(selected));
            button.setOnCheckedChangeListener(new ContratBailToggleListener(callback, option));
            // RadioGroup keeps one button checked only among buttons that have an id.
            button.setId(View.generateViewId());
            group.addView(button);
        }
        stepLayout.addView(group);
    }

    /**
     * Preselects the first option equal to selected, falling back to index 0 when none matches or
     * selected is null. Android spinners can report the starting selection to their listener after
     * layout.
     */
    public final void addSpinner(final String label, final String[] options, final String selected, final StringCallback callback) {
        stepLayout.addView(createTitleView(label));
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, options));
        int position = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(selected)) {
                position = i;
                break;
            }
        }
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new SpinnerItemListener(callback, options));
        stepLayout.addView(spinner);
    }

    /**
     * Zero shows as an empty field. Whole values drop the decimal part, so 650.0 shows as "650",
     * while 42.5 stays "42.5".
     */
    public final void addNumberField(final String label, final String hint, final double value, final TextCallback callback) {
        stepLayout.addView(createTitleView(label));
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(value == 0 ? "" : (value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value)));
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.addTextChangedListener(new TextChangeWatcher(callback));
        stepLayout.addView(field);
    }

    /**
     * The checked state is set before the listener is attached, so the starting state does not
     * reach the callback.
     */
    public final void addCheckBox(final String label, final boolean checked, final BooleanCallback callback) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(label);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new ToggleSwitchListener(0, callback));
        stepLayout.addView(checkBox);
    }

    /**
     * Bold label above a field; the padding values are raw pixels.
     */
    public final TextView createTitleView(final String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTypeface(null, Typeface.BOLD);
        view.setPadding(0, 14, 0, 2);
        return view;
    }

    public final void addInfoText(final String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(0, 4, 0, 4);
        stepLayout.addView(view);
    }

    /**
     * Only afterTextChanged passes the text on, with the field's full current text, once per edit.
     */
    public static final class TextChangeWatcher implements TextWatcher {
        public final TextCallback callback;

        public TextChangeWatcher(TextCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            callback.onTextChanged2(editable.toString());
        }
    }

    /**
     * Wrapping both sides in semicolons matches whole items only. For example, "Cour" is found in
     * "Cour;Jardin" but not in "Basse-Cour;Jardin". Null or empty lists give false.
     */
    public static boolean containsItem(String semicolonSeparatedItems, String searchedItem) {
        if (semicolonSeparatedItems == null || semicolonSeparatedItems.isEmpty()) return false;
        return (";" + semicolonSeparatedItems + ";")
                .contains(";" + searchedItem + ";");
    }

    /**
     * Rebuilds the list without empty pieces and without any copy of toggledItem, then adds it
     * back at the end if it was absent. For example, ("Balcon;Jardin", "Jardin") gives "Balcon",
     * ("Balcon", "Cour") gives "Balcon;Cour", and null with "Cour" gives "Cour".
     */
    public static String toggleItem(String semicolonSeparatedItems, String toggledItem) {
        List<String> items = new ArrayList<>();
        if (semicolonSeparatedItems != null && !semicolonSeparatedItems.isEmpty()) {
            for (String item : semicolonSeparatedItems.split(";"))
                if (!item.isEmpty() && !item.equals(toggledItem)) items.add(item);
        }
        if (!containsItem(semicolonSeparatedItems, toggledItem)) items.add(toggledItem);
        return TextUtils.join(";", items);
    }

    /**
     * Starts SignatureActivity with the screen title under "titre" and the target file's absolute
     * path under "fichier".
     */
    public final void openSignatureScreen(File targetFile, String screenTitle) {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("titre", screenTitle);
        intent.putExtra("fichier", targetFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate, which resets it to 0 when out of range.
        outState.putInt("step", currentStep);
    }

    /**
     * Does nothing until onCreate has loaded both records. The contract row is updated by the id
     * held in startDate. The lease regime label is rewritten only when it differs, and onCreate's
     * type detection reads that label back.
     */
    public final void saveContractType() {
        if (contractData == null || bail == null) return;
        db.getWritableDatabase().update("contrat", BailDatabase.contratValues(contractData),
                "id=?", new String[] {String.valueOf(contractData.startDate)});
        String regime = contractData.isFurnishedLease() ? "Meublé (loi du 06/07/1989)"
                : (contractData.isMobilityLease() ? "Bail mobilité" : "Vide (loi du 06/07/1989)");
        if (!regime.equals(bail.legalRegime)) {
            bail.legalRegime = regime;
            db.updateBail(bail);
        }
    }

    /**
     * emailSent has three states: null means only a link to share, true means the email went out,
     * and false means it did not, with the message depending on whether recipient is empty.
     * recipient must not be null, since isEmpty is called on it in every case.
     */
    public final void showSignatureLinkDialog(String link, String recipient, Boolean emailSent) {
        String title, message;
        if (emailSent == null) {
            title = "Lien de signature";
            message = "Partagez ce lien au locataire. Il lira le contrat et signera sur son téléphone.";
        } else if (emailSent) {
            title = "Lien envoyé ✓";
            message = "Lien envoyé automatiquement par e-mail à " + recipient + ".";
        } else {
            title = "Lien de signature prêt";
            message = recipient.isEmpty()
                    ? "Aucun e-mail dans la fiche locataire : renseignez-le pour l'envoi automatique. En attendant, partagez le lien :"
                    : "Envoi e-mail impossible (serveur à mettre à jour) : partagez le lien manuellement.";
        }
        // Converts dp to pixels. For example, a density of 2.0 gives a 32 px side padding and a 16
        // px top padding.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, (int) (8 * density), pad, 0);
        TextView text = new TextView(this);
        text.setText(message);
        box.addView(text);
        TextView linkView = new TextView(this);
        linkView.setText(link);
        // Lets the user select and copy the link text by hand.
        linkView.setTextIsSelectable(true);
        linkView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        box.addView(linkView);

        Button emailButton = new Button(this);
        emailButton.setText("✉️ Envoyer par e-mail"
                + (recipient.isEmpty() ? "" : " à " + recipient));
        emailButton.setOnClickListener(new MultiActionClickListener2(this, recipient, link, 2));
        box.addView(emailButton);

        Button share = new Button(this);
        share.setText("📤 Partager le lien (SMS, WhatsApp…)");
        share.setOnClickListener(new ActionClickListener3(this, link, 1));
        box.addView(share);

        Button copy = new Button(this);
        copy.setText("📋 Copier le lien");
        copy.setOnClickListener(new ActionClickListener7(this, 0, link));
        box.addView(copy);

        // The negative button has no listener, so it just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(box)
                .setNegativeButton("Fermer", null)
                .show();
    }
}
