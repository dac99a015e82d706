/*
 * Holds the icon, title, pending intent, extras and remote inputs of a notification action.
 * Replies and the enabled state are both always set to true.
 */
package compat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    /**
     * Icon for the action.
     */
    public IconCompat icon;

    public final PendingIntent actionIntent;
    @Deprecated
    public int iconRes;

    public boolean enabled;

    public final RemoteInput[] remoteInputs;
    public final boolean allowGeneratedReplies;
    public final CharSequence title;

    public final Bundle extras;

    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent actionIntent, Bundle extras,
                              RemoteInput[] remoteInputs,
                              RemoteInput[] dataOnlyRemoteInputs) {
        this.enabled                = true;
        this.icon = icon;
        if (icon != null) {
            // An mType of -1 is not used directly; the type is asked of the icon instead.
            int n = this.icon.mType;
            if (n == -1) {
                n = this.icon.getType();
            }
            // For type 2 the icon's resource id is copied into the deprecated iconRes field; for
            // other types it stays 0.
            if (n == 2) {
                this.iconRes = this.icon.getResId();
            }
        }
        // The title is passed through NotificationBuilder.cleanText before it is stored.
        this.title             = NotificationBuilder.cleanText(title);
        this.actionIntent      = actionIntent;
        this.extras            = extras;
        this.remoteInputs      = remoteInputs;
        this.allowGeneratedReplies = true;
        this.enabled          = true;

    }
}
