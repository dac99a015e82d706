/*
 * Callback that, whatever cause it receives, removes the given scheduled runnable from the host's
 * handler and returns NoResult.INSTANCE.
 */
package app.coroutines;

import functions.MapChunkConsumer;
import lambdas.LambdaBase;
import lang.NoResult;
import scheduling.ScheduledRunnable;

/**
 * Removes the scheduled callback from the host's handler when invoked.
 */
public final class RemoveCallbackAction extends LambdaBase implements MapChunkConsumer {

    public final HandlerHost host;

    public final ScheduledRunnable callback;

    public RemoveCallbackAction(HandlerHost host, ScheduledRunnable callback) {
        super(1);
        this.host = host;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object cause) {
        this.host.handler.removeCallbacks(this.callback);
        return NoResult.INSTANCE;
    }
}
