// Stand-in for Play services' GoogleApi (obfuscated name, unserved): an API bound to a context.
package api;

import android.content.Context;

public class ApiHandle {
    public final Context context;
    public final ApiDescriptor api;
    public final ApiDescriptor.Options options;
    public final Settings settings;

    public ApiHandle(Context context, ApiDescriptor api, ApiDescriptor.Options options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }

    public static final class Settings {
    }
}
