/*
 * Lists the provider names read from the database in a single-line list, with a separate view
 * shown while it is empty; item clicks and the add button go to listeners that are given this
 * screen.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ItemMenuListener;
import app.util2.ThemeHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.listeners.ScreenButtonListener;

import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Répertoire de prestataires.
 */
public class PrestatairesActivity extends BaseActivity {

    public BailDatabase db;
    public ArrayAdapter<String> adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_prestataires);
        setTitle("Prestataires");
        db = new BailDatabase(this);
        // Starts empty; reload fills it from the database.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.empty));
        list.setOnItemClickListener(new ItemMenuListener(0, this));
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new ScreenButtonListener(10, this));
        reload();
    }

    /**
     * Clears before adding, so each call replaces the rows instead of appending; it is called
     * once, from onCreate.
     */
    private void reload() {
        ArrayList<String> values = db.listPrestataires();
        adapter.clear();
        adapter.addAll(values);
    }

}
