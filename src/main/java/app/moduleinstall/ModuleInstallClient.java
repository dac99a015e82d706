/*
 * Public entry point for the module install service. The static block builds one ApiDescriptor
 * named "ModuleInstall.API" that pairs a ModuleInstallClientBuilder with a fresh client tag. The
 * constructor passes everything on to ApiHandle.
 */
package app.moduleinstall;

import android.content.Context;

import api.ApiDescriptor;
import api.ApiHandle;

public final class ModuleInstallClient extends ApiHandle {
    public static final ApiDescriptor API;

    static {
        ApiDescriptor.ClientTag clientTag = new ApiDescriptor.ClientTag<>();
        ModuleInstallClientBuilder moduleInstallClientBuilder = new ModuleInstallClientBuilder();
        API = new ApiDescriptor<>("ModuleInstall.API", moduleInstallClientBuilder, clientTag);
    }

    public ModuleInstallClient(Context context, ApiDescriptor apiDescriptor, ApiDescriptor.Options options, ApiHandle.Settings settings) {
        super(context, apiDescriptor, options, settings);
    }
}
