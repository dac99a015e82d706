/*
 * Screen for revising a lease rent by the IRL index. The user picks an active lease, the screen
 * looks up that lease's reference-quarter index for last year and this year, and computes the new
 * rent. It can then build a revision letter PDF with an optional attestation, export revisions to
 * the calendar and show an automatic-revision report. The index list merges bundled, stored
 * official and custom values. onBailSelected must run before updateResult and generateLetter
 * because it sets baseIrl and newIrl, and updateResult sets newRent. WorkManager observers on two
 * INSEE sync jobs update the status flags and reload the data when the last-success time in shared
 * preferences moves forward.
 */
package com.elrara.bailliko;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.db.BailDatabase;
import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.IrlClickListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.ShareOrRefreshClickListener;
import app.model.Lease;
import app.model.LeaseDetails;
import app.model.Property;
import app.model.Tenant;
import app.util2.CalendarExporter;
import app.util2.FormatUtils;
import app.util2.IrlEntryComparator;
import app.util2.IrlIndexTable;
import app.util2.IrlSyncScheduler;
import app.util2.PdfGenerator;
import app.util2.ShareHelper;
import app.util2.ThemeHelper;

import com.elrara.bailliko.notification.RappelReceiver;

import app.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.work.WorkInfo;

import androidx.work.WorkManager;

public class IrlActivity extends BaseActivity
{
    /**
     * Labels for the four quarters in order, so quarter q sits at index q-1.
     */
    public static final String[] QUARTER_LABELS = { "T1", "T2", "T3", "T4" };
    /**
     * Request code checked in onRequestPermissionsResult; only this code with a granted first
     * result leads to addToCalendar.
     */
    private static final int REQUEST_CALENDAR = 302;

   public BailDatabase store;
   /**
    * Raw list of IrlIndexTable.IndexRow built by rebuildItems and read by the adapter; it is null
    * until the first rebuild, and getCount treats that as empty.
    */
   public ArrayList items;
   public BaseAdapter adapter;

    public Spinner bailSpinner;
    public EditText rentInput;
    public TextView referencesView;
    public TextView resultView;
    public TextView syncStatusView;
    public CheckBox attestationBox;
    /**
     * Active leases in the same order as the spinner labels, so a spinner position is also an
     * index into this list.
     */
    public ArrayList bails;
    /**
     * Base (N-1) and new (N) index rows for the selected lease; both are reset to null on each
     * selection and set together only when both values exist.
     */
    public IrlIndexTable.IndexRow baseIrl;
    public IrlIndexTable.IndexRow newIrl;
    /**
     * Revised rent rounded to cents by updateResult; generateLetter and saveRevisionState read
     * whatever the last successful calculation left here.
     */
    public double newRent;
    /**
     * The two running flags and the queued flag are kept by onWorkStatesChanged and read by
     * updateSyncStatus.
     */
    public boolean syncRunning;
    public boolean periodicRunning;
    public boolean syncQueued;
    /**
     * Time of the last sync success already taken into account; a newer value in the sync
     * preferences triggers a reload.
     */
    public long lastSyncMs;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_irl);
        setTitle("Revalorisation IRL");
        store = new BailDatabase(this);

        final LayoutInflater inflater = LayoutInflater.from(this);
        ListView list = (ListView) findViewById(R.id.listIrl);
        // The adapter reads items on every call, so rebuildItems only has to replace the list and
        // notify.
        adapter = new BaseAdapter()
        {
            public int getCount() { return items == null ? 0 : items.size(); }
            public Object getItem(int position) { return items.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Rows are reused when Android passes an old view, and inflated only when it
                // passes none.
                View row = convertView == null
                ? inflater.inflate(R.layout.item_document, parent, false) : convertView;
                // Custom rows, marked provisional by rebuildItems, get a marker after their
                // quarter and year.
                IrlIndexTable.IndexRow entry = (IrlIndexTable.IndexRow) items.get(position);
                ((TextView) row.findViewById(R.id.tvTitre)).setText(
                        "T" + entry.quarter + " " + entry.year + (entry.provisional ? "  (personnalisé)" : ""));
                ((TextView) row.findViewById(R.id.tvSousTitre)).setText("IRL : " + FormatUtils.formatAmount(entry.value));
                return row;
            }
        };
        list.setAdapter(adapter);

        bailSpinner = (Spinner) findViewById(R.id.spBailRevision);
        rentInput = (EditText) findViewById(R.id.etLoyerActuel);
        referencesView = (TextView) findViewById(R.id.tvReferences);
        resultView = (TextView) findViewById(R.id.tvResultat);
        syncStatusView = (TextView) findViewById(R.id.tvSyncStatus);
       // Labels are built in the same order as bails; a missing tenant or property shows "?"
       // instead of failing.
       bails = store.listActiveBaux();
       ArrayList labels = new ArrayList();
        for (Object item : bails)
        {
            Lease contract = (Lease) item;
            Tenant tenant = store.findLocataire(contract.tenantId);
            Property property = store.findBien(contract.propertyId);
            labels.add((tenant == null ? "?" : tenant.getDisplayName()) + " - "
                    + (property == null ? "?" : property.getSummary()) + " ("
                    + FormatUtils.formatEuro(contract.rentAmount) + ")");
        }
        bailSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels));
        // Leases are matched on id. When several match, the last one stays selected; when
        // none match, the spinner keeps its default position.
        long preselectedId = getIntent().getLongExtra("bail_id", -1);
        for (int i = 0; i < bails.size(); i++)
            if (((Lease) bails.get(i)).id == preselectedId)
                bailSpinner.setSelection(i);
        // Each new selection recomputes the references and the result through onBailSelected.
        bailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                onBailSelected();
            }
            public void onNothingSelected(AdapterView parent) { }
        });

        findViewById(R.id.btnCalculer).setOnClickListener(new IrlClickListener(this, 0));
        this.attestationBox = (CheckBox) findViewById(R.id.cbAttestationRemiseIrl);
        findViewById(R.id.btnPreparerCourrier).setOnClickListener(new ScreenActionClickListener(10, this));
        findViewById(R.id.btnAppliquer).setOnClickListener(new ActionClickListener(6, this));
        findViewById(R.id.btnAjouterIrl).setOnClickListener(new IrlClickListener(this, 1));
        findViewById(R.id.btnAgendaIrl).setOnClickListener(new ActionClickListener2(10, this));
        findViewById(R.id.btnRevisionAuto).setOnClickListener(v -> showAutoRevisionDialog(false));

        ((TextView) findViewById(R.id.tvInfo)).setText(
                "L'IRL (INSEE, base 100 au T4 1998) permet de réviser le loyer chaque année :\n"
                + "Nouveau loyer = Loyer actuel × Nouvel IRL ÷ Ancien IRL.\n"
                + "Le trimestre de référence est celui du bail, la révision compare N-1 et N.\n"
                + "Vous pouvez préparer le courrier avant la date prévue ; le loyer du bail ne change pas avant cette date. Si la demande est tardive, elle ne peut pas être antidatée.\n"
                + "Les indices sont recherchés automatiquement auprès de l'INSEE à l'ouverture et dès le retour du réseau. La dernière copie reste disponible hors ligne ; la saisie manuelle demeure possible.\n"
                + "Versions directe et personnelle : la prise d'effet est fixée au 1er du mois suivant l'anniversaire ou, si le courrier est tardif, au 1er du mois suivant sa date. Le loyer du bail reste inchangé jusqu'à la date d'effet.");

        IrlSyncScheduler.schedulePeriodicSync(this);
        // lastSyncMs is read before the observers are attached, so an observer callback reloads
        // data only for a success newer than the one recorded at creation.
        lastSyncMs = getApplicationContext()
                .getSharedPreferences("bailliko_irl_sync", MODE_PRIVATE)
                .getLong("last_success_ms", 0L);
        WorkManager workManager = WorkManager.getInstance(this);
        // Both observers go to onWorkStatesChanged; the flag tells it whether the update is for
        // the on-open job or the periodic one.
        workManager
                .getWorkInfosForUniqueWorkLiveData("bailliko_irl_sync_on_open")
                .observe(this, workInfos -> onWorkStatesChanged(true, workInfos));
        workManager
                .getWorkInfosForUniqueWorkLiveData("bailliko_irl_sync_periodic")
                .observe(this, workInfos -> onWorkStatesChanged(false, workInfos));
        // rebuildItems runs after the adapter exists, so notifyDataSetChanged reaches the list;
        // onBailSelected then fills the rent and references from the selected lease.
        rebuildItems();
       onBailSelected();
        updateSyncStatus();
    }

    public final void onBailSelected()
    {
        // Clearing first means a lease without a reference, or with a missing index, leaves no
        // rows from the previous lease for updateResult or generateLetter to reuse.
        baseIrl = null;
        newIrl = null;
        resultView.setText("");
        // With no active lease or no selection, only the cleared state remains.
        if (bails.isEmpty() || bailSpinner.getSelectedItemPosition() < 0) return;

        Lease contract = (Lease) bails.get(bailSpinner.getSelectedItemPosition());
        // The rent field is reset to the lease rent on every selection, discarding any typed
        // amount.
        rentInput.setText(FormatUtils.formatAmount(contract.rentAmount));
        // The reference quarter comes from irlQuarter and must be 1 to 4, and irlYear must
        // be positive. Otherwise no indices are looked up and the result stays empty.
        if (contract.irlYear <= 0 || contract.irlQuarter < 1 || contract.irlQuarter > 4)
        {
            referencesView.setText("Référence manquante dans ce bail — complétez-la dans sa fiche.");
            Toast.makeText(this, "Année/trimestre de référence manquant — complétez la fiche du bail",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Year N is the current calendar year, not a year stored on the lease: with current year Y
        // and reference quarter 2, the base is T2 of Y-1 and the new index is T2 of Y.
        int contractYear = FormatUtils.currentYear();
        int quarter = contract.irlQuarter;

        /* The revision compares the lease's reference quarter of year N-1 with year N. */
        Double base = IrlIndexTable.findValue(store, contractYear - 1, quarter);
        Double current = IrlIndexTable.findValue(store, contractYear, quarter);
        // Each missing value is labelled in the text so the user sees which index to add; present
        // values are shown with two decimals in French format.
        referencesView.setText("Base : T" + quarter + " " + (contractYear - 1) + " (N-1)"
                + (base == null ? " (indice manquant)" : " (" + String.format(Locale.FRANCE, "%.2f", base) + ")")
                + "\nNouveau : T" + quarter + " " + contractYear + " (N)"
                + (current == null ? " (pas encore publié)" : " (" + String.format(Locale.FRANCE, "%.2f", current) + ")"));
        // The rows are built with provisional false whatever source findValue used, and the result
        // is computed only when both indices exist.
        if (base != null && current != null)
        {
            baseIrl = new IrlIndexTable.IndexRow(contractYear - 1, quarter, base, false);
            newIrl = new IrlIndexTable.IndexRow(contractYear, quarter, current, false);
            updateResult();
        }
    }

    /* Merges the bundled indices with the stored ones; custom entries override the rest. */
    public final void rebuildItems()
    {
        // Keys are "year-quarter" strings; a later put for the same key replaces the earlier one,
        // so precedence runs bundled, then stored official, then custom.
        HashMap<String, IrlIndexTable.IndexRow> merged = new HashMap<>();
        for (Object o : IrlIndexTable.knownValues.entrySet())
        {
            Map.Entry entry = (Map.Entry) o;
            // Bundled keys are split on "-" into year and quarter, so each key must have that form
            // for parseInt to succeed.
            String[] parts = ((String) entry.getKey()).split("-");
            merged.put((String) entry.getKey(), new IrlIndexTable.IndexRow(Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]), (Double) entry.getValue(), false));
        }
        if (store != null)
        {
            for (Object o : store.listIrlOfficial())
            {
                // Stored rows are double arrays of year, quarter and value; year and quarter are
                // truncated to int to build the same key form.
                double[] row = (double[]) o;
                int year = (int) row[0];
                int quarter = (int) row[1];
                merged.put(year + "-" + quarter, new IrlIndexTable.IndexRow(year, quarter, row[2], false));
            }
            for (Object o : store.listIrlCustom())
            {
                double[] row = (double[]) o;
                merged.put((int) row[0] + "-" + (int) row[1],
                        new IrlIndexTable.IndexRow((int) row[0], (int) row[1], row[2], true));
            }
        }
        // The merged rows are sorted by IrlEntryComparator before replacing items.
        ArrayList<IrlIndexTable.IndexRow> rows = new ArrayList<>(merged.values());
        Collections.sort(rows, new IrlEntryComparator());
        items = rows;
        // adapter is null if this runs before onCreate has created it, and then only items is
        // replaced.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public final void updateResult()
    {
        // The rent comes from the text field, so a typed amount overrides the lease rent in the
        // calculation.
        double current = FormatUtils.parseAmount(rentInput.getText().toString());
        // A rent that parses to zero or less stops here with a toast, before the indices are
        // checked.
        if (current <= 0) { Toast.makeText(this, "Loyer invalide", Toast.LENGTH_SHORT).show(); return; }
        if (baseIrl == null || newIrl == null)
        {
            Toast.makeText(this, "Indices indisponibles — ajoutez l'indice manquant ci-dessous",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Rounded half up to cents: rent 750 with base 100 and new 103.5 gives 776.25. A base of
        // zero or less keeps the current rent.
        newRent = baseIrl.value <= 0 ? current
                : Math.round(newIrl.value * current / baseIrl.value * 100.0) / 100.0;
        // The percentage is the change in the index, not in the rounded rent, while the monthly
        // difference uses the rounded new rent: in the example, +3.50 % and +26.25 €.
        resultView.setText("Ancien : " + FormatUtils.formatAmount(current) + "  (IRL " + FormatUtils.formatAmount(baseIrl.value) + ")"
                + "\nNouveau : " + FormatUtils.formatAmount(newRent) + "  (IRL " + FormatUtils.formatAmount(newIrl.value) + ")"
                + String.format("\nÉvolution : %+.2f %%  (%+.2f €/mois)",
                        (newIrl.value - baseIrl.value) / baseIrl.value * 100, newRent - current));
    }

    /**
     * Needs baseIrl, newIrl and newRent from a prior onBailSelected and updateResult; effectDate
     * is expected as text that compares in date order.
     */
    public final void generateLetter(Lease contract, String effectDate, boolean withAttestation)
    {
        try
        {
            // The old rent given to the letter is the lease's stored rent, not the typed amount.
            // withAttestation goes into the letter, while the checkbox alone decides whether a
            // separate attestation is created.
            File file = PdfGenerator.buildRevisionLetter(this, store, contract,
                    contract.rentAmount, newRent, baseIrl.value, newIrl.value,
                    "T" + baseIrl.quarter + " " + baseIrl.year, "T" + newIrl.quarter + " " + newIrl.year,
                    effectDate, false, withAttestation);
            boolean attestationCreated = false;
            if (attestationBox.isChecked())
            {
                PdfGenerator.createAttestation(this, store, contract,
                        "Courrier de révision annuelle du loyer — effet au "
                        + FormatUtils.toFrenchDate(effectDate) + " — nouveau loyer : "
                        + FormatUtils.formatEuro(newRent), effectDate);
                attestationCreated = true;
            }
            /* The lease rent is left unchanged; a future effective date is stored as pending. */
            if (effectDate.compareTo(FormatUtils.todayIso()) > 0)
            {
                saveRevisionState(contract, effectDate, file, attestationCreated);
            }
            Toast.makeText(this,
                    attestationCreated
                    ? "Courrier et attestation créés ; le loyer du bail n’a pas été modifié."
                    : "Courrier créé ; le loyer du bail n’a pas été modifié.",
                    Toast.LENGTH_LONG).show();
            // The PDF is opened after the state is saved and the toast shown.
            ShareHelper.openPdf(this, file);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Erreur lors de la création du courrier : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /* Bail date from the lease details when complete, otherwise from the lease itself. */
    public final String getBailDate(Lease contract)
    {
        // A null lease gives an empty string rather than an exception.
        if (contract == null) return "";
        LeaseDetails what = store.findContrat(contract.id);
        // A value shorter than ten characters, the same minimum used for letterDate, falls back to
        // the lease's start date.
        if (what != null && what.phone != null && what.phone.length() >= 10)
        {
            return what.phone;
        }
        return contract.startDate == null ? "" : contract.startDate;
    }

    /**
     * Per-lease key for a pending revision field: lease 12 and field "effect" give
     * "irl_personal_pending_12_effect".
     */
    public static String prefKey(long bailId, String field)
    {
        return "irl_personal_pending_" + bailId + "_" + field;
    }

    /* A letter dated before this year's effect date falls back to last year's one,
       if that date is after the bail date, not after the letter and not already revised. */
    public final String computeEffectDate(Lease contract, String letterDate)
    {
        // effect is this year's anniversary built from the bail date by clampDayToMonth; an empty
        // result skips the fallback and is returned as is.
        int year = FormatUtils.currentYear();
        String effect = FormatUtils.clampDayToMonth(year, getBailDate(contract));
        if (contract != null && letterDate != null && letterDate.length() >= 10 && !effect.isEmpty()
                && letterDate.compareTo(effect) < 0)
        {
            // A letter dated 2024-01-10 falls before 2024-03-15, so 2023-03-15 is tried. It is
            // kept only when it is after the bail date, not after the letter, and not after a
            // non-empty last revision date.
            year--;
            String previous = FormatUtils.clampDayToMonth(year, getBailDate(contract));
            // The bail date is fetched again for the lower-bound check, so previous must be
            // strictly later than it.
            String bail = getBailDate(contract);
            if (!previous.isEmpty() && !bail.isEmpty() && previous.compareTo(bail) > 0
                    && letterDate.compareTo(previous) >= 0
                    && (contract.lastRevisionDate == null || contract.lastRevisionDate.isEmpty()
                    || contract.lastRevisionDate.compareTo(previous) < 0))
            {
                return previous;
            }
        }
        // When the letter is on or after this year's date, or the previous-year candidate is
        // rejected, this year's date is returned.
        return effect;
    }

    /* Adds the IRL revisions to the calendar. */
    public final void addToCalendar()
    {
        try
        {
            // The count returned by the exporter is shown as is, zero included.
            int created = CalendarExporter.exportIrlRevisions(this, store);
            Toast.makeText(this, created + " révision(s) ajoutée(s) à l'agenda", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Agenda : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denial or an empty result does nothing.
        if (requestCode == REQUEST_CALENDAR && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            addToCalendar();
        }
    }

    public final void saveRevisionState(Lease contract, String effectDate, File pdf, boolean withAttestation)
    {
        // Without a lease or both index rows nothing is written, so a stored pending state always
        // has its index values.
        if (contract == null || baseIrl == null || newIrl == null) return;
        // Ten values are stored under keys from prefKey. apply writes to disk in the background,
        // but SharedPreferences updates its in-memory values at once. rent_in keeps the typed rent
        // and rent_bail the lease rent, which may differ.
        getSharedPreferences("bailliko_prefs", MODE_PRIVATE).edit()
                .putString(prefKey(contract.id, "effect"), effectDate)
                .putString(prefKey(contract.id, "rent_in"),
                        Double.toString(FormatUtils.parseAmount(rentInput.getText().toString())))
                .putString(prefKey(contract.id, "rent_bail"), Double.toString(contract.rentAmount))
                .putString(prefKey(contract.id, "rent_new"), Double.toString(newRent))
                .putString(prefKey(contract.id, "irl_base"), Double.toString(baseIrl.value))
                .putString(prefKey(contract.id, "irl_new"), Double.toString(newIrl.value))
                .putString(prefKey(contract.id, "label_base"), "T" + baseIrl.quarter + " " + baseIrl.year)
                .putString(prefKey(contract.id, "label_new"), "T" + newIrl.quarter + " " + newIrl.year)
                .putString(prefKey(contract.id, "file"), pdf.getAbsolutePath())
                .putBoolean(prefKey(contract.id, "attestation"), withAttestation)
                .apply();
    }

    /* Automatic revision: shows RappelReceiver's report; if revisions are
       due, offers to force them. */
    public final void showAutoRevisionDialog(final boolean force)
    {
        // revisionCount is read from this same engine instance after the report is built.
        RappelReceiver engine = new RappelReceiver();
        String report = engine.buildRevisionReport(this, force);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(force ? "Révision auto — forcée" : "Révision auto — contrôle")
                .setMessage(report)
                .setPositiveButton("OK", null);
        // The force button appears only in the unforced check, and only when the count is
        // positive.
        if (!force && engine.revisionCount > 0)
        {
            dialog.setNeutralButton("🔧 Forcer (" + engine.revisionCount + ")",
                    new ShareOrRefreshClickListener(1, this));
        }
        dialog.show();
        // rebuildItems runs right after show, without waiting for the dialog to close.
        rebuildItems();
    }

    /* INSEE online synchronisation (WorkManager): the activity observes the
       on-open and periodic jobs, redraws data after a new success and shows progress. */

    public final void updateSyncStatus()
    {
        // Guard for a call made before the status view is bound.
        if (syncStatusView == null) return;
        // Priority: any running job first, then a queued on-open job, then the idle message.
        if (syncRunning || periodicRunning)
        {
            syncStatusView.setText(IrlSyncScheduler.statusMessage(this, true));
        }
        else if (syncQueued)
        {
            syncStatusView.setText("Mise à jour INSEE en attente du réseau. Les indices déjà enregistrés restent disponibles hors ligne.");
        }
        else
        {
            syncStatusView.setText(IrlSyncScheduler.statusMessage(this, false));
        }
    }

    public final void onWorkStatesChanged(boolean oneTime, List<WorkInfo> workInfos)
    {
        // Any RUNNING entry sets running and any ENQUEUED entry sets queued; a null or empty list
        // clears both for that job.
        boolean running = false;
        boolean queued = false;
        if (workInfos != null)
        {
            for (WorkInfo info : workInfos)
            {
                if (info.getState() == WorkInfo.State.RUNNING) running = true;
                if (info.getState() == WorkInfo.State.ENQUEUED) queued = true;
            }
        }
        // The periodic job's queued state is not stored, so only the on-open job can produce the
        // waiting-for-network message.
        if (oneTime) syncRunning = running; else periodicRunning = running;
        if (oneTime) syncQueued = queued;

        // The success time is read from the same preferences file and key as in onCreate, so the
        // two values can be compared.
        long lastSuccess = getApplicationContext()
                .getSharedPreferences("bailliko_irl_sync", MODE_PRIVATE)
                .getLong("last_success_ms", 0L);
        if (lastSuccess > lastSyncMs)
        {
            lastSyncMs = lastSuccess;
            String amount = rentInput == null ? "" : rentInput.getText().toString();
            int selected = bailSpinner == null ? -1 : bailSpinner.getSelectedItemPosition();
            double parsedAmount = FormatUtils.parseAmount(amount);
            // The typed rent counts as an override when it differs from the lease rent by a cent
            // or more. With lease 700, a field value of 720 is restored after onBailSelected
            // resets it, while 700.004 is not.
            boolean overridesRent = selected >= 0 && selected < bails.size()
                    && Math.abs(parsedAmount - ((Lease) bails.get(selected)).rentAmount) >= 0.01;
            // The list is rebuilt first so onBailSelected looks up indices that include the newly
            // synced values.
            rebuildItems();
            if (selected >= 0 && selected < bails.size())
            {
                onBailSelected();
                if (overridesRent)
                {
                    rentInput.setText(amount);
                    // updateResult runs only for a positive typed amount, so a reload does not
                    // raise its invalid-rent toast.
                    if (parsedAmount > 0) updateResult();
                }
            }
        }
        updateSyncStatus();
    }

    /**
     * Amounts match when they differ by less than half a cent: "712,50" against 712.504 match,
     * while 712.51 does not.
     */
    public static boolean rentsMatch(String a, double b)
    {
       return Math.abs(FormatUtils.parseAmount(a) - b) < 0.005;
    }

    /**
     * Plain holder for a label, a detail text and a custom flag, with no behaviour of its own.
     */
    public static final class IrlEntry
    {
        public String label;
        public String detail;
        public boolean custom;
    }
}
