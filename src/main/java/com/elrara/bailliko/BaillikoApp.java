/*
 * An Application subclass that, at startup, applies the saved day or night mode and registers a
 * default network callback. It then uses lifecycle callbacks to prepare each activity once, the
 * first time it starts. It paints the support action bar with a gradient built from the theme
 * colours, installs listeners that pad the content view for window insets, and scrolls freshly
 * created activities to the top. Two weak-keyed sets hold the shared state: activities created
 * without saved state, and activities already prepared. Both sets are cleared for an activity when
 * it is destroyed.
 */
package com.elrara.bailliko;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.util2.ScrollToTopRunnable;

import app.listeners.NetworkReadyCallback;
import app.listeners.PaddingInsetsListener;
import app.listeners.PaddingLayoutListener;

public class BaillikoApp extends Application {

    // Activites creees sans etat sauvegarde, dont le contenu doit encore
    // etre remonte en haut au premier affichage
    public final Set<Activity> freshActivities = Collections.newSetFromMap(new WeakHashMap<>());
    // Activites deja preparees (fond de barre d'action, insets) au demarrage
    public final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());

    // Construit le fond de la barre d'action : degrade eclairci en haut,
    // reflet clair, et, sans arrondi, un fin liseré en bas de la barre.
    public static LayerDrawable createToolbarBackground(float cornerRadius, int primaryColor, int secondaryColor, Activity activity) {
        // Each RGB channel is lightened by 55 and clamped at 255. For example, the fallback
        // 0xFF2E7D32 gives 0x2E+55=0x65, 0x7D+55=0xB4 and 0x32+55=0x69, so the top colour is
        // 0xFF65B469.
        int r = Math.min(255, ((primaryColor >> 16) & 0xFF) + 55);
        int g = Math.min(255, ((primaryColor >> 8) & 0xFF) + 55);
        int b = Math.min(255, (primaryColor & 0xFF) + 55);
        // The alpha is always forced opaque, whatever alpha primaryColor carried.
        int topColor = 0xFF000000 | (r << 16) | (g << 8) | b;

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {topColor, primaryColor, secondaryColor});
        gradient.setCornerRadius(cornerRadius);
        // A highlight layer starts as translucent white (alpha 0x30) at the top and is fully
        // transparent from the middle down, so only the upper half is tinted.
        GradientDrawable shine = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0x30FFFFFF, 0x00FFFFFF, 0x00FFFFFF});
        shine.setCornerRadius(cornerRadius);
        LayerDrawable ld;
        // Hauteur de la barre d'action du theme, 0 si elle ne peut etre lue
        int barHeight;
        try {
            TypedValue tv = new TypedValue();
            // If the attribute cannot be resolved or read, barHeight stays 0 and no bottom line
            // layer is added.
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                barHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            } else {
                barHeight = 0;
            }
        } catch (Exception ignored) {
            barHeight = 0;
        }
        // The light bottom line is added only for square corners and a known bar height.
        if (barHeight > 0 && cornerRadius == 0.0F) {
            GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0x00FFFFFF, 0x8CFFFFFF});
            ld = new LayerDrawable(new Drawable[] { gradient, shine, shadow });
            // The line is 2dp thick, rounded, but never under 2px; at density 3.0 it is 6px. The
            // top inset of barHeight minus that value leaves the third layer only as tall as the
            // line, at the bottom of the bar.
            int inset = Math.max(2, Math.round(activity.getResources().getDisplayMetrics().density * 2.0F));
            ld.setLayerInset(2, 0, barHeight - inset, 0, 0);
        } else {
            ld = new LayerDrawable(new Drawable[] { gradient, shine });
        }
        return ld;
    }

    /**
     * Walks the whole view tree recursively, resetting every list and scroll view it meets. Each
     * call catches its own exceptions, so a failing view does not stop its siblings from being
     * visited.
     */
    public static void scrollToTop(View v) {
        try {
            // Les listes se repositionnent par leur selection, les autres
            // conteneurs defilants par scrollTo
            if (v instanceof AbsListView) {
                ((AbsListView) v).setSelection(0);
            } else if (v instanceof ScrollView) {
                ((ScrollView) v).scrollTo(0, 0);
            } else if (v instanceof NestedScrollView) {
                ((NestedScrollView) v).scrollTo(0, 0);
            }
            // Descend dans les conteneurs au cas ou le conteneur defilant
            // est imbrique
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    scrollToTop(vg.getChildAt(i));
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Applique le mode jour/nuit sauvegarde des le demarrage
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("bailliko_prefs", MODE_PRIVATE).getBoolean("theme_sombre", false)
            ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // If registration throws, the app simply runs without the network callback.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.registerDefaultNetworkCallback(new NetworkReadyCallback(this));
            }
        } catch (Exception ignored) {
            // Enregistrement simplement ignore si indisponible
        }
        // Prepare chaque activite au demarrage, en un seul endroit
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only activities created with no saved state are marked fresh. An activity rebuilt
            // from saved state is not scrolled back to the top.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (savedInstanceState == null) freshActivities.add(activity);
            }
            @Override public void onActivityDestroyed(Activity activity) {
                freshActivities.remove(activity);
                startedActivities.remove(activity);
            }
            @Override public void onActivityStarted(Activity activity) {
            // Set.add returns false for an activity already in the set, so this preparation runs
            // once per activity instance and not on every return to the foreground.
            if (startedActivities.add(activity)) {
                try {
                    // The cast throws for activities that are not AppCompatActivity. That
                    // exception is caught just below, so such activities skip the bar styling but
                    // still get the insets step.
                    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (actionBar != null) {
                        TypedValue primaryValue = new TypedValue();
                        TypedValue variantValue = new TypedValue();
                        int primary;
                        // A theme value is used only when it resolves to a colour integer, not a
                        // reference or other type; otherwise fixed greens are used.
                        if (activity.getTheme().resolveAttribute(R.attr.colorPrimary, primaryValue, true)
                            && primaryValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                            && primaryValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                            primary = primaryValue.data;
                        } else {
                            primary = 0xFF2E7D32;
                        }
                        int sec;
                        if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryVariant, variantValue, true)
                            && variantValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                            && variantValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                            sec = variantValue.data;
                        } else {
                            sec = 0xFF1B5E20;
                        }
                        // A corner radius of 0 is what allows the bottom line layer to be added.
                        LayerDrawable lp = createToolbarBackground(0.0F, primary, sec, activity);
                        ((WindowDecorActionBar) actionBar).setBackgroundDrawable(lp);
                        }
                } catch (Exception ignored) {}
                try {
                    // This second try block is independent of the first, so a failure in bar
                    // styling does not prevent inset handling.
                    View root = activity.findViewById(android.R.id.content);
                    // These early returns leave onActivityStarted entirely, so the scroll-to-top
                    // step below is skipped as well.
                    if (!(root instanceof ViewGroup)) return;
                    ViewGroup vg = (ViewGroup) root;
                    if (vg.getChildCount() == 0) return;
                    View content = vg.getChildAt(0);
                    // Padding declares dans la disposition, lus avant
                    // l'application des insets systeme
                    int pt = content.getPaddingTop();
                    int pb = content.getPaddingBottom();
                    // Activities whose class name contains "Premium" get the insets listener but
                    // not the top-padding layout listener.
                    boolean isSplash = activity.getClass().getName().contains("Premium");
                    // The listener receives the bottom padding from the layout. The top padding is
                    // handed separately to the layout listener below.
                    ViewCompat.setOnApplyWindowInsetsListener(content, new PaddingInsetsListener(pb));
                    if (!isSplash) {
                        content.getViewTreeObserver().addOnGlobalLayoutListener(
                            new PaddingLayoutListener(content, activity, pt));
                    }
                    // Remonte en haut le contenu d'une activite tout juste
                    // ouverte, une fois maintenant et une fois apres la
                    // premiere mise en page ; l'ecouteur se retire aussitot
                    if (freshActivities.remove(activity)) {
                        // remove returns true only on the first start of a fresh activity, so the
                        // scroll is scheduled at most once. Posting defers it until after the
                        // current start work.
                        content.post(new ScrollToTopRunnable(this, content));
                        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                try {
                                    // The listener unregisters itself before acting, so later
                                    // layouts, such as list updates, never pull the content back
                                    // to the top.
                                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } catch (Exception ignored) {}
                                // Posted so that the scroll runs after the layout pass that
                                // triggered it has finished.
                                content.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollToTop(content);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // Pas d'impact - le padding naturel reste utilisable
                }
            }
            }
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }
}
