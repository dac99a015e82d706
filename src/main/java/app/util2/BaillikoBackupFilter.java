/*
 * Accepts only file names that begin with "Bailliko_auto_" and end with ".json", whatever the
 * directory.
 */
package app.util2;

import java.io.File;
import java.io.FilenameFilter;

public final class BaillikoBackupFilter implements FilenameFilter {
    @Override public boolean accept(File dir, String name) {
        return name.startsWith("Bailliko_auto_") && name.endsWith(".json");
    }
}
