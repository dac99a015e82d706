/*
 * Intercepts the back button on the main screen so that an open navigation drawer is closed first.
 * Only when the drawer is closed does back proceed with its normal behaviour.
 */
package app.listeners;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import android.view.View;

import com.elrara.bailliko.MainActivity;

public final class DrawerBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public DrawerBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MainActivity activity = this.activity;
        // 8388611 = Gravity.START
        boolean open = activity.drawerLayout.isDrawerOpen(8388611);
        if (open) {
            activity.drawerLayout.close();
            return;
        }
        // Disabling this callback before re-dispatching avoids calling itself again, and lets the
        // next callback or the default behaviour handle back. The callback stays disabled
        // afterwards.
        this.setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
