// Stand-in for Datatransport's wall-time clock, which app/moduleinstall names but the first commit lacks.
package app.moduleinstall;

import time.TimeSource;

final class AutoBackupFilter implements TimeSource {
    public long now() {
        return System.currentTimeMillis();
    }
}
