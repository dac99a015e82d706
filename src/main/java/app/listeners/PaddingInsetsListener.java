package app.listeners;

import android.view.View;

/**
 * Fixe le padding bas d'une vue à {@code basePadding} + la hauteur des barres système
 * en bas d'écran, quand celle-ci est non nulle.
 */
public final class PaddingInsetsListener implements k0.u_2 {
    public final int basePadding;

    public PaddingInsetsListener(int basePadding) {
        this.basePadding = basePadding;
    }

    @Override
    public final k0.w0_2 b(View v, k0.w0_2 insets) {
        int navBar = insets.a.f(7).d;
        if (navBar > 0)
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + navBar);
        return insets;
    }
}
