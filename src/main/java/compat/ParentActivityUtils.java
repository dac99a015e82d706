/*
 * Resolves an activity's parent for up navigation. The parent name comes from the manifest's
 * parentActivityName or from the PARENT_ACTIVITY meta-data, and both intent builders use
 * parentActivityNameOf for it. The intent starts the parent as a main launcher activity when that
 * parent has no parent of its own, and otherwise targets it by component.
 */
package compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import android.app.Activity;

public final class ParentActivityUtils {

    public static Intent parentIntent(Activity baseActivity) {
        // The platform's own answer is used first, and this method resolves the name itself only
        // when that is null.
        Intent intent = baseActivity.getParentActivityIntent();
        if (intent != null) {
            return intent;
        }
        String parent;
        try {
            parent = parentActivityNameOf(baseActivity, baseActivity.getComponentName());
        } catch (PackageManager.NameNotFoundException e2) {
            // A lookup failure for the activity's own component is turned into an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e2);
        }
        if (parent == null) {
            return null;
        }
        ComponentName componentName = new ComponentName(baseActivity, parent);
        try {
            // A parent with no parent of its own is the root, so it gets an ACTION_MAIN launcher
            // intent.
            if (parentActivityNameOf(baseActivity, componentName) == null) {
                return Intent.makeMainActivity(componentName);
            }
            return new Intent().setComponent(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable parent name is logged and yields null instead of throwing.
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parent + "' in manifest");
            return null;
        }
    }

    /**
     * Same resolution for any component, but the parent is built in that component's package and
     * lookup failures are thrown to the caller.
     */
    public static Intent parentIntentFor(Activity baseActivity, ComponentName componentName0) throws PackageManager.NameNotFoundException {
        String str = parentActivityNameOf(baseActivity, componentName0);
        if (str == null) {
            return null;
        }
        Intent intent = null;
        ComponentName componentName = new ComponentName(componentName0.getPackageName(), str);
        if (parentActivityNameOf(baseActivity, componentName) == null) {
            intent = Intent.makeMainActivity(componentName);
        } else {
            intent = new Intent().setComponent(componentName);
        }
        return intent;
    }

    public static String parentActivityNameOf(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // The activity-info flags depend on whether the SDK level is at least 29.
        int flags = Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072;
        ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, flags);
        String str = activityInfo.parentActivityName;
        if (str != null) {
            return str;
        }
        // With no manifest attribute and no meta-data bundle, there is no parent.
        if (activityInfo.metaData == null) {
            return null;
        }
        String parentActivity = activityInfo.metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentActivity == null) {
            return null;
        }
        // A name starting with '.' is relative to the package. Example: package "a.b" and ".Home"
        // give "a.b.Home".
        if (parentActivity.charAt(0) != '.') {
            return parentActivity;
        }
        StringBuilder builder = new StringBuilder();
        return builder.append(context.getPackageName()).append(parentActivity).toString();
    }
}
