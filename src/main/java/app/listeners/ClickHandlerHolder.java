package app.listeners;

import app.ui.BaseActivity;
import app.launch.Launcher;

/**
 * Holds a request code and its activity; it declares no callback methods of its own.
 */
public final class ClickHandlerHolder implements Launcher.Callback {
    public final int requestCode;
    public final BaseActivity launcher;

    public ClickHandlerHolder(int requestCode, BaseActivity launcher) {
        this.requestCode = requestCode;
        this.launcher = launcher;
    }
}
