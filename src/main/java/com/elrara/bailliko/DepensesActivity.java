/*
 * Shows a filterable list of expenses with a count and total, and opens a dialog to create or edit
 * one. onCreate builds the property, year and category spinners and a search field, and each of
 * them calls refreshList. refreshList reloads from BailDatabase, applies the filters and the text
 * search, then redraws the adapter and the total. showDepenseDialog fills a form from an existing
 * or new Depense and hands saving to ExpenseSaveListener. Images from the camera or the picker
 * come back through onActivityResult, are kept as files and passed to ImageDecoder.recognizeText
 * with an OcrResultCallback.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener4;
import app.listeners.DetailItemClickHandler;
import app.listeners.ExpenseSaveListener;
import app.listeners.MultiActionClickListener4;
import app.listeners.OcrResultCallback;
import app.listeners.ScanOptionsClickListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.ViewActionClickListener;
import app.model.Depense;
import app.model.Property;
import app.text.TextHelper;
import app.util2.FormatUtils;
import app.util2.ImageDecoder;
import app.util2.BitmapLoader;
import app.util2.ThemeHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DepensesActivity extends BaseActivity {

  /**
   * Order matters: refreshList reads filter position p as CATEGORIES[p-1], the dialog and
   * LigneFiscaleSelectListener read position i as CATEGORIES[i], and stored categories are matched
   * by exact string equality.
   */
  public static final String[] CATEGORIES = {"Travaux", "Réparation", "Assurance", "Assurance emprunteur",
      "Taxe foncière", "Charges de copropriété", "Régularisation copro N-1", "Charges non récupérées",
      "Indemnité d'éviction", "Déduction spécifique", "Frais de gestion", "Intérêts d'emprunt", "Autre"};

  /**
   * Matched against Depense.paymentMode by exact string when editing, so a stored mode that is not
   * in this array leaves the spinner on its first entry.
   */
  public static final String[] PAYMENT_MODES = {"Virement", "Carte bancaire", "Prélèvement", "Chèque", "Espèces", "Autre"};

  public BailDatabase dataStore;
  /**
   * The property filter's position p refers to biens.get(p-1), so this list's order must stay the
   * same as the labels built in onCreate.
   */
  public ArrayList biens;
  public ArrayList prestataires;
  /**
   * Holds the rows currently shown, and the adapter reads this field directly; it is null until
   * refreshList first runs.
   */
  public ArrayList depenses;

  public Spinner bienSpinner;
  public Spinner anneeSpinner;
  public Spinner categorieSpinner;
  public TextView totalText;
  public EditText rechercheField;
  public BaseAdapter adapter;

  /**
   * Attachment path for the expense open in the dialog; each call to showDepenseDialog overwrites
   * it, so it only ever holds one dialog's value.
   */
  public String justificatifPath;
  /**
   * For request 501 in onActivityResult, this file is sent to text recognition only if it exists
   * and is not empty.
   */
  public File justificatifFile;
  public EditText montantField;
  public EditText dateField;
  public EditText prestataireNewField;
  public Spinner prestataireSpinner;
  public TextView justifText;

  /**
   * Hides the label when the path is null or empty or the file is gone, so a stale stored path
   * shows nothing.
   */
  public static void showJustificatif(TextView tv, String path) {
    if (tv == null) {
      return;
    }
    if (path == null || path.isEmpty() || !new File(path).exists()) {
      tv.setVisibility(View.GONE);
      return;
    }
    tv.setText("📎 Justificatif : " + new File(path).getName() + " (toucher pour voir)");
    tv.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onCreate(Bundle b) {
    super.onCreate(b);
    ThemeHelper.applyTheme(this);
    setContentView(R.layout.activity_depenses);
    setTitle("Dépenses & travaux");

    dataStore = new BailDatabase(this);
    biens = dataStore.listBiens();

    bienSpinner = findViewById(R.id.spBien);
    anneeSpinner = findViewById(R.id.spAnnee);
    categorieSpinner = findViewById(R.id.spCategorie);
    totalText = findViewById(R.id.tvTotal);

    // Index 0 is the all-properties entry, which shifts every property down by one; refreshList
    // undoes this with position - 1.
    ArrayList bienLabels = new ArrayList();
    bienLabels.add("Tous les biens");
    Iterator bienIterator = biens.iterator();
    while (bienIterator.hasNext()) {
      Property p = (Property) bienIterator.next();
      bienLabels.add(p.getSummary() + (p.isArchived() ? " (archivé)" : ""));
    }
    bienSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bienLabels));

    ArrayList years = new ArrayList();
    years.add("Toutes");
    int currentYear = FormatUtils.currentYear();
    // Counts down from next year to five years back; with current year N the list is Toutes, N+1,
    // N, N-1 … N-5, eight entries.
    int year = currentYear + 1;
    while (year >= currentYear - 5) {
      years.add(String.valueOf(year));
      year--;
    }
    anneeSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, years));
    // Position 2 is the current year N, because position 0 is Toutes and position 1 is N+1.
    anneeSpinner.setSelection(2);

    ArrayList categories = new ArrayList();
    categories.add("Toutes catégories");
    for (int i = 0; i < CATEGORIES.length; i++) {
      categories.add(CATEGORIES[i]);
    }
    categorieSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories));

    // One listener is shared by all three spinners, so any change reloads and refilters the whole
    // list.
    AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView parent, View view, int position, long id) {
        refreshList();
      }

      public void onNothingSelected(AdapterView parent) {
      }
    };
    bienSpinner.setOnItemSelectedListener(selectionListener);
    anneeSpinner.setOnItemSelectedListener(selectionListener);
    categorieSpinner.setOnItemSelectedListener(selectionListener);

    ListView list = findViewById(R.id.list);
    list.setEmptyView(findViewById(R.id.empty));
    adapter = new BaseAdapter() {
      public int getCount() {
        // Returns 0 while depenses is still null, before refreshList has run.
        return depenses == null ? 0 : depenses.size();
      }

      public Object getItem(int position) {
        return depenses.get(position);
      }

      public long getItemId(int position) {
        return ((Depense) depenses.get(position)).id;
      }

      public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
          row = LayoutInflater.from(DepensesActivity.this).inflate(R.layout.item_depense, parent, false);
        }
        Depense depense = (Depense) depenses.get(position);
        // Looks up the property for each row as it is drawn; when none is found the subtitle
        // starts with an empty prefix.
        Property p = dataStore.findBien(depense.bienId);
        ((TextView) row.findViewById(R.id.tvTitre)).setText(depense.label + "  •  " + depense.category);
        StringBuilder builder = new StringBuilder().append(p == null ? "" : p.getSummary()).append("  •  ");
        String subtitle = TextHelper.appendDate(depense.date, builder);
        // provider and paymentMode must not be null, since isEmpty is called on them; empty values
        // are simply left out.
        if (!depense.provider.isEmpty()) {
          subtitle = subtitle + "\n" + depense.provider;
        }
        if (!depense.paymentMode.isEmpty()) {
          subtitle = subtitle + "  •  " + depense.paymentMode;
        }
        ((TextView) row.findViewById(R.id.tvSousTitre)).setText(subtitle);
        ((TextView) row.findViewById(R.id.tvMontant)).setText(FormatUtils.formatEuro(depense.amount));
        return row;
      }
    };
    list.setAdapter(adapter);
    list.setOnItemClickListener(new DetailItemClickHandler(0, this));

    rechercheField = findViewById(R.id.etRecherche);
    rechercheField.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshList();
      }

      public void afterTextChanged(Editable s) {
      }
    });

    findViewById(R.id.fab).setOnClickListener(new ActionClickListener4(2, this));
    findViewById(R.id.btnPrestataires).setOnClickListener(new ScreenActionClickListener(3, this));

    refreshList();
  }

  public final void refreshList() {
    // Reloads biens before indexing it, which relies on listBiens returning the same order used
    // for the spinner labels.
    biens = dataStore.listBiens();
    // -1 means all properties when position 0 is selected; otherwise position 3, for example,
    // picks biens.get(2).
    long propertyId = -1L;
    if (bienSpinner.getSelectedItemPosition() > 0) {
      propertyId = ((Property) biens.get(bienSpinner.getSelectedItemPosition() - 1)).propertyId;
    }

    String selectedYear = anneeSpinner.getSelectedItem().toString();
    // Toutes fails the four-digit test and becomes 0, while a year label N is parsed as the number
    // N.
    int year = selectedYear.matches("\\d{4}") ? Integer.parseInt(selectedYear) : 0;

    // The string toutes is sent when the header entry is chosen; otherwise the header offset is
    // removed, as for properties.
    String category = "toutes";
    if (categorieSpinner.getSelectedItemPosition() > 0) {
      category = CATEGORIES[categorieSpinner.getSelectedItemPosition() - 1];
    }
    depenses = dataStore.listDepenses(year, propertyId, category);

    String needle = rechercheField == null ? "" : TextHelper.textOf(rechercheField);
    // Lowercases with the French locale, decomposes to NFD and drops combining marks, so
    // Réparation and reparation both become reparation; the haystack gets the same treatment
    // below.
    String normalizedNeedle = Normalizer.normalize(needle.toLowerCase(Locale.FRANCE), Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
    // A search made only of digits and separators also matches the amount
    boolean numericNeedle = !needle.isEmpty();
    for (char c : needle.toCharArray()) {
      if (!Character.isDigit(c) && c != ' ' && c != ',' && c != '.' && c != '€' && !Character.isSpaceChar(c)) {
        numericNeedle = false;
        break;
      }
    }
    // Only a search made entirely of digits, spaces, commas, dots or € is parsed; any letter turns
    // numericNeedle off, so the amount is left at 0.
    double amount = numericNeedle ? FormatUtils.parseAmount(needle) : 0.0;
    // A parsed amount of 0 or less is ignored, so a search such as 0 matches on text alone.
    boolean amountMatchOk = numericNeedle && amount > 0.0;
    // An empty search keeps the database result as it is; the text filter runs only when something
    // has been typed.
    if (!normalizedNeedle.isEmpty()) {
      ArrayList filtered = new ArrayList();
      Iterator iterator = depenses.iterator();
      while (iterator.hasNext()) {
        Depense d = (Depense) iterator.next();
        Property p = dataStore.findBien(d.bienId);
        // Joins label, provider, notes, category and property summary with spaces, so one search
        // can match any of these fields.
        String hay = (d.label + " " + d.provider + " " + d.notes + " " + d.category + " " +
            (p == null ? "" : p.getSummary())).toLowerCase(Locale.FRANCE);
        hay = Normalizer.normalize(hay, Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
        // Amounts match within half a cent, so a parsed 12.5 matches a stored 12.50 even with
        // floating-point noise.
        if (hay.contains(normalizedNeedle) || (amountMatchOk && Math.abs(d.amount - amount) < 0.005)) {
          filtered.add(d);
        }
      }
      depenses = filtered;
    }

    // Must come after depenses is reassigned, because the adapter reads the field and not a copy.
    adapter.notifyDataSetChanged();

    // The total is summed after text filtering, so it covers exactly the rows shown.
    double total = 0.0;
    Iterator iterator2 = depenses.iterator();
    while (iterator2.hasNext()) {
      total += ((Depense) iterator2.next()).amount;
    }
    totalText.setText(depenses.size() + " dépense(s)  •  Total : " + FormatUtils.formatEuro(total));
  }

  public final void showDepenseDialog(final Depense existing) {
    // The form needs at least one property to choose from; with none, only a toast is shown.
    if (biens.isEmpty()) {
      Toast.makeText(this, "Créez d'abord un bien", Toast.LENGTH_SHORT).show();
      return;
    }
    final boolean editing = existing != null;
    // When editing, the existing object itself is passed to ExpenseSaveListener along with the
    // editing flag.
    final Depense depense = editing ? existing : new Depense();

    final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_depense, null);
    final Spinner spinnerBien = dialogView.findViewById(R.id.spBien);
    final EditText etDate = dialogView.findViewById(R.id.etDate);
    final Spinner spinnerCategorie = dialogView.findViewById(R.id.spCategorie);
    final EditText etLibelle = dialogView.findViewById(R.id.etLibelle);
    final EditText etMontant = dialogView.findViewById(R.id.etMontant);
    final Spinner spinnerPrestataire = dialogView.findViewById(R.id.spPrestataire);
    final EditText etPrestataireNew = dialogView.findViewById(R.id.etPrestataireNew);

    // Index 0 is none, the stored providers follow, and the last index is the new-provider entry
    // that PrestataireSelectListener and the edit branch below depend on.
    final ArrayList providerOptions = new ArrayList();
    providerOptions.add("— Aucun —");
    providerOptions.addAll(dataStore.listPrestataires());
    providerOptions.add("＋ Nouveau prestataire…");
    spinnerPrestataire.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, providerOptions));
    spinnerPrestataire.setOnItemSelectedListener(new PrestataireSelectListener(etPrestataireNew, providerOptions));

    final Spinner spinnerMode = dialogView.findViewById(R.id.spMode);
    final EditText etNotes = dialogView.findViewById(R.id.etNotes);

    // Loads the expense's own attachment into the activity field before the label is drawn,
    // replacing any value left by an earlier dialog.
    justificatifPath = depense.justificatif;
    final TextView tvJustif = dialogView.findViewById(R.id.tvJustif);
    DepensesActivity.showJustificatif(tvJustif, justificatifPath);
    tvJustif.setOnClickListener(new ViewActionClickListener(6, this));
    dialogView.findViewById(R.id.btnScanner).setOnClickListener(new ScanOptionsClickListener(this, etMontant, etDate, etPrestataireNew, spinnerPrestataire, providerOptions, tvJustif));

    // This list has no header, unlike the filter spinner, so dialog position i is biens.get(i).
    ArrayList bienLabels = new ArrayList();
    Iterator bienIterator = biens.iterator();
    while (bienIterator.hasNext()) {
      Property p = (Property) bienIterator.next();
      bienLabels.add(p.getSummary() + (p.isArchived() ? " (archivé)" : ""));
    }
    spinnerBien.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bienLabels));
    spinnerCategorie.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CATEGORIES));

    final TextView tvLigne = dialogView.findViewById(R.id.tvLigne2044);
    // Updates the form-2044 hint each time a category is picked in the dialog.
    spinnerCategorie.setOnItemSelectedListener(new LigneFiscaleSelectListener(tvLigne));

    spinnerMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, PAYMENT_MODES));

    if (editing) {
      int i = 0;
      // Scans every property and selects each position whose id matches; if none matches, the
      // spinner stays at position 0.
      while (i < biens.size()) {
        if (((Property) biens.get(i)).propertyId == depense.bienId) {
          spinnerBien.setSelection(i);
        }
        i++;
      }
      etDate.setText(FormatUtils.toFrenchDate(depense.date));
      int j = 0;
      while (j < CATEGORIES.length) {
        if (CATEGORIES[j].equals(depense.category)) {
          spinnerCategorie.setSelection(j);
        }
        j++;
      }
      etLibelle.setText(depense.label);
      etMontant.setText(FormatUtils.formatAmount(depense.amount));
      // A known provider is selected directly. A provider no longer in the list goes into the
      // free-text field with the last, new-provider entry selected. An empty provider leaves the
      // first entry selected.
      int k = providerOptions.indexOf(depense.provider);
      if (k >= 0) {
        spinnerPrestataire.setSelection(k);
      } else if (!depense.provider.isEmpty()) {
        etPrestataireNew.setText(depense.provider);
        spinnerPrestataire.setSelection(providerOptions.size() - 1);
      }
      int m = 0;
      while (m < PAYMENT_MODES.length) {
        if (PAYMENT_MODES[m].equals(depense.paymentMode)) {
          spinnerMode.setSelection(m);
        }
        m++;
      }
      etNotes.setText(depense.notes);
    } else {
      // A new expense starts with today's date, and every other field keeps its layout default.
      etDate.setText(FormatUtils.todayFrench());
    }
    etDate.setOnClickListener(new MultiActionClickListener4(this, etDate, 0));

    // The save listener receives every form view, the provider options list and the editing flag;
    // Annuler just closes the dialog.
    new AlertDialog.Builder(this)
        .setTitle(editing ? "Modifier la dépense" : "Nouvelle dépense")
        .setView(dialogView)
        .setPositiveButton("Enregistrer", new ExpenseSaveListener(this, depense, spinnerBien, etDate, spinnerCategorie, etLibelle, etMontant, spinnerPrestataire, providerOptions, etPrestataireNew, spinnerMode, etNotes, editing))
        .setNegativeButton("Annuler", null)
        .show();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed result is dropped before either request code is checked.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    try {
      if (requestCode == 501) {
        // Request 501 needs justificatifFile to be set beforehand; a missing or zero-length file
        // is treated as a cancelled photo.
        if (justificatifFile != null && justificatifFile.exists() && justificatifFile.length() > 0L) {
          File photo = justificatifFile;
          Toast.makeText(this, "Analyse du ticket…", Toast.LENGTH_SHORT).show();
          ImageDecoder.recognizeText(photo, new OcrResultCallback(this, photo));
        } else {
          Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
        }
      } else if (requestCode == 502 && data != null && data.getData() != null) {
        InputStream in = getContentResolver().openInputStream(data.getData());
        // Copies the picked content into the documents folder under a millisecond-timestamp name,
        // so each pick gets its own file.
        File out = new File(DocumentsLocataireActivity.getDocumentsFolder(this), "SCAN_" + System.currentTimeMillis() + ".jpg");
        // A null stream counts as a failed copy, and copyStream is not called.
        boolean copied = in != null && BitmapLoader.copyStream(out, in);
        if (in != null) {
          in.close();
        }
        if (copied) {
          File scanned = out;
          Toast.makeText(this, "Analyse du ticket…", Toast.LENGTH_SHORT).show();
          ImageDecoder.recognizeText(scanned, new OcrResultCallback(this, scanned));
        } else {
          Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
        }
      }
    } catch (Exception e) {
      // An exception from either branch, such as failing to open the stream, is shown as a long
      // toast with its message.
      Toast.makeText(this, "Erreur : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }
}
