/*
 * Forwards an uncaught coroutine exception to the thread's uncaught-exception pre-handler, only on
 * SDK levels below 28; on later levels it does nothing. The handler is found by reflection once
 * and cached in a volatile field, and the cached value is reused on later calls. Failures from
 * invoking that method propagate to the caller.
 */
package app.coroutines;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import elements.BaseContextElement;
import runtime.CoroutineHandler;

/**
 * Passes uncaught coroutine exceptions to the thread's uncaught exception pre-handler
 * on Android versions before API 28.
 */
public final class LegacyUncaughtExceptionHandler extends BaseContextElement implements CoroutineHandler {
    /**
     * Starts as this object, meaning the lookup has not run yet; afterwards it holds the found
     * Method or null, so a failed lookup is not retried.
     */
    private volatile Object _preHandler = this;

    public LegacyUncaughtExceptionHandler() {
        super(CoroutineHandler.Key.key);
    }

    @Override
    public void handleException(Throwable context) throws IllegalAccessException, InvocationTargetException {
        int b = Build.VERSION.SDK_INT;
        if (b < 28) {
            Method preHandler;
            Object preHandlerOld = _preHandler;
            if (preHandlerOld != this) {
                preHandler = (Method) preHandlerOld;
            } else {
                try {
                    Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    int modifiers = method.getModifiers();
                    // Only a public static method is kept, because it is invoked below with a null
                    // receiver.
                    if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                        method = null;
                    }
                    preHandler = method;
                } catch (Throwable unused) {
                    preHandler = null;
                }
                _preHandler = preHandler;
            }
            Object invoke = preHandler != null ? preHandler.invoke(null, new Object[0]) : null;
            // Any result that is not an UncaughtExceptionHandler, including null, is dropped and
            // the exception is not forwarded.
            Thread.UncaughtExceptionHandler handler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) invoke : null;
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), context);
            }
        }
    }
}
