/*
 * Lists the user's properties and lets the user view, archive, edit and create them. refresh
 * rebuilds the biens field from the database, keeping archived properties only when showArchives
 * is set, and then notifies the anonymous adapter. The adapter reads biens when each row is bound
 * and queries leases and photos for that row. onCreate has to create the adapter before its first
 * refresh, because refresh calls the adapter. A property id passed in the intent opens that
 * property's bottom-sheet menu, and showBienDialog fills the add or edit form that
 * BienSaveListener saves.
 */
package com.elrara.bailliko;

import app.model.Document2;
import app.model.InsurancePolicy;
import app.model.Memo;
import app.model.Lease;
import app.model.Property;

import app.db.BailDatabase;

import app.util2.BottomSheetBuilder;
import app.util2.FormatUtils;
import app.util2.BitmapLoader;
import app.util2.ThemeHelper;

import app.ui.BaseActivity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.ItemClickHandler;
import app.listeners.BienClickListener;
import app.listeners.MultiActionClickListener2;
import app.listeners.ViewActionClickListener;
import app.listeners.ActionDialogListener;
import app.listeners.MultiActionClickListener3;
import app.listeners.BienSaveListener;

import java.io.File;
import java.util.ArrayList;

/** Liste des biens + archivage. */
public class BiensActivity extends BaseActivity {
  public BailDatabase repo;
  public BaseAdapter adapter;
  /**
   * Replaced wholesale by refresh and never changed in place; getCount returns 0 while it is still
   * null.
   */
  public ArrayList<Property> biens;
  /**
   * Read by refresh both to filter the list and to choose the label of the archives button.
   */
  public boolean showArchives = false;

  /**
   * The edit dialog selects the entry whose text equals the property's kind exactly; a kind not in
   * this list leaves the spinner on its first entry.
   */
  public static final String[] TYPES = {"Maison", "Appartement", "Studio", "Terrain",
      "Garage / Parking", "Local commercial", "Autre"};

  /**
   * Parallel to REGIME_VALUES: label i is shown for stored value i, so both arrays must keep the
   * same order and length.
   */
  public static final String[] REGIME_LABELS = {
      "Privé (2044)", "SCI à l'IR (2072)", "SCI à l'IS"};
  public static final String[] REGIME_VALUES = {
      "PRIVE", "SCI_IR", "SCI_IS"};

  @Override
  public final void onCreate(Bundle state) {
    super.onCreate(state);
    ThemeHelper.applyTheme(this);
    setContentView(R.layout.activity_biens);
    setTitle("Mes biens");
    repo = new BailDatabase(this);
    ListView list = (ListView) findViewById(R.id.list);
    list.setEmptyView(findViewById(R.id.empty));
    // Reads the biens field on every call, so assigning a new list and calling
    // notifyDataSetChanged is enough to redisplay it.
    adapter = new BaseAdapter() {
      @Override public int getCount() { return biens == null ? 0 : biens.size(); }
      @Override public Object getItem(int p) { return biens.get(p); }
      @Override public long getItemId(int p) { return biens.get(p).propertyId; }
      @Override public View getView(int p, View v, ViewGroup parent) {
        // Views are recycled, so every text and visibility below is set on each bind and no state
        // from a previous row carries over.
        if (v == null) v = LayoutInflater.from(BiensActivity.this).inflate(R.layout.item_bien, parent, false);
        Property b = biens.get(p);
        ((TextView) v.findViewById(R.id.tvTitre)).setText(b.getSummary()
            + (b.isArchived() ? "  (archivé)" : ""));
        String sub = b.kind + "  \u2022  " + b.getFullAddress();
        if (b.surface > 0) {
          sub += "\n" + FormatUtils.formatAmount(b.surface) + " m²"
              + (b.rooms > 0 ? "  \u2022  " + b.rooms + " pièce(s)" : "");
        }
        ((TextView) v.findViewById(R.id.tvSousTitre)).setText(sub);
        // Valeur vénale, sinon prix d'achat, pour le rendement brut.
        double revenu = b.marketValue > 0 ? b.marketValue : b.purchasePrice;
        // The monthly figure comes from the property's base rent and charges, while the yield
        // below comes from its active leases.
        String ligne = FormatUtils.formatEuro(b.baseRent + b.baseCharges) + " /mois";
        // A zero value and a zero purchase price skip the yield, which keeps the division below
        // from dividing by zero.
        if (revenu > 0) {
          double loyers = 0;
          // Annual rent is the total monthly rent of each active lease times 12; for example, one
          // active lease at 800 on a value of 200000 gives 9600 / 200000 × 100 = "4,8%" with the
          // French decimal comma.
          for (Lease l : repo.listBauxByBien(b.propertyId)) if (l.isActive()) loyers += l.getTotalMonthlyRent() * 12;
          if (loyers > 0) ligne += "  \u2022  Rdt brut " + String.format(java.util.Locale.FRANCE, "%.1f%%", loyers / revenu * 100.0);
        }
        ((TextView) v.findViewById(R.id.tvMontant)).setText(ligne);
        ImageView ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
        TextView tvAjout = (TextView) v.findViewById(R.id.tvAjoutPhoto);
        // This runs a database query and a file existence check on every bind; only the first path
        // is decoded, and the add-photo label is shown when there is no photo or the decode
        // returns null.
        ArrayList photos = collectPhotos(b.propertyId);
        Bitmap bmp = photos.isEmpty() ? null
            : BitmapLoader.decodeSampledBitmap(800, (String) photos.get(0));
        if (bmp != null) {
          ivPhoto.setImageBitmap(bmp);
          ivPhoto.setVisibility(View.VISIBLE);
          tvAjout.setVisibility(View.GONE);
        } else {
          ivPhoto.setVisibility(View.GONE);
          tvAjout.setVisibility(View.VISIBLE);
        }
        // The image and the add-photo label share one listener, which receives the decoded bitmap
        // even when it is null.
        MultiActionClickListener2 clic = new MultiActionClickListener2(BiensActivity.this, bmp, b, 1);
        ivPhoto.setOnClickListener(clic);
        tvAjout.setOnClickListener(clic);
        return v;
      }
    };
    list.setAdapter(adapter);
    list.setOnItemClickListener(new ItemClickHandler(0, this));
    findViewById(R.id.btnArchives).setOnClickListener(new ViewActionClickListener(4, this));
    findViewById(R.id.fab).setOnClickListener(new BienClickListener(this, 1));
    // Called only after setAdapter, because refresh calls adapter.notifyDataSetChanged.
    refresh();
    // Entrée directe depuis un autre écran : ouvrir le menu de ce bien.
    long ouvrir = getIntent().getLongExtra("open_bien_id", -1);
    if (ouvrir > 0) {
      for (Property b : biens) {
        if (b.propertyId == ouvrir) {
          showBienMenu(b);
          break;
        }
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Skips the refresh if onCreate did not reach the point where the adapter was created.
    if (adapter != null) {
      refresh();
    }
  }

  /** Menu du bien : baux rattachés + actions. */
  public final void showBienMenu(final Property b) {
    // The number of leases linked to the property is shown in the sheet title, and the list is
    // passed on to the menu listener.
    final ArrayList baux = repo.listBauxByBien(b.propertyId);
    String[] options = {"Modifier", "\uD83D\uDC65 Indivision / propriétaires",
        "\uD83D\uDCC1 Documents du bien", "\uD83E\uDDEA Diagnostics techniques",
        "\uD83D\uDCCA Synthèse du bien", "\uD83D\uDD22 Compteurs", "\uD83D\uDCE3 Diffuser l'annonce",
        b.isArchived() ? "\uD83D\uDCE6 Désarchiver" : "\uD83D\uDCE6 Archiver", "Supprimer"};
    BottomSheetBuilder.createBottomSheet(this, b.getSummary() + "\n" + b.getFullAddress()
        + " (" + baux.size() + " bail/baux)", options,
        new ActionDialogListener(this, b, baux, 0)).show();
  }


  /**
   * Adds a path only if it is non-null, non-empty, not already in the list and an existing file,
   * so the output keeps first-seen order with no duplicates.
   */
  public static void addIfExists(String path, ArrayList out) {
    if (path != null && !path.isEmpty() && !out.contains(path) && new File(path).exists()) out.add(path);
  }

  /** Photos du bien (documents « Photo du bien » + photos des inventaires). */
  public final ArrayList collectPhotos(long bienId) {
    ArrayList out = new ArrayList();
    for (Document2 d : repo.listDocumentsBien(bienId))
      if ("\uD83D\uDCF7 Photo du bien".equals(d.category)) addIfExists(d.filePath, out);
    for (InsurancePolicy i : repo.listInventaire(bienId))
      for (Memo m : repo.listPhotosInventaire(i.id)) addIfExists(m.path, out);
    return out;
  }

  public final void refresh() {
    biens = new ArrayList<Property>();
    for (Property b : repo.listBiens())
      if (showArchives || !b.isArchived()) biens.add(b);
    ((TextView) findViewById(R.id.btnArchives)).setText(showArchives
        ? "\uD83D\uDCE6 Masquer les archives" : "\uD83D\uDCE6 Voir les archives");
    adapter.notifyDataSetChanged();
  }

  /**
   * Trims the two fields into the ad title and ad text and saves the property; any exception is
   * discarded with no message, and the in-memory fields may already have been changed.
   */
  public final void saveTexts(Property b, EditText etProp, EditText etRef) {
    try {
      b.adTitle = etProp.getText().toString().trim();
      b.adText = etRef.getText().toString().trim();
      repo.updateBien(b);
    } catch (Exception ignore) {
    }
  }

  /**
   * A null argument creates a new Property; the form is prefilled only in edit mode, and the same
   * object is passed to BienSaveListener along with every field.
   */
  public final void showBienDialog(final Property edit) {
    final boolean isEdit = edit != null;
    final Property b = isEdit ? edit : new Property();
    LayoutInflater inf = LayoutInflater.from(this);
    View v = inf.inflate(R.layout.dialog_bien, null);
    final EditText etNom = (EditText) v.findViewById(R.id.etNom);
    final Spinner spType = (Spinner) v.findViewById(R.id.spType);
    final EditText etAdresse = (EditText) v.findViewById(R.id.etAdresse);
    final EditText etCp = (EditText) v.findViewById(R.id.etCp);
    final EditText etVille = (EditText) v.findViewById(R.id.etVille);
    final EditText etSurface = (EditText) v.findViewById(R.id.etSurface);
    final EditText etPieces = (EditText) v.findViewById(R.id.etPieces);
    final EditText etLoyer = (EditText) v.findViewById(R.id.etLoyer);
    final EditText etCharges = (EditText) v.findViewById(R.id.etCharges);
    final EditText etDepot = (EditText) v.findViewById(R.id.etDepot);
    final EditText etIdFiscal = (EditText) v.findViewById(R.id.etIdFiscal);
    final EditText etDesc = (EditText) v.findViewById(R.id.etDesc);
    final Spinner spRegime = (Spinner) v.findViewById(R.id.spRegime);
    final EditText etSciNom = (EditText) v.findViewById(R.id.etSciNom);
    final EditText etPrixAchat = (EditText) v.findViewById(R.id.etPrixAchat);
    final EditText etValeurVenale = (EditText) v.findViewById(R.id.etValeurVenale);
    final EditText etDateAchat = (EditText) v.findViewById(R.id.etDateAchat);
    etDateAchat.setOnClickListener(new MultiActionClickListener3(this, b, etDateAchat, 0));
    spRegime.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, REGIME_LABELS));
    spType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TYPES));
    if (isEdit) {
      etNom.setText(b.name);
      for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(b.kind)) spType.setSelection(i);
      etAdresse.setText(b.street);
      etCp.setText(b.postalCode);
      etVille.setText(b.city);
      // Zero surface, rooms, purchase price and market value show as empty fields, while rent,
      // charges and deposit are always formatted, zero included.
      etSurface.setText(b.surface > 0 ? FormatUtils.formatAmount(b.surface) : "");
      etPieces.setText(b.rooms > 0 ? String.valueOf(b.rooms) : "");
      etLoyer.setText(FormatUtils.formatAmount(b.baseRent));
      etCharges.setText(FormatUtils.formatAmount(b.baseCharges));
      etDepot.setText(FormatUtils.formatAmount(b.deposit));
      etIdFiscal.setText(b.taxId);
      etDesc.setText(b.description);
      for (int i = 0; i < REGIME_VALUES.length; i++)
        if (REGIME_VALUES[i].equals(b.getOwnerType())) spRegime.setSelection(i);
      etSciNom.setText(b.ownerName);
      etPrixAchat.setText(b.purchasePrice > 0 ? FormatUtils.formatAmount(b.purchasePrice) : "");
      etValeurVenale.setText(b.marketValue > 0 ? FormatUtils.formatAmount(b.marketValue) : "");
      if (b.purchaseDate != null && !b.purchaseDate.isEmpty()) {
        // The tag keeps the stored date value while the text shows its French format.
        etDateAchat.setTag(b.purchaseDate);
        etDateAchat.setText(FormatUtils.toFrenchDate(b.purchaseDate));
      }
    }
    new AlertDialog.Builder(this)
        .setTitle(isEdit ? "Modifier le bien" : "Nouveau bien").setView(v)
        .setPositiveButton("Enregistrer",
            new BienSaveListener(this, b, etNom, spType, etAdresse, etCp, etVille,
                etSurface, etPieces, etLoyer, etCharges, etDepot, etIdFiscal, etDesc,
                spRegime, etSciNom, etPrixAchat, etValeurVenale, etDateAchat, isEdit))
        .setNegativeButton("Annuler", null).show();
  }
}
