/*
 * Activity base that owns its own LifecycleRegistry and reports it as its lifecycle. On create it
 * injects the ReportFragment that feeds lifecycle events to that registry. Key events first go to
 * view-level listeners through KeyEventDispatcher; normal key events then go through the
 * dispatcher with this activity as the component, while shortcut events fall back to the platform.
 */
package compat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import androidx.collection.SimpleArrayMap;

/**
 * Base activity that owns a lifecycle registry and routes key events
 * through {@link KeyEventDispatcher}.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {

    public final LifecycleRegistry lifecycleRegistry;

    public LifecycleActivity() {
        new SimpleArrayMap<>();
        // Created in the constructor so that getLifecycle can be called before onCreate.
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate; the injected fragment is what moves the registry through its
        // states as the activity's lifecycle changes.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is lowered to CREATED before the platform saves instance state, so observers
        // see the activity as no longer started from this point.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // A true result means a listener on the decor view consumed the event, so normal dispatch
        // is skipped.
        if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        // Otherwise dispatch is routed through KeyEventDispatcher with this activity as the
        // component.
        return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * Exposes the platform dispatch so KeyEventDispatcher can reach it without re-entering the
     * override above.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // Calling super here keeps the dispatcher from looping back into dispatchKeyEvent.
        return super.dispatchKeyEvent(event);
    }
}
