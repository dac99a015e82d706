package app.util2;

import android.content.Context;
import android.provider.Settings;

/** Identifiant de l'appareil, montré à l'utilisateur et lié aux codes de licence. */
public final class DeviceUtils {
    /** Last identifier read, for callers that have no Context at hand. */
    private static String deviceId = "";

    /** Settings.Secure.ANDROID_ID, "" when the system gives none. */
    public static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;
        return deviceId;
    }

    /** The identifier last read with a Context (the unlock dialog reads it before its code is checked). */
    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAndroidId(Context ctx) {
        return getDeviceId(ctx);
    }

    /**
     * The publisher's key mixed into offline licence codes is not part of this source. A random
     * value, drawn once per process and never stored or shown, stands in for it, so no offline
     * code can be worked out and the check keeps refusing.
     */
    public static String getAppKey() {
        return APP_KEY;
    }

    private static final String APP_KEY = new java.math.BigInteger(128, new java.security.SecureRandom()).toString(32);
}
