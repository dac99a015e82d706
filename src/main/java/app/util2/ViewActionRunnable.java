/*
 * Performs one of four actions on target, chosen by kind, when posted to a handler or view. Kind 0
 * reports an unavailable signature service to a DownloadCallback, the same message as UiRunnable
 * code 0. Kind 1 calls back with null, kind 2 works on side sheet state, and any other kind
 * scrolls a view to its origin.
 */
package app.util2;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((app.remote.DownloadCallback) obj).onError("Service de signature indisponible");
                return;
            case 1:
                x6.a1_2 cb = (x6.a1_2) obj;
                // A null target is allowed here and simply does nothing.
                if (cb != null) {
                    cb.b(null);
                }
                return;
            case 2:
                SideSheetBehavior.d_2 dr = (SideSheetBehavior.d_2) obj;
                dr.b = false;
                SideSheetBehavior<?> sb = dr.this$0;
                t0.c_2 vdh = sb.j;
                if (vdh != null && vdh.g()) {
                    dr.a(dr.a);
                    return;
                }
                if (sb.i == 2) {
                    sb.x(dr.a);
                    return;
                }
                return;
            // Every kind other than 0 to 2 treats target as a View.
            default:
                ((android.view.View) obj).scrollTo(0, 0);
        }
    }
}
