package compat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import collections.SimpleMap;
import input.KeyEventDispatch;

/**
 * Base activity that owns a lifecycle registry and routes key events
 * through {@link KeyEventDispatch}.
 */
public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatch.Component {

    public final LifecycleRegistry lifecycleRegistry;

    public LifecycleActivity() {
        new SimpleMap<>();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.lifecycle.w_2.a_2.b(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The registry call is made before the superclass saves state.
        lifecycleRegistry.g();
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        // Listeners that intercept before the view hierarchy get the event first; a true return
        // consumes it.
        if (KeyEventDispatch.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        // Otherwise dispatch is routed through KeyEventDispatch with this activity as the
        // component.
        return KeyEventDispatch.dispatch(this, decorView, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (KeyEventDispatch.dispatchBeforeHierarchy(decorView, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * Exposes the platform dispatch so KeyEventDispatch can reach it without re-entering the
     * override above.
     */
    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
