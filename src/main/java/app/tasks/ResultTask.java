package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The task a TaskSource completes: its result or exception, and the listeners told on completion.
 */
public final class ResultTask<T> {
    public final Object lock = new Object();
    public boolean complete;
    public T result;
    public Exception exception;
    public final ListenerQueue<T> listenerQueue = new ListenerQueue<>();

    /**
     * Tells the listener on the executor once the task is complete (at once if it already is).
     */
    public void addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
        synchronized (lock) {
            if (!complete) {
                listenerQueue.add(executor, listener);
                return;
            }
        }
        executor.execute(() -> listener.onComplete(this));
    }

    public interface OnCompleteListener<T> {
        void onComplete(ResultTask<T> task);
    }

    public static final class ListenerQueue<T> {
        private final List<Consumer<ResultTask<T>>> waiting = new ArrayList<>();

        synchronized void add(Executor executor, OnCompleteListener<T> listener) {
            waiting.add(task -> executor.execute(() -> listener.onComplete(task)));
        }

        /**
         * Tells each waiting listener once, then forgets it.
         */
        public void flush(ResultTask<T> task) {
            List<Consumer<ResultTask<T>>> flushed;
            synchronized (this) {
                flushed = new ArrayList<>(waiting);
                waiting.clear();
            }
            flushed.forEach(listener -> listener.accept(task));
        }
    }
}
