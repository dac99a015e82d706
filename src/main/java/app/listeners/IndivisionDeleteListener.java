/*
 * When the confirmation dialog is accepted, deletes one row from the indivision table by the given
 * record's id. It then reloads that property's indivision rows into the shown list, notifies the
 * adapter and runs a refresh task.
 */
package app.listeners;

import android.content.DialogInterface;

import com.elrara.bailliko.BiensActivity;

import java.util.ArrayList;

import app.model.Property;
import app.model.RentRevision;
import app.util2.ImportTask;

/** Confirme la suppression d'une quote-part d'indivision puis rafraîchit la liste. */
public final class IndivisionDeleteListener implements DialogInterface.OnClickListener {

    public final BiensActivity activity;
    public final RentRevision revision;
    public final ArrayList list;
    public final Property item;
    public final BiensAdapter adapter;
    public final ImportTask refreshCallback;

    /** Mémorise la quote-part à supprimer et la liste d'indivision à recharger. */
    public IndivisionDeleteListener(BiensActivity activity, RentRevision revision, ArrayList list,
                                    Property item, BiensAdapter adapter, ImportTask refreshCallback) {
        this.activity = activity;
        this.revision = revision;
        this.list = list;
        this.item = item;
        this.adapter = adapter;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        activity.repo.getWritableDatabase()
                .delete("indivision", "id=?", new String[]{String.valueOf(revision.id)});
        // The list object is cleared and refilled rather than replaced, so every holder of this
        // reference sees the new rows.
        list.clear();
        list.addAll(activity.repo.listIndivisionByBien(item.propertyId));
        adapter.notifyDataSetChanged();
        // run() is called directly, so the task runs on this thread after the list is updated.
        refreshCallback.run();
    }
}
