package app.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    /**
     * Runs each task at once on the calling thread.
     */
    public static final Executor DEFAULT_EXECUTOR = Runnable::run;

    private TaskExecutors() {
    }
}
