/*
 * Shows the photos attached to one inventory item in a grid and adds new ones from the camera or
 * the gallery. The item comes from the intent extra item_id, and the screen closes when it is
 * missing or not positive. reloadPhotos reads the item's photos into the list the grid adapter
 * reads and updates the count. onActivityResult takes either the camera's file held in tempFile,
 * which survives recreation through the saved state, or copies gallery content into a new local
 * file. Both routes end in addPhoto, which inserts a database row and reloads the grid.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener4;
import app.listeners.ActionClickListener5;
import app.listeners.ListItemClickListener;
import app.model.Memo;
import app.util2.FormatUtils;
import app.util2.BitmapLoader;
import app.util2.ThemeHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Photos d'inventaire : caméra ou galerie ; miniatures échantillonnées.
 */
public class PhotosInventaireActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell the camera from the gallery; they must
     * differ.
     */
    private static final int REQ_CAPTURE = 101;
    private static final int REQ_IMPORT = 102;

    public BailDatabase db;
    public long itemId;
    public ArrayList<Memo> photos;
    public BaseAdapter adapter;
    public TextView summaryView;
    /**
     * The camera's target file, checked when the capture result arrives; onCreate restores it from
     * the saved path.
     */
    public File tempFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_photos_inventaire);
        db = new BailDatabase(this);
        itemId = getIntent().getLongExtra("item_id", -1);
        // The camera's target file survives the screen being recreated while the camera is open.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null)
            tempFile = new File(savedInstanceState.getString("camera_file"));
        String titre = getIntent().getStringExtra("titre");
        // Without a valid item id the screen closes before any view or adapter is set up, so
        // nothing later runs against them.
        if (itemId <= 0) {
            finish();
            return;
        }
        setTitle("Photos - " + (titre == null ? "" : titre));
        summaryView = (TextView) findViewById(R.id.tvResume);
        GridView grid = (GridView) findViewById(R.id.grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Zero until reloadPhotos first fills the list.
                return photos == null ? 0 : photos.size();
            }

            @Override
            public Object getItem(int i) {
                return photos.get(i);
            }

            @Override
            public long getItemId(int i) {
                return photos.get(i).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img;
                // A recycled ImageView is reused; a new one gets a fixed 300 by 300 cell with its
                // image cropped to fill it.
                if (convertView instanceof ImageView) {
                    img = (ImageView) convertView;
                } else {
                    img = new ImageView(PhotosInventaireActivity.this);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(300, 300);
                    img.setLayoutParams(lp);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setPadding(4, 4, 4, 4);
                }
                // The file is decoded again each time a cell is bound, sampled for a 300 pixel
                // target; a null bitmap shows the gallery icon instead.
                Bitmap bmp = BitmapLoader.decodeSampledBitmap(300, photos.get(position).path);
                if (bmp == null) img.setImageResource(android.R.drawable.ic_menu_gallery);
                else img.setImageBitmap(bmp);
                return img;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new ListItemClickListener(3, this));
        View bp = findViewById(R.id.btnPhoto);
        bp.setOnClickListener(new ActionClickListener5(11, this));
        View bg = findViewById(R.id.btnGalerie);
        bg.setOnClickListener(new ActionClickListener4(9, this));
        reloadPhotos();
    }

    public final void reloadPhotos() {
        // Replaces the list the adapter reads and then notifies the adapter; the summary counts
        // the new list.
        photos = db.listPhotosInventaire(itemId);
        adapter.notifyDataSetChanged();
        summaryView.setText(photos.size() + " photo(s) — intégrées au PDF d'inventaire");
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // A cancelled result returns silently; the "Photo annulée" toast appears only when the
        // camera reports success but the file is missing or empty.
        if (res != Activity.RESULT_OK) return;
        if (req == REQ_CAPTURE) {
            if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
                addPhoto(tempFile.getAbsolutePath());
            } else {
                Toast.makeText(this, "Photo annulée", Toast.LENGTH_SHORT).show();
            }
        } else if (req == REQ_IMPORT && data != null && data.getData() != null) {
            // The picked content is copied into a file from createInventoryPhotoFile, so the
            // stored path names a local file; a null stream, a failed copy and an exception all
            // end in the same "Copie impossible" toast.
            try {
                File out = BitmapLoader.createInventoryPhotoFile(this, itemId);
                InputStream in = getContentResolver().openInputStream(data.getData());
                boolean copied = in != null && BitmapLoader.copyStream(out, in);
                if (in != null) in.close();
                if (copied) {
                    addPhoto(out.getAbsolutePath());
                } else Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Copie impossible", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate rebuilds the File from it.
        if (tempFile != null) outState.putString("camera_file", tempFile.getAbsolutePath());
    }

    public final void addPhoto(String path) {
        // The Memo only gathers the values: the row goes into photos_inventaire under the columns
        // inventaire_id, chemin and date_ajout, with today's date in ISO form.
        Memo photo = new Memo();
        photo.itemId = itemId;
        photo.path = path;
        photo.addedDate = FormatUtils.todayIso();
        ContentValues values = new ContentValues();
        values.put("inventaire_id", Long.valueOf(photo.itemId));
        values.put("chemin", photo.path);
        values.put("date_ajout", photo.addedDate);
        db.getWritableDatabase().insert("photos_inventaire", null, values);
        // Reloading reads the new row back from the database, so the grid and the count include
        // it.
        reloadPhotos();
        Toast.makeText(this, "Photo ajoutée", Toast.LENGTH_SHORT).show();
    }

}
