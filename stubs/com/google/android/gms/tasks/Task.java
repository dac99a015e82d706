// Stand-in for Play services' Task (play-services-tasks is not on the class path): a result or a failure, handed to listeners on their executor once known.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final ArrayList<Runnable> pending = new ArrayList<>();

    public synchronized void setResult(T value) {
        finish(value, null);
    }

    public synchronized void setException(Exception failure) {
        finish(null, failure);
    }

    private void finish(T value, Exception failure) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = failure;
        for (Runnable r : pending) r.run();
        pending.clear();
    }

    public synchronized Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        whenDone(() -> { if (exception == null) executor.execute(() -> listener.onSuccess(result)); });
        return this;
    }

    public synchronized Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        whenDone(() -> { if (exception != null) executor.execute(() -> listener.onFailure(exception)); });
        return this;
    }

    private void whenDone(Runnable r) {
        if (complete) r.run(); else pending.add(r);
    }
}
