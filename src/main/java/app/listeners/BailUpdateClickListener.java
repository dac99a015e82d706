/*
 * Dialog button handler that marks the detail screen's lease as archived, saves it through the
 * database and recreates the activity so the screen is rebuilt.
 */
package app.listeners;

import android.content.DialogInterface;

import com.elrara.bailliko.BailDetailActivity;

public final class BailUpdateClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final BailDetailActivity activity;

    public BailUpdateClickListener(BailDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    // Both kinds do the same thing: archive the lease, save,
    // then redraw the screen.
    switch (kind) {
        case 0: {
            // ── archiver le bail ──────────────────────
            BailDetailActivity self = activity;
            // The flag is set on the in-memory lease before updateBail so the saved row carries
            // it; which is ignored, so every button given this listener archives.
            self.lease.archive = 1;
            self.database.updateBail(self.lease);
            self.recreate();
            break;
        }
        default: {
            // ── archiver le bail ─────────────────
            BailDetailActivity self = activity;
            self.lease.archive = 1;
            self.database.updateBail(self.lease);
            self.recreate();
            break;
        }
    }
    }
}
