package app.tasks;

/**
 * Completes its task with a result or an exception; only the first completion counts.
 */
public final class TaskSource<T> {
    public final ResultTask<T> task = new ResultTask<>();

    public void setResult(T result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(T result, Exception exception) {
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = result;
            task.exception = exception;
        }
        task.listenerQueue.flush(task);
    }
}
