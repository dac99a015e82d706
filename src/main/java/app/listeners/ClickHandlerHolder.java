/*
 * Switches between the premium screens from the bottom navigation bar. Each selection is compared
 * with the current screen's tab id, and any other known tab replaces the current activity with its
 * own screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.MenuItem;

import app.ui.BaseActivity;

import com.elrara.bailliko.AccueilPremiumActivity;
import com.elrara.bailliko.BiensPremiumActivity;
import com.elrara.bailliko.LoyersPremiumActivity;
import com.elrara.bailliko.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Barre de navigation des écrans premium : requestCode est l'onglet de l'écran courant ;
 * un autre onglet ouvre son écran à la place de celui-ci.
 */
public final class ClickHandlerHolder implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final int requestCode;
    public final BaseActivity launcher;

    public ClickHandlerHolder(int requestCode, BaseActivity launcher) {
        this.requestCode = requestCode;
        this.launcher = launcher;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reselecting the current tab is consumed without relaunching the screen.
        if (id == requestCode) return true;
        Class<?> target;
        if (id == R.id.nav_accueil) target = AccueilPremiumActivity.class;
        else if (id == R.id.nav_biens) target = BiensPremiumActivity.class;
        else if (id == R.id.nav_loyers) target = LoyersPremiumActivity.class;
        else return false;
        launcher.startActivity(new Intent(launcher, target));
        // Passing zero for both animations makes the tab switch look instantaneous.
        launcher.overridePendingTransition(0, 0);
        // Finishing the current screen keeps the back stack from piling up one activity per tab
        // tap.
        launcher.finish();
        return true;
    }
}
