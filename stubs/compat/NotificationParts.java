// Stand-ins for NotificationCompat internals (Style, its builder accessor, text limit, recreator callbacks) that compat/ names but the first commit lacks.
package compat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.os.Bundle;

abstract class NotificationStyle {
    CharSequence bigContentTitle;
    CharSequence summaryText;
    boolean summaryTextSet;

    public abstract void apply(BuilderCompat builder);

    public abstract String styleName();
}

final class BuilderCompat {
    final Notification.Builder platformBuilder;

    BuilderCompat(Notification.Builder platformBuilder) {
        this.platformBuilder = platformBuilder;
    }
}

final class NotificationBuilder {
    static CharSequence cleanText(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }
}

final class ActivityCallbacksHolder {
    /**
     * Every callback is empty here, whereas the recreator's callbacks in androidx track when the
     * watched activity starts, pauses and is destroyed.
     */
    static class Callbacks implements Application.ActivityLifecycleCallbacks {
        Object value;

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
