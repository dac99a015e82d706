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
    // Both kinds do the same thing: set one guarantor, save, then redraw the screen.
    switch (kind) {
        case 0: {
            // ── passer à 1 garant ──────────────────────
            BailDetailActivity self = activity;
            self.B.guarantorCount = 1;
            // The lease is saved before recreate() rebuilds the screen.
            self.A.updateBail(self.B);
            self.recreate();
            break;
        }
        default: {
            // ── passer à 1 garant ─────────────────
            BailDetailActivity self = activity;
            self.B.guarantorCount = 1;
            self.A.updateBail(self.B);
            self.recreate();
            break;
        }
    }
    }
}
