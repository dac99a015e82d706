/*
 * Big-text notification style that attaches itself to the platform builder with the big title, the
 * text and, when set, the summary text.
 */
package compat;

import android.app.Notification;

/**
 * Notification style that shows a large block of text.
 */
public final class BigTextStyleCompat extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public void apply(BuilderCompat builder) {
        Notification.Builder platformBuilder = builder.platformBuilder;
        // The BigTextStyle constructor that takes the builder binds the style to it, so the result
        // needs no further use here.
        Notification.BigTextStyle style = new Notification.BigTextStyle(platformBuilder)
                .setBigContentTitle(bigContentTitle).bigText(bigText);
        // The summary is applied only when the summaryTextSet flag is true.
        if (summaryTextSet) {
            style.setSummaryText(summaryText);
        }
    }

    @Override
    public String styleName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
