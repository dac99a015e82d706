/*
 * Runnable that, when run, hands its stored content view to BaillikoApp.scrollToTop.
 */
package app.util2;

import android.app.Application;
import android.view.View;

import com.elrara.bailliko.BaillikoApp;

/** Remonte en haut le contenu d'une activité tout juste ouverte. */
public final class ScrollToTopRunnable implements Runnable {
    /**
     * Kept alongside the view, but run reads only content.
     */
    public final Application.ActivityLifecycleCallbacks owner;
    public final View content;

    public ScrollToTopRunnable(Application.ActivityLifecycleCallbacks owner, View content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void run() {
        BaillikoApp.scrollToTop(content);
    }
}
