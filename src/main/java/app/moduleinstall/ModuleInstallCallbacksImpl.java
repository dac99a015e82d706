/*
 * Connects the binder callback to a pending task: a success status completes the task with the
 * install response, and any other status fails it with an exception.
 */
package app.moduleinstall;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import responses.ModuleInstallResponse;
import tasks.TaskSource;

public final class ModuleInstallCallbacksImpl extends ModuleInstallCallbacksStub {
    public final TaskSource callback;

    public ModuleInstallCallbacksImpl(TaskSource taskSource) {
        // This descriptor must match the interface token the remote side uses for its callback
        // calls.
        super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
        this.callback = taskSource;
    }

    @Override
    public final void onInstallResult(Status status, ModuleInstallResponse moduleInstallResponse) {
        // A status code of 0 or below counts as success; 0, for example, completes the task with
        // the response.
        if (status.getStatusCode() <= 0) {
            this.callback.task.complete(moduleInstallResponse);
        } else if (status.hasResolution()) {
            this.callback.fail(new ResolvableApiException(status));
        } else {
            this.callback.fail(new ApiException(status));
        }
    }
}
