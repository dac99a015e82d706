// Stand-in for kotlinx-coroutines' list of installed exception handlers (obfuscated name, unserved).
package handlers;

import coroutines.CoroutineHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HandlerRegistry {
    public static final List<CoroutineHandler> handlers = new CopyOnWriteArrayList<>();
}
