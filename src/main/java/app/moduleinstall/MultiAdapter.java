/*
 * Serves several roles chosen by kind, which each constructor sets. Kind 0 sends the module
 * install request, kind 1 holds a WorkDatabase, and kind 7 wraps an asynchronous main-thread
 * Handler. Other kinds supply values, listen for results or format a string. The single field
 * source holds a different type for each kind, and most methods cast it without checking kind, so
 * calling a method meant for another kind throws ClassCastException.
 */
package app.moduleinstall;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import calls.RemoteInvocation;
import checks.ParamChecks;
import clients.BaseClient;
import androidx.core.os.HandlerCompat;
import holders.Holder;
import inject.ValueProvider;
import ipc.ParcelCodec;
import persistence.PersistentStore;
import persistence.StoreConfig;
import persistence.StoreSchema;
import providers.InstanceProvider;
import runtime.ContextFactory;
import tasks.ResultListener;
import tasks.TaskSource;

import java.lang.reflect.InvocationTargetException;

// Behaviour depends on kind: module install call, handler wrapper, provider or listener.
public final class MultiAdapter implements RemoteInvocation, ValueProvider, ResultListener {
    /**
     * Only get and toString read kind; accept, onResult, cancelCallback and postCallbackDelayed
     * rely on the caller picking the right instance.
     */
    public final int kind;
    public final Object source;

    /**
     * The caller must pair kind with a matching source, for example kind 2 with a String for
     * toString, or kind 4 with a Holder of a Context for get.
     */
    public MultiAdapter(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    public MultiAdapter() {
        this.kind = 7;
        Looper mainLooper = Looper.getMainLooper();
        Handler createAsync;
        // On API 28 and above the library call makes the asynchronous handler, and older releases
        // go through reflection below.
        if (Build.VERSION.SDK_INT >= 28) {
            createAsync = HandlerCompat.createAsync(mainLooper);
        } else {
            try {
                // Calls the Handler(Looper, Callback, boolean) constructor with true, asking for
                // an asynchronous handler whose messages are not held back by synchronization
                // barriers.
                createAsync = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(mainLooper, null, Boolean.TRUE);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                // If that constructor cannot be reached, an ordinary synchronous handler on the
                // main looper is used instead.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                createAsync = new Handler(mainLooper);
            } catch (InvocationTargetException e2) {
                // An exception thrown inside the constructor is unwrapped: unchecked exceptions
                // and errors are rethrown as they are, and checked ones are wrapped in
                // RuntimeException.
                Throwable cause = e2.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                } else if (cause instanceof Error) {
                    throw ((Error) cause);
                } else {
                    throw new RuntimeException(cause);
                }
            }
        }
        this.source = createAsync;
    }

    /**
     * Only the response is kept; accept later gets the client as its first argument.
     */
    public MultiAdapter(ModuleInstallClient moduleInstallClient, ModuleAvailabilityResponse moduleAvailabilityResponse) {
        this.kind = 0;
        this.source = moduleAvailabilityResponse;
    }

    public MultiAdapter(WorkDatabase workDatabase) {
        this.kind = 1;
        // Fails at once with an exception on a null database.
        ParamChecks.checkNotNullParameter(workDatabase, "workDatabase");
        this.source = workDatabase;
    }

    @Override // tasks.ResultListener
    public final void onResult(Object obj) {
        // Needs source to be a Holder whose value is a TaskSource, and completes that task with no
        // value whatever result arrives.
        Void result = (Void) obj;
        ((TaskSource) ((Holder) this.source).value).task.completeEmpty();
    }

    /**
     * For the kind 7 instance only: removes pending posts of this runnable from the main-thread
     * handler.
     */
    public final void cancelCallback(Runnable runnable) {
        ((Handler) this.source).removeCallbacks(runnable);
    }

    /**
     * For the kind 7 instance only: runs the runnable on the main thread after j milliseconds.
     */
    public final void postCallbackDelayed(Runnable runnable, long j) {
        ((Handler) this.source).postDelayed(runnable, j);
    }

    @Override // calls.RemoteInvocation
    public final void accept(Object obj, Object obj2) {
        BaseClient client = (MoneyParser) obj;
        TaskSource taskSource = (TaskSource) obj2;
        ModuleInstallCallbacksImpl moduleInstallCallbacksImpl = new ModuleInstallCallbacksImpl(taskSource);
        ModuleInstallProxy moduleInstallProxy = (ModuleInstallProxy) client.getService();
        ModuleAvailabilityResponse moduleAvailabilityResponse = (ModuleAvailabilityResponse) this.source;
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(moduleInstallProxy.descriptor);
        ParcelCodec.writeBinder(obtain, moduleInstallCallbacksImpl);
        // The 1 marks that a non-null parcelable follows, so the receiver reads the response body
        // next.
        obtain.writeInt(1);
        moduleAvailabilityResponse.writeToParcel(obtain, 0);
        ParcelCodec.writeBinder(obtain, null);
        moduleInstallProxy.transact(obtain, 2);
    }

    @Override // inject.ValueProvider
    public final Object get() {
        // Kind 4 builds a ContextFactory from a Holder of a Context; every other kind treats
        // source as an InstanceProvider of a StoreSchema.
        switch (kind) {
            case 4:
                Context context = (Context) ((Holder) source).value;
                AutoBackupFilter autoBackupFilter = new AutoBackupFilter();
                ReminderExportHelper reminderExportHelper = new ReminderExportHelper(7);
                return new ContextFactory(context, autoBackupFilter, reminderExportHelper);
            default:
                AutoBackupFilter autoBackupFactory = new AutoBackupFilter();
                ReminderExportHelper reminderExportHelper2 = new ReminderExportHelper(7);
                StoreConfig storeConfig = StoreConfig.DEFAULT;
                // Keeps the non-null contract of the provider and throws NullPointerException if
                // the default config is missing.
                if (storeConfig == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                Object schema = ((InstanceProvider) source).get();
                return new PersistentStore(autoBackupFactory, reminderExportHelper2, storeConfig, (StoreSchema) schema);
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        switch (kind) {
            case 2:
                // Kind 2 wraps its String in angle brackets, so "abc" becomes "<abc>".
                return "<" + ((String) source) + ">";
            default:
                return super.toString();
        }
    }
}
