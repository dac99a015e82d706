/*
 * Shows a signature-drawing screen for a file path passed in the launching intent, and closes
 * straight away when no path is given. If that file already exists, its image is decoded and shown
 * behind the drawing panel, and the delete button appears only in that case. The four buttons are
 * wired to listener objects that receive this activity and an integer code. The panel and the
 * target file are kept in public fields that those handlers can reach.
 */
package com.elrara.bailliko;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.listeners.ActionClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.ScreenActionClickListener;
import app.listeners.ViewActionClickListener;

import app.util2.SignatureStorage;
import app.util2.ThemeHelper;

import app.ui.BaseActivity;

import java.io.File;

/**
 * Ecran de saisie de signature : un panneau de dessin + Sauver/Annuler.
 *
 * Extras entrants :
 *   - "titre"   (String) : libellé affiché
 *   - "fichier" (String) : chemin absolu du fichier de signature
 */
public class SignatureActivity extends BaseActivity {

    /**
     * Drawing panel from the layout. It stays null when the screen closes early for lack of a
     * path.
     */
    public SignatureView sigView;
    /**
     * Assigned only after the path extra is known to be non-null.
     */
    public File file;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_signature);

        String titre = getIntent().getStringExtra("titre");
        String fichier = getIntent().getStringExtra("fichier");
        setTitle("Signature");

        // With no target path there is nothing to load or save. The return also stops setup before
        // it would build a File from null, which throws a NullPointerException.
        if (fichier == null) { finish(); return; }

        file = new File(fichier);

        TextView tv = findViewById(R.id.tvTitre);
        tv.setText(titre != null ? titre : "Signez ci-dessous");

        sigView = findViewById(R.id.sigView);

        // === BON NIVEAU DE QUALITE (1000) POUR LE FOND ===
        if (file.exists()) {
            Bitmap bg = SignatureStorage.decodeScaledBitmap(file, 1000);
            // A null decode result leaves the panel on its plain white background.
            if (bg != null) sigView.setFond(bg);
        }

        findViewById(R.id.btnEffacer).setOnClickListener(new ScreenActionClickListener(13, this));
        View btnSup = findViewById(R.id.btnSupprimer);
        // Deleting makes sense only when a file exists, so otherwise the button is GONE and takes
        // no layout space.
        btnSup.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
        btnSup.setOnClickListener(new ActionClickListener(9, this));
        findViewById(R.id.btnAnnuler).setOnClickListener(new ViewActionClickListener(16, this));
        findViewById(R.id.btnSauver).setOnClickListener(new ActionClickListener2(14, this));
    }
}
