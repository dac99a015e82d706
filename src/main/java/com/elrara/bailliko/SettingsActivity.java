/*
 * Provides the settings screen, which loads saved landlord details, switches and the home-screen
 * style from the "bailliko_prefs" shared preferences and hands most buttons and switches to
 * listener objects built with this activity. Backups go two ways: exportBackup writes a plain or
 * encrypted JSON file and shares it, while onActivityResult either copies the file held in
 * backupFile to a chosen cloud location or reads a picked file. An imported file goes either
 * straight to restoreBackup or first through promptEncryptedBackup when its "chiffre" flag is set.
 * restoreBackup replaces database tables inside one transaction, then restores preferences and the
 * signature image, and recreates the screen. hueToColor turns an accent hue into a colour snapped
 * to 128 steps.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener2;
import app.listeners.BackupToggleListener;
import app.listeners.CautionDialogShowListener;
import app.listeners.MultiActionClickListener;
import app.listeners.ReminderToggleListener;
import app.listeners.ScreenActionClickListener;
import app.listeners.SettingsActionListener;
import app.listeners.SettingsClickListener;
import app.listeners.SettingsClickListener2;
import app.listeners.SettingsClickListener3;
import app.listeners.ThemeToggleListener;
import app.listeners.ToggleSwitchListener;
import app.listeners.ViewActionClickListener;
import app.widgets.RapproSwitchListener;
import app.util2.BackupWriter;
import app.util2.AppSettings;
import app.util2.SignatureStorage;
import app.util2.ThemeHelper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.BaseActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
    public static final int NONE;
    /**
     * onActivityResult reads this for the cloud branch, which is skipped while it is null, so it
     * must hold the file to copy before the cloud picker returns.
     */
    public File backupFile;
    public BailDatabase database;
    public EditText landlordNameField;
    public EditText landlordAddressField;
    public EditText landlordEmailField;
    public EditText landlordPhoneField;
    public EditText landlordSiretField;
    public ImageView signatureView;

    // Code de retour choix d'une sauvegarde à restaurer
    private static final int PICK_IMPORT = 2001;
    // Code de retour choix d'un emplacement dans le cloud
    private static final int PICK_CLOUD = 2002;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);
        setTitle("Paramètres");

        database = new BailDatabase(this);
        landlordNameField = (EditText) findViewById(R.id.etBailleurNom);
        landlordAddressField = (EditText) findViewById(R.id.etBailleurAdresse);
        landlordEmailField = (EditText) findViewById(R.id.etBailleurEmail);
        landlordPhoneField = (EditText) findViewById(R.id.etBailleurTel);
        landlordSiretField = (EditText) findViewById(R.id.etBailleurSiret);

        // Charge les infos bailleur enregistrées
        landlordNameField.setText(AppSettings.getBusinessName(this));
        landlordAddressField.setText(AppSettings.getBusinessAddress(this));
        landlordEmailField.setText(AppSettings.getBusinessEmail(this));
        landlordPhoneField.setText(AppSettings.getBusinessPhone(this));
        // The SIRET is read straight from the preferences under "b_siret" with an empty default,
        // while the other landlord fields go through AppSettings.
        landlordSiretField.setText(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getString("b_siret", ""));

        // Signature manuscrite
        signatureView = (ImageView) findViewById(R.id.ivSignature);
        findViewById(R.id.btnSigner).setOnClickListener(new ScreenActionClickListener(12, this));
        findViewById(R.id.btnEffacerSignature).setOnClickListener(new SettingsClickListener2(this, 0));
        // Must run after signatureView is assigned, since refreshSignature writes to it
        // unconditionally.
        refreshSignature();

        // Notifications
        Switch notificationSwitch = (Switch) findViewById(R.id.swNotifications);
        // The defaults here are the values shown when a key was never saved: notifications on,
        // light theme, auto backup off, auto reconciliation on and auto revision on.
        notificationSwitch.setChecked(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("notif", true));
        notificationSwitch.setOnCheckedChangeListener(new ReminderToggleListener(this));

        // Bascule clair/sombre
        Switch themeSwitch = (Switch) findViewById(R.id.swTheme);
        themeSwitch.setChecked(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("theme_sombre", false));
        themeSwitch.setOnCheckedChangeListener(new ThemeToggleListener(this));

        // Style de l'écran d'accueil (classique vignettes / menu latéral / premium)
        final Spinner homeSpinner = (Spinner) findViewById(R.id.spAccueil);
        final String[] homeLabels = new String[]{"Vignettes classiques", "Menu latéral", "Premium"};
        final String[] homeModes = new String[]{"classique", "tiroir", "premium"};
        homeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, homeLabels));
        // Falls back to index 1 ("tiroir", the side menu) when the saved mode matches none of the
        // three known modes.
        int selectedMode = 1;
        String currentMode = AppSettings.getHomeMode(this);
        for (int homeIndex = 0; homeIndex < homeModes.length; homeIndex++) {
            if (homeModes[homeIndex].equals(currentMode)) { selectedMode = homeIndex; break; }
        }
        // Passing false sets the position without animation; the listener below is attached only
        // after this.
        homeSpinner.setSelection(selectedMode, false);
        // [0] mémorise l'indice courant : on ne réagit qu'à un vrai changement de choix.
        final int[] selectedHolder = new int[]{selectedMode};
        homeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The holder starts at the preset index, so a selection callback that reports the
                // already-shown position, such as one delivered for the initial setSelection,
                // writes nothing and shows no toast.
                if (position == selectedHolder[0]) return;   // pas de vrai changement → rien à faire
                selectedHolder[0] = position;
                String mode = homeModes[position];
                // Guards against any mode outside the three known ones by mapping it to the side
                // menu.
                if (!"classique".equals(mode) && !"tiroir".equals(mode) && !"premium".equals(mode)) {
                    mode = "tiroir";        // valeur inconnue → menu latéral
                }
                // Enregistre le style ; il s'applique au retour à l'accueil.
                AppSettings.getPrefs(SettingsActivity.this).edit()
                        .putString("mode_accueil", mode)
                        .putBoolean("accueil_classique", "classique".equals(mode))
                        .commit();
                Toast.makeText(SettingsActivity.this,
                        "Accueil « " + homeLabels[position] + " » enregistré. Revenez à l'accueil pour l'appliquer.",
                        Toast.LENGTH_SHORT).show();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Couleur d'accent
        findViewById(R.id.btnAccent).setOnClickListener(new SettingsClickListener3(this, 0));

        // Sauvegarde automatique
        Switch backupSwitch = (Switch) findViewById(R.id.swBackup);
        backupSwitch.setChecked(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("backup_auto", false));
        backupSwitch.setOnCheckedChangeListener(new BackupToggleListener(this));

        // Rapprochement automatique
        Switch rapproSwitch = (Switch) findViewById(R.id.swRappro);
        rapproSwitch.setChecked(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("rappro_auto", true));
        rapproSwitch.setOnCheckedChangeListener(new RapproSwitchListener(2, this));

        // Révision automatique du loyer
        Switch revisionSwitch = (Switch) findViewById(R.id.swRevision);
        revisionSwitch.setChecked(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("rev_auto", true));
        revisionSwitch.setOnCheckedChangeListener(new ToggleSwitchListener(1, this));

        // Enregistrement
        findViewById(R.id.btnSave).setOnClickListener(new SettingsClickListener2(this, 1));

        // Export de la sauvegarde
        findViewById(R.id.btnExport).setOnClickListener(new SettingsActionListener(this, 0));

        // Import (restauration d'une sauvegarde)
        findViewById(R.id.btnImport).setOnClickListener(new SettingsClickListener3(this, 1));

        // Sauvegarde dans le cloud
        findViewById(R.id.btnCloud).setOnClickListener(new ViewActionClickListener(15, this));

        // Abonnement
        findViewById(R.id.btnAbo).setOnClickListener(new ActionClickListener2(13, this));

        // Code PIN
        findViewById(R.id.btnPin).setOnClickListener(new SettingsClickListener(this, 1));

        // Données d'exemple
        findViewById(R.id.btnExemple).setOnClickListener(new SettingsClickListener2(this, 2));

        // RGPD
        findViewById(R.id.btnRgpd).setOnClickListener(new SettingsActionListener(this, 1));

        // Réinitialisation
        findViewById(R.id.btnReset).setOnClickListener(new SettingsClickListener(this, 0));

        // Texte "à propos"
        TextView aboutText = (TextView) findViewById(R.id.tvAbout);
        StringBuilder about = new StringBuilder();
        about.append("Bailliko ");
        // Stays "?" if the package lookup throws, since the catch block is empty.
        String version = "?";
        try {
			// From API 33 the PackageInfoFlags overload is used; older versions take the plain int
			// flags form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				version = getPackageManager().getPackageInfo(getPackageName(), android.content.pm.PackageManager.PackageInfoFlags.of(0)).versionName;
			} else {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
		} catch (Exception ex) {
		}
        about.append(version).append(" - Gestion locative\n\n");
        about.append("• Les emails s'envoient via votre application de messagerie (Gmail, Outlook...) avec le PDF en pièce jointe.\n");
        about.append("• Les PDF sont stockés dans Documents/Bailliko.\n");
        about.append("• Indices IRL : source INSEE, fournis à titre indicatif (vérifiez les dernières publications).\n");
        about.append("• Pensez à exporter régulièrement une sauvegarde (bouton ci-dessus).");
        aboutText.setText(about.toString());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads the signature on return to this screen, for example after the signing screen
        // opened by btnSigner. The null check covers a resume before onCreate has assigned the
        // view.
        if (signatureView != null) refreshSignature();
    }

    /** Affiche la signature enregistrée (ou un cadre vide). */
    public final void refreshSignature() {
        File file = SignatureStorage.getLandlordSignatureFile(this);
        if (file.exists()) {
            // A missing file clears the image, leaving the empty frame.
            signatureView.setImageURI(Uri.fromFile(file));
        } else {
            signatureView.setImageDrawable(null);
        }
    }

    /** Boîte de dialogue du code PIN : définition, changement ou désactivation. */
    public final void showPinDialog() {
        String existing = getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getString("pin_hash", "");
        // A PIN counts as set when any non-empty hash is stored, and that choice drives the hint,
        // title, button labels and the extra "Changer" button.
        boolean pinDefini = !existing.isEmpty();
        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setPadding(48, 24, 48, 0);
        final EditText pinInput = new EditText(this);
        pinInput.setInputType(18);
        pinInput.setHint(pinDefini ? "Code PIN actuel" : "Nouveau code (4 chiffres min)");
        containerLayout.addView(pinInput);
        // Both buttons get null listeners; the dialog, the input field, this activity and the
        // pinDefini flag are handed to the show listener attached below.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(pinDefini ? "🔐 Code PIN" : "🔐 Définir un code PIN")
                .setView(containerLayout)
                .setPositiveButton(pinDefini ? "Désactiver" : "Activer", null)
                .setNegativeButton("Annuler", null)
                .create();
        // The neutral "Changer" button exists only when a PIN is already set.
        if (pinDefini) alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Changer", (DialogInterface.OnClickListener) null);
        alertDialog.setOnShowListener(new CautionDialogShowListener(alertDialog, pinInput, this, pinDefini));
        alertDialog.show();
    }

    /**
     * Restaure une sauvegarde JSON dans la base (vide les tables présentes dans la sauvegarde),
     * puis les réglages et la signature.
     */
    public final void restoreBackup(org.json.JSONObject root) {
        boolean dbOk;
        try {
            // All deletes and inserts share one transaction. Any exception thrown before
            // setTransactionSuccessful makes endTransaction roll everything back, so the tables
            // are either all replaced or all left as they were.
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                database.prepareRestore();
                String[] tables = {"biens", "locataires", "baux", "etats_lieux", "quittances", "relances", "transactions",
                        "documents", "irl_custom", "depenses", "photos_edl", "depots_garantie", "regularisations",
                        "emprunts", "bailleurs", "indivision", "inventaire", "photos_inventaire", "documents_locataire",
                        "documents_bien", "prospects", "documents_prospect", "garants", "edl_details", "pieces_perso",
                        "contrat", "conges", "diagnostics", "rappels", "checklist", "compteurs"};
                for (int tableIndex = 0; tableIndex < tables.length; tableIndex++) {
                    String table = tables[tableIndex];
                    // Tables absent from the backup keep their current rows; only tables present
                    // are emptied and refilled, even when their array is empty.
                    if (!root.has(table)) continue;
                    db.delete(table, null, null);
                    JSONArray rows = root.getJSONArray(table);
                    for (int rowIndex = 0; rowIndex < rows.length(); rowIndex++) {
                        JSONObject row = rows.getJSONObject(rowIndex);
                        ContentValues values = new ContentValues();
                        JSONArray columns = row.names();
                        // A row with no keys has names() null and is skipped, so nothing is
                        // inserted for it.
                        if (columns == null) continue;
                        for (int columnIndex = 0; columnIndex < columns.length(); columnIndex++) {
                            String column = columns.getString(columnIndex);
                            Object value = row.get(column);
                            // The generic pass stores JSON null as SQL NULL, every number as a
                            // Double (so 12 becomes 12.0) and anything else, including nested
                            // objects and booleans, as its string form.
                            if (value == JSONObject.NULL) {
                                values.putNull(column);
                            } else if (value instanceof Number) {
                                values.put(column, Double.valueOf(((Number) value).doubleValue()));
                            } else {
                                values.put(column, String.valueOf(value));
                            }
                        }
                        // Re-puts "id" as a Long over the Double stored by the generic pass.
                        // optLong returns -1 when the key is missing or cannot be read as a
                        // number, and in that case the value from the generic pass is kept.
                        long id = row.optLong("id", -1L);
                        if (id >= 0L) {
                            values.put("id", Long.valueOf(id));
                        }
                        // Colonnes d'identifiants puis colonnes entières
                        BailDatabase.putLongIfPresent(values, "bien_id", row);
                        BailDatabase.putLongIfPresent(values, "locataire_id", row);
                        BailDatabase.putLongIfPresent(values, "bail_id", row);
                        BailDatabase.putLongIfPresent(values, "quittance_id", row);
                        BailDatabase.putLongIfPresent(values, "ref_id", row);
                        BailDatabase.putLongIfPresent(values, "edl_id", row);
                        BailDatabase.putLongIfPresent(values, "bailleur_id", row);
                        BailDatabase.putLongIfPresent(values, "inventaire_id", row);
                        BailDatabase.putIntIfPresent(values, "annee", row);
                        BailDatabase.putIntIfPresent(values, "mois", row);
                        BailDatabase.putIntIfPresent(values, "niveau", row);
                        BailDatabase.putIntIfPresent(values, "trimestre", row);
                        BailDatabase.putIntIfPresent(values, "trim_ref", row);
                        BailDatabase.putIntIfPresent(values, "annee_ref", row);
                        BailDatabase.putIntIfPresent(values, "jour_paiement", row);
                        BailDatabase.putIntIfPresent(values, "nb_pieces", row);
                        db.insert(table, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            dbOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            dbOk = false;
        }
        // Preferences and signature are restored only after the database part succeeded.
        if (dbOk) {
            // Restaure aussi les préférences de réglages et la signature
            org.json.JSONObject prefsJson = root.optJSONObject("prefs");
            // Each key is written only if present in the backup, so keys missing from an older
            // backup keep their current local values. The opt defaults apply only when a present
            // value cannot be converted.
            if (prefsJson != null) {
                try {
                    android.content.SharedPreferences.Editor editor =
                            getSharedPreferences("bailliko_prefs", MODE_PRIVATE).edit();
                    if (prefsJson.has("b_nom")) editor.putString("b_nom", prefsJson.optString("b_nom", ""));
                    if (prefsJson.has("b_adr")) editor.putString("b_adr", prefsJson.optString("b_adr", ""));
                    if (prefsJson.has("b_mail")) editor.putString("b_mail", prefsJson.optString("b_mail", ""));
                    if (prefsJson.has("b_tel")) editor.putString("b_tel", prefsJson.optString("b_tel", ""));
                    if (prefsJson.has("b_siret")) editor.putString("b_siret", prefsJson.optString("b_siret", ""));
                    if (prefsJson.has("notif")) editor.putBoolean("notif", prefsJson.optBoolean("notif", true));
                    if (prefsJson.has("theme_sombre")) editor.putBoolean("theme_sombre", prefsJson.optBoolean("theme_sombre", false));
                    if (prefsJson.has("backup_auto")) editor.putBoolean("backup_auto", prefsJson.optBoolean("backup_auto", false));
                    if (prefsJson.has("rev_auto")) editor.putBoolean("rev_auto", prefsJson.optBoolean("rev_auto", true));
                    if (prefsJson.has("accent")) editor.putInt("accent", prefsJson.optInt("accent", 0));
                    if (prefsJson.has("rappro_auto")) editor.putBoolean("rappro_auto", prefsJson.optBoolean("rappro_auto", true));
                    if (prefsJson.has("cloture_annee")) editor.putInt("cloture_annee", prefsJson.optInt("cloture_annee", 0));
                    // The stored set is replaced as a whole; a present but non-array value yields
                    // an empty set.
                    if (prefsJson.has("cloture_unlock")) {
                        java.util.Set<String> unlockSet = new java.util.HashSet<String>();
                        org.json.JSONArray unlockArray = prefsJson.optJSONArray("cloture_unlock");
                        if (unlockArray != null) {
                            for (int unlockIndex = 0; unlockIndex < unlockArray.length(); unlockIndex++) unlockSet.add(unlockArray.optString(unlockIndex));
                        }
                        editor.putStringSet("cloture_unlock", unlockSet);
                    }
                    // An exception anywhere above skips this commit, so none of the preference
                    // edits are saved, and the empty catch hides the failure.
                    editor.commit();
                } catch (Exception e) { }
            }
            // Signature manuscrite
            if (root.has("signature_bailleur")) {
                String sigB64 = root.optString("signature_bailleur", "");
                // The decoded bytes overwrite the landlord signature file. A decode or write
                // failure is ignored, so the database restore still counts as a success.
                if (sigB64 != null && !sigB64.isEmpty()) {
                    try {
                        byte[] sigBytes = android.util.Base64.decode(sigB64, android.util.Base64.DEFAULT);
                        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(SignatureStorage.getLandlordSignatureFile(this))) {
                            fos.write(sigBytes);
                        }
                    } catch (Exception e) { }
                }
            }
            // Rafraîchit l'affichage des infos bailleur et de la signature
            landlordNameField.setText(AppSettings.getBusinessName(this));
            landlordAddressField.setText(AppSettings.getBusinessAddress(this));
            landlordEmailField.setText(AppSettings.getBusinessEmail(this));
            landlordPhoneField.setText(AppSettings.getBusinessPhone(this));
            landlordSiretField.setText(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getString("b_siret", ""));
            refreshSignature();
            // Recreating the activity rebuilds the screen so that restored settings such as the
            // theme take effect. The toast below is still shown, after this call.
            recreate();
        }
        Toast.makeText(this, dbOk ? "Sauvegarde restaurée" : "Fichier invalide", Toast.LENGTH_LONG).show();
    }

    /** Exporte une sauvegarde JSON (optionnellement chiffrée) et ouvre le partage. */
    public final void exportBackup(String password, boolean encrypt) {
        try {
            // encrypt chooses which writer builds the file; the password is passed only to the
            // encrypted writer.
            File file = encrypt
                    ? BackupWriter.writeEncryptedBackup(this, database, password)
                    : BackupWriter.writeBackupJson(this, database);
            Toast.makeText(this, "Sauvegarde : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // Partage du fichier
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/json");
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws and the catch shows the error toast.
            android.net.Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the shared content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Partager la sauvegarde"));
        } catch (Exception e) {
            Toast.makeText(this, "Erreur export : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Traite le retour du sélecteur : export vers le cloud ou import d'une sauvegarde. */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // --- Export vers le cloud ---------------------
        if (requestCode == PICK_CLOUD && resultCode == RESULT_OK && data != null
                && data.getData() != null && backupFile != null) {
            // The cloud branch needs a successful result, a destination URI and a prepared
            // backupFile. It always returns, so a cloud result never falls through to the import
            // path.
            try {
                try (java.io.InputStream in = new java.io.FileInputStream(backupFile);
                     java.io.OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks until read returns -1 at end of stream;
                    // try-with-resources closes both streams even on error.
                    while ((read = in.read(buffer)) > 0) { out.write(buffer, 0, read); }
                }
                Toast.makeText(this, "Sauvegarde enregistrée dans le cloud", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, "Erreur cloud : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Only a successful import pick with data continues; cancelled picks and unknown request
        // codes return silently.
        if (requestCode != PICK_IMPORT || resultCode != RESULT_OK || data == null) return;
        try {
            android.net.Uri fileUri = data.getData();
            StringBuilder content = new StringBuilder();
            String line;
            try (java.io.InputStream inputStream = getContentResolver().openInputStream(fileUri);
                 java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(inputStream, "UTF-8"))) {
                // Reads the whole file as UTF-8 and puts back a newline after each line, so
                // multi-line JSON parses as it was written.
                while ((line = reader.readLine()) != null) { content.append(line).append("\n"); }
            }
            org.json.JSONObject jsonRoot = new org.json.JSONObject(content.toString());
            // A backup flagged "chiffre" true is routed to the password prompt instead of being
            // restored directly; a missing flag counts as not encrypted.
            if (jsonRoot.optBoolean("chiffre", false)) {
                promptEncryptedBackup(jsonRoot);
            } else {
                restoreBackup(jsonRoot);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Erreur import : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Demande le mot de passe d'une sauvegarde chiffrée avant de restaurer. */
    public final void promptEncryptedBackup(final org.json.JSONObject root) {
        final EditText input = new EditText(this);
        input.setHint("Mot de passe de la sauvegarde");
        input.setInputType(129);
        input.setPadding(48, 24, 48, 24);
        // The positive button hands this activity, the parsed JSON and the password field to a
        // MultiActionClickListener built with code 4.
        new AlertDialog.Builder(this)
                .setTitle("🔒 Sauvegarde chiffrée")
                .setView(input)
                .setPositiveButton("Restaurer", new MultiActionClickListener(this, root, input, 4))
                .setNegativeButton("Annuler", null)
                .show();
    }

    /** Couleur associée à une teinte en degrés, arrondie à l'une des 128 teintes. */
    public static int hueToColor(int hue) {
        // The hue is rounded to the nearest of 128 steps, wrapped modulo 128, and converted back
        // to degrees. For 100°: 100 × 128 / 360 ≈ 35.56 rounds to 36, and 36 × 360 / 128 = 101.25
        // rounds to 101. For 360°: 128 % 128 = 0, giving hue 0. Saturation 0.72 and value 0.6 are
        // fixed.
        return Color.HSVToColor(new float[]{Math.round(Math.round(hue * 128.0f / 360.0f) % 128 * 360.0f / 128.0f),
                0.72f, 0.6f});
    }
}
