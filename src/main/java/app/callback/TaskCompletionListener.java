/*
 * As a ResultTask's OnCompleteListener, it removes its TaskSource from the tracker's pendingTasks
 * on completion. If it is added after completion, ResultTask calls it at once through the
 * executor.
 */
package app.callback;

import app.api.client.PendingCallTracker;
import app.tasks.ResultTask;
import app.tasks.TaskSource;

/**
 * Stops tracking a task call once its task completes.
 */
public final class TaskCompletionListener<T> implements ResultTask.OnCompleteListener<T> {
    public final PendingCallTracker tracker;
    public final TaskSource<T> source;

    public TaskCompletionListener(PendingCallTracker tracker, TaskSource<T> source) {
        this.tracker = tracker;
        this.source = source;
    }

    @Override
    public void onComplete(ResultTask<T> task) {
        tracker.pendingTasks.remove(source);
    }
}
