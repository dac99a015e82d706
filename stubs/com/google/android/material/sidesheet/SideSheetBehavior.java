// Stand-in for Material's SideSheetBehavior (material 1.2.1 has none) with the obfuscated members of its state-settling tracker that app.util2.ViewActionRunnable reads.
package com.google.android.material.sidesheet;

import android.view.View;

public class SideSheetBehavior<V extends View> {
    public t0.c_2 j;
    public int i;

    public void x(int state) {
        i = state;
    }

    public static final class d_2 {
        public boolean b;
        public int a;
        public SideSheetBehavior<?> this$0;

        public void a(int state) {
            b = true;
            this.a = state;
        }
    }
}
