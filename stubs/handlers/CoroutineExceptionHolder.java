// Stand-in for kotlinx-coroutines' DiagnosticCoroutineContextException (obfuscated name, unserved).
package handlers;

import coroutinecontext.CoroutineContext;

/**
 * Keeps a full stack trace, unlike the kotlinx class, which fills in none.
 */
public final class CoroutineExceptionHolder extends RuntimeException {
    public final transient CoroutineContext context;

    public CoroutineExceptionHolder(CoroutineContext context) {
        super(String.valueOf(context));
        this.context = context;
    }
}
