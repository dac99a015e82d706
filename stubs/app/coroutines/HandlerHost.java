// Stand-in for kotlinx-coroutines' HandlerContext, which app/coroutines names but the first commit lacks.
package app.coroutines;

import android.os.Handler;

final class HandlerHost {
    final Handler handler;

    HandlerHost(Handler handler) {
        this.handler = handler;
    }
}
