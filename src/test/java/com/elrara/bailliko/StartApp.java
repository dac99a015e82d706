/*
 * Launches the app under Robolectric the way a device does after install and dumps what the first
 * screen shows. LocalServer is started first, then androidx.startup's provider creates WorkManager
 * before any activity exists. MainActivity is driven through its lifecycle and the paused main
 * looper is drained. The decor view is then sized by hand, its visible texts are printed
 * depth-first and it is drawn into a PNG.
 */
package com.elrara.bailliko;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a fresh install does: BaillikoApp, then the launcher activity (MainActivity),
 * under Robolectric. Prints the home screen's texts and saves a picture of it to target/home.png.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        // What a device does at install: androidx.startup's provider starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.elrara.bailliko.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrara.bailliko", MainActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // In PAUSED mode, work posted to the main thread waits in the queue; idling runs it, so
        // anything posted during startup happens before the checks below.
        ShadowLooper.idleMainLooper();
        // Robolectric records an intent the activity started but does not open that screen, so
        // only its component is printed.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("Started: " + next.getComponent());
        View root = activity.getWindow().getDecorView();
        // Nothing gives the window a size here, so measure and layout are done by hand at 1080 by
        // 2200 pixels to match the bitmap below; without them every view stays at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        System.out.println("=== " + activity.getTitle() + " ===");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/home.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    /**
     * A view that is INVISIBLE or GONE is skipped together with its whole subtree.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty and whitespace-only texts are left out, but a kept text is printed untrimmed.
            if (t != null && t.toString().trim().length() > 0) System.out.println(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
