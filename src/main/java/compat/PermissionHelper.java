/*
 * Requests runtime permissions after checking the array and dropping entries that must not be
 * requested on the running SDK. Every entry must be non-empty. Below SDK 33, POST_NOTIFICATIONS is
 * removed, and if nothing remains no request is made. The rest goes to Activity.requestPermissions
 * through PermissionApi.
 */
package compat;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import text.TextJoiner;

import java.util.Arrays;
import java.util.HashSet;

public final class PermissionHelper extends ContextCompat {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        String[] filteredPermissions = permissions;
        HashSet<Integer> permissionSet = new HashSet<>();
        for (int i = 0; i < filteredPermissions.length; i++) {
            // One null or empty entry makes the whole request fail, and the message lists the full
            // array.
            if (TextUtils.isEmpty(filteredPermissions[i])) {
                StringBuilder builder = new StringBuilder("Permission request for permissions ");
                throw new IllegalArgumentException(TextJoiner.join(Arrays.toString(filteredPermissions), " must not contain null or empty values", builder));
            }
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(filteredPermissions[i], "android.permission.POST_NOTIFICATIONS")) {
                // Indices are stored rather than names, so duplicate entries are each removed.
                permissionSet.add(i);
            }
        }
        int deniedPermissionsCount = permissionSet.size();
        if (deniedPermissionsCount > 0) {
            String[] strArr = new String[filteredPermissions.length - deniedPermissionsCount];
            // When every entry was removed there is nothing to request, so the method returns
            // early. Example: ["CAMERA", "POST_NOTIFICATIONS"] on SDK 30 gives the index set {1}
            // and requests ["CAMERA"].
            if (deniedPermissionsCount != filteredPermissions.length) {
                int j = 0;
                for (int i = 0; i < filteredPermissions.length; i++) {
                    if (!permissionSet.contains(i)) {
                        strArr[j] = filteredPermissions[i];
                        j++;
                    }
                }
                filteredPermissions = strArr;
            } else {
                return;
            }
        }
        if (activity instanceof RequestCallback) {
            RequestCallback callback = (RequestCallback) activity;
        }
        PermissionApi.requestPermissions(activity, filteredPermissions, requestCode);
    }

    public interface RequestCallback {
    }

    /**
     * Thin wrappers around Activity and SharedElementCallback calls.
     */
    public static final class PermissionApi {

        public static boolean shouldShowRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }

        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }

        /**
         * The argument must be an OnSharedElementsReadyListener, or the cast throws
         * ClassCastException.
         */
        public static void notifySharedElementsReady(Object sharedElementCallback) {
            ((SharedElementCallback.OnSharedElementsReadyListener) sharedElementCallback).onSharedElementsReady();
        }
    }
}
