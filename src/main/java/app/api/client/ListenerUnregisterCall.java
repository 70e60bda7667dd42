/*
 * Unregistration call that removes a listener by key from the client connection's listener map,
 * and completes its task with false when nothing was stored under that key.
 */
package app.api.client;

import app.common.Feature;
import app.tasks.ResultTask;
import app.tasks.TaskSource;

/**
 * 基类 ListenerTaskCall
 */
public final class ListenerUnregisterCall extends ListenerTaskCall<Boolean> {
    public final ListenerHolder.Key<?> listenerKey;

    /**
     * 构造方法
     * 功能
     *      : 1.赋值
     */
    public ListenerUnregisterCall(ListenerHolder.Key<?> listenerKey, TaskSource<Boolean> taskCompletionSource) {
        super(taskCompletionSource);
        this.listenerKey = listenerKey;
    }

    @Override
    public final Feature[] getRequiredFeatures(ApiManager.ClientConnection<?> apiClient) {
        if (apiClient.listeners.get(listenerKey) != null) {
            throw null;
        }
        // With no listener under the key, no features are required and canRunFor answers false.
        return null;
    }

    @Override
    public final boolean canRunFor(ApiManager.ClientConnection<?> apiClient) {
        if (apiClient.listeners.get(listenerKey) != null) {
            throw null;
        }
        return false;
    }

    @Override
    public final void runTask(ApiManager.ClientConnection<?> apiClient) {
        if (apiClient.listeners.remove(listenerKey) != null) {
            throw null;
        }
        TaskSource<Boolean> source = this.taskSource;
        Boolean result = Boolean.FALSE;
        ResultTask<Boolean> task = source.task;
        // Completion happens once, under the task lock: a task that is already complete keeps its
        // first result and returns early. The listener queue is flushed only after the lock is
        // released, so listeners run without holding it.
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = result;
        }
        task.listenerQueue.flush(task);
    }

    /**
     * Does nothing, so unregister calls are not entered into a PendingCallTracker.
     */
    @Override
    public final void addStatusListener(PendingCallTracker tracker, boolean z) {
    }
}
