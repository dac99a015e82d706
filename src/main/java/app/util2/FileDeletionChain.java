/*
 * Carries one step of a file-by-file walk: deleteAndContinue removes the file at index, then hands
 * index + 1 with the same dialog, activity and lists to StatementParser.processPages.
 */
package app.util2;

import com.elrara.bailliko.BanqueActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileDeletionChain {

    public final ArrayList nextFiles;
    public final ArrayList files;
    public final int index;
    public final BanqueActivity activity;
    public final BanqueActivity.ImportProgress dialog;

    public FileDeletionChain(int i, BanqueActivity.ImportProgress dialog,
                                 BanqueActivity a, ArrayList nextFiles,
                                 ArrayList files) {
        this.nextFiles = nextFiles;
        this.files  = files;
        this.index  = i;
        this.activity  = a;
        this.dialog = dialog;
    }

    /**
     * The delete result is not checked, so processing moves on to index + 1 either way.
     */
    public void deleteAndContinue() {
        ((File) files.get(index)).delete();
        StatementParser.processPages(index + 1, dialog, activity, files, nextFiles);
    }
}
