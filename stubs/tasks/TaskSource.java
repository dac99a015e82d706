// Stand-in for Play services' TaskCompletionSource (obfuscated name, unserved): completes its task once.
package tasks;

public final class TaskSource {
    public final Task task = new Task();

    public void fail(Exception exception) {
        task.finish(null, exception);
    }

    public static final class Task {
        public boolean complete;
        public Object result;
        public Exception exception;

        public void complete(Object value) {
            finish(value, null);
        }

        public void completeEmpty() {
            finish(null, null);
        }

        /**
         * Completing runs no listeners here, unlike Play services, whose tasks call their
         * registered listeners.
         */
        synchronized void finish(Object value, Exception failure) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = failure;
        }
    }
}
