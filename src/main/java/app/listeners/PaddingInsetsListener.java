package app.listeners;

import android.view.View;

/**
 * Fixe le padding bas d'une vue à {@code basePadding} + la hauteur des barres système
 * en bas d'écran, quand celle-ci est non nulle.
 */
public final class PaddingInsetsListener implements androidx.core.view.OnApplyWindowInsetsListener {
    public final int basePadding;

    public PaddingInsetsListener(int basePadding) {
        this.basePadding = basePadding;
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View v, androidx.core.view.WindowInsetsCompat insets) {
        int navBar = insets.getSystemWindowInsets().bottom;
        if (navBar > 0)
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + navBar);
        return insets;
    }
}
