package com.elrara.bailliko;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;

import server.LocalServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import java.lang.reflect.Field;
import java.util.Map;

/** Starts the app from its launcher, as a user does, and follows the screens it opens. */
public final class TestApp {
    private TestApp() {
    }

    /** A new process: WorkManager's constraint trackers and FileProvider's roots are static, and
     *  the previous test's would point at its app and folders. */
    public static void freshProcess() throws Exception {
        Trackers.setInstance(null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** WorkManager as a device starts it, running its work on the calling thread. */
    public static void startWorkManager() {
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** The launcher activity, through BaillikoApp, on a fresh install (the trial starts). */
    public static MainActivity launch() throws Exception {
        LocalServer.start();
        freshProcess();
        startWorkManager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrara.bailliko", MainActivity.class.getName());
        return open(MainActivity.class, launcher);
    }

    /** Starts an activity with the given intent extras, as the calling screen does; one that
     *  finishes in onCreate goes no further, as on a device. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClassName("com.elrara.bailliko", cls.getName())).create();
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** The home screen's drawer entry with the given label. */
    public static View drawerItem(MainActivity main, String label) {
        ViewGroup list = main.findViewById(R.id.drawerList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvLabel);
            if (tv != null && label.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no drawer item " + label);
    }

    /** Opens the screen of the drawer entry with the given label. */
    public static Activity drawer(MainActivity main, String label) throws Exception {
        return click(main, drawerItem(main, label));
    }

    /** Clicks a view and opens the screen it starts. */
    public static Activity click(Activity from, View v) throws Exception {
        v.performClick();
        ShadowLooper.idleMainLooper();
        return next(from);
    }

    /** The screen the given activity started last, opened with its intent. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(cls, next);
    }
}
