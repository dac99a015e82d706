package app.coroutines;

import runtime.DelayCapable;
import runtime.MainDispatcher;

/**
 * Base class for dispatchers that also implement {@link DelayCapable}.
 */
public abstract class AppDispatcherBase extends MainDispatcher implements DelayCapable {
}
