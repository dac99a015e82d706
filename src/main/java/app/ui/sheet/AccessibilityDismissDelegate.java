/*
 * Accessibility delegate that offers a dismiss action on a bottom-sheet dialog only while the
 * dialog's flag k is set. d marks the node dismissable and adds action 1048576 when k is true. g
 * cancels the dialog for that action, and passes any other action, or that action while k is
 * false, to the parent.
 */
package app.ui.sheet;

import android.os.Bundle;
import android.view.View;

public final class AccessibilityDismissDelegate extends k0.a_2 {
    public final com.google.android.material.bottomsheet.b_2 dialog;

    public AccessibilityDismissDelegate(com.google.android.material.bottomsheet.b_2 dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void d(View host, l0.f info) {
        // The default node setup runs first, so the changes below are applied on top of it.
        a.onInitializeAccessibilityNodeInfo(host, info.a);
        if (dialog.k) {
            info.a(1048576);
            info.a.setDismissable(true);
        } else {
            info.a.setDismissable(false);
        }
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        if (action == 1048576) {
            com.google.android.material.bottomsheet.b_2 d = dialog;
            if (d.k) {
                d.cancel();
                return true;
            }
        }
        return super.g(host, action, args);
    }
}
