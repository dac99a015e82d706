/*
 * List adapter that shows one two-line row per RentRevision. The top line is the landlord's name
 * and the bottom line is the revision's share as a percentage. Each row resolves the name through
 * the activity's repository.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Bailleur;
import app.model.RentRevision;
import app.util2.FormatUtils;
import com.elrara.bailliko.BiensActivity;

import java.util.ArrayList;

/** Chaque ligne : "Nom du bailleur" / "7.50 %" */
public final class BiensAdapter extends BaseAdapter {
    public final BiensActivity activity;
    /**
     * Must hold only RentRevision objects, since getItemId and getView cast every entry.
     */
    public final ArrayList items;

    public BiensAdapter(BiensActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return ((RentRevision) items.get(position)).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the platform's two-line layout only when no recycled row is offered. A reused
        // row keeps its views, and its text is simply overwritten below.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        RentRevision revision = (RentRevision) items.get(position);
        // Runs one repository lookup per bound row, keyed by landlordId. A missing bailleur
        // shows "?". The rate goes through FormatUtils.formatAmount and is followed by " %".
        Bailleur bailleurCible = activity.repo.findBailleur(revision.landlordId);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bailleurCible == null ? "?" : bailleurCible.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(FormatUtils.formatAmount(revision.share).concat(" %"));
        return convertView;
    }
}
