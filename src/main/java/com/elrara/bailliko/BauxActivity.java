/*
 * Shows the property leases in a list that switches between non-archived and archived leases.
 * refreshList rebuilds visibleLeases from database.listBaux, keeping one side of the isArchived
 * split and, in archive mode only, the leases whose tenant name and property summary contain the
 * search text after case and accent folding. It then notifies the adapter, which reads
 * visibleLeases and looks up the tenant and property for each row. onCreate must create the
 * adapter and the search field before the first refreshList, which runs on every keystroke and on
 * each onResume.
 */
package com.elrara.bailliko;

import app.db.BailDatabase;
import app.listeners.ActionClickListener2;
import app.listeners.LeaseNameComparator;
import app.listeners.ListItemClickHandler;
import app.listeners.ViewActionClickListener;
import app.model.Lease;
import app.model.Property;
import app.model.Tenant;
import app.util2.FormatUtils;
import app.util2.ThemeHelper;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.BaseActivity;

import app.text.TextHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** Liste des baux, avec recherche dans les archives et bascule baux actifs / archives. */
public class BauxActivity extends BaseActivity {
    public BailDatabase database;
    public BaseAdapter adapter;
    /**
     * Replaced by a new list on each refreshList call and null until the first one, which getCount
     * treats as an empty list.
     */
    public ArrayList visibleLeases;
    /**
     * Chooses which side refreshList shows; it starts false, so the first list holds the
     * non-archived leases.
     */
    public boolean showArchives=false;
    public EditText searchField;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_baux);
        setTitle("Baux de location");
        database = new BailDatabase(this);
        final ListView listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter(){
            @Override public int getCount(){ return visibleLeases==null ? 0 : visibleLeases.size(); }
            @Override public Object getItem(int p){ return visibleLeases.get(p); }
            // The lease id is also the key that quittances use as bail_id.
            @Override public long getItemId(int p){ return ((Lease) visibleLeases.get(p)).id; }
            @Override public View getView(int pos, View convertView, ViewGroup parent){
                // Reuses the row view the ListView hands back and inflates item_bail only when
                // none is given.
                View v=convertView; if(v==null) v=LayoutInflater.from(BauxActivity.this).inflate(R.layout.item_bail,parent,false);
                Lease row=(Lease) visibleLeases.get(pos);
                // The property and the tenant can each come back null, and then show as "?".
                Property property=database.findBien(row.propertyId);
                Tenant tenant=database.findLocataire(row.tenantId);
                TextView title = v.findViewById(R.id.tvTitre);
                title.setText((tenant==null ? "?" :tenant.getDisplayName())+"  •  "+(property!=null ?property.getSummary() : "?"));
                TextView tvSousTitre = v.findViewById(R.id.tvSousTitre);
                // The " au " part appears only when the end date is non-empty.
                tvSousTitre.setText(row.legalRegime +"\nDu "+ FormatUtils.toFrenchDate(row.startDate)+(row.endDate.isEmpty() ? "" : TextHelper.appendDate(row.endDate, new StringBuilder(" au ")))+"  •  "+ FormatUtils.formatEuro(row.getTotalMonthlyRent())+" /mois");
                TextView status = v.findViewById(R.id.tvStatut);
                // Archived takes priority over active, so an archived lease that is also active
                // still reads ARCHIVÉ. Any other lease shows its raw status in upper case, and
                // each of the three cases gets its own color.
                status.setText(row.isArchived() ? "ARCHIVÉ" : (row.isActive() ? "ACTIF" : row.status.toUpperCase()));
                status.setTextColor(row.isArchived() ? 0xFF757575 : (row.isActive() ? 0xFF2E7D32 : 0xFFC62828));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickHandler(1,this));
        // Recherche
        searchField=findViewById(R.id.etRecherche);
        searchField.addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged(CharSequence s,int a,int b,int c){}
            // Every keystroke rebuilds the whole list with a fresh database read.
            @Override public void onTextChanged(CharSequence s,int a,int b,int c){ refreshList(); }
            @Override public void afterTextChanged(Editable e){}
        });
        // Bouton Archives
        findViewById(R.id.btnArchives).setOnClickListener(new ViewActionClickListener(3,this));
        findViewById(R.id.fab).setOnClickListener(new ActionClickListener2(3,this));
    }
    /**
     * Because onResume follows onCreate, this also fills the list the first time and refills it
     * when the user returns from another screen.
     */
    @Override public void onResume(){ super.onResume(); refreshList(); }

    public final void refreshList(){
        visibleLeases=new ArrayList();
        // Folds the query by lower-casing, NFD decomposition and removal of combining marks, so
        // Château and chateau match each other; a null field gives an empty query.
        String query=searchField==null ? "" : Normalizer.normalize(TextHelper.textOf(searchField).toLowerCase(Locale.FRANCE),Normalizer.Form.NFD).replaceAll("\\p{Mn}","");
        for(Lease lease: database.listBaux()){
            // isArchived() separates archived leases from the rest. Archive mode keeps only
            // those leases, and normal mode keeps only the others.
            if(showArchives!=lease.isArchived()) continue;
            // The search text filters only in archive mode. In normal mode every non-archived
            // lease is listed whatever is typed, and an empty query keeps all archived ones.
            if(showArchives && !query.isEmpty()){
                Tenant tenant=database.findLocataire(lease.tenantId);
                Property property=database.findBien(lease.propertyId);
                // Applies the same folding to the tenant name and property summary joined by a
                // space, uses an empty string for either one that is missing, and matches by
                // substring.
                String hay=Normalizer.normalize(((tenant==null ? "" : tenant.getDisplayName())+" "+(property==null ? "" : property.getSummary())).toLowerCase(Locale.FRANCE),Normalizer.Form.NFD).replaceAll("\\p{Mn}","");
                if(!hay.contains(query)) continue;
            }
            visibleLeases.add(lease);
        }
        // Only the archive list is sorted by LeaseNameComparator; the normal list keeps the order
        // of listBaux.
        if(showArchives) Collections.sort(visibleLeases,new LeaseNameComparator());
        ((TextView) findViewById(R.id.btnArchives)).setText(showArchives ? "📦 Retour aux baux actifs" : "📦 Voir les archives");
        // Must follow the list swap, since the adapter reads visibleLeases directly.
        adapter.notifyDataSetChanged();
    }
}
