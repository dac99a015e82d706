/*
 * Runnable that stores a fixed value into the callbacks holder's value field when it runs.
 */
package compat;

public final class SetValueRunnable implements Runnable {
    public final ActivityCallbacksHolder.Callbacks holder;
    public final Object value;

    public SetValueRunnable(ActivityCallbacksHolder.Callbacks mHolder, Object value) {
        this.holder = mHolder;
        this.value = value;
    }

    @Override
    public void run() {
        this.holder.value = this.value;
    }
}
