/*
 * ApiCall that runs a TaskMethod against the connected client and settles a TaskSource. Success is
 * left to the method, remote errors become status exceptions, and runtime errors are set on the
 * task directly. addStatusListener tracks the source in a PendingCallTracker until the task
 * completes.
 */
package app.api.client;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.api.Api;
import app.api.ResolvableStatusException;
import app.api.StatusException;
import app.callback.TaskCompletionListener;
import app.common.Feature;
import app.mapping.ExceptionMapper;
import app.tasks.TaskExecutors;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

public final class TaskApiCall<ResultT> extends FeatureAwareApiCall {
    public final TaskMethod<Api.AnyClient, ResultT> method;
    public final TaskSource<ResultT> taskCompletionSource;
    public final ExceptionMapper exceptionMapper;

    public TaskApiCall(TaskMethod taskMethod, TaskSource taskCompletionSource, ExceptionMapper exceptionMapper) {
        super(2);
        this.taskCompletionSource = taskCompletionSource;
        this.method = taskMethod;
        this.exceptionMapper = exceptionMapper;
        // Because auto-resolving methods are rejected here, canRunFor, which returns
        // method.autoResolve, always answers false for a constructed instance.
        if (taskMethod.autoResolve) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final void failWithStatus(Status status) {
        TaskSource<ResultT> source = taskCompletionSource;
        ExceptionMapper mapper = exceptionMapper;
        Objects.requireNonNull(mapper);
        // A status whose f field is non-null produces a ResolvableStatusException; any other
        // status produces a plain StatusException.
        source.setException(status.f != null ? new ResolvableStatusException(status) : new StatusException(status));
    }

    @Override
    public final void runOnClient(ApiManager.ClientConnection<?> apiClient) {
        try {
            try {
                // The unreachable throw lets the compiler accept the DeadObjectException and
                // RemoteException catch clauses, since execute declares no checked exceptions.
                if (false) {
                    throw (DeadObjectException) null;
                }
                method.execute(apiClient.client, taskCompletionSource);
                return;
            } catch (DeadObjectException e) {
                // A dead remote is rethrown untouched, and the outer handler passes it on through
                // sneakyThrow even though this override declares no exceptions.
                throw e;
            } catch (RemoteException e) {
                // Other remote failures map to status code 19, named after the exception class.
                failWithStatus(ApiCall.statusFromRemoteException(e));
                return;
            } catch (RuntimeException e) {
                failWithException(e);
                return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    /**
     * 添加状态监听
     */
    @Override
    public final void addStatusListener(PendingCallTracker tracker, boolean z) {
        TaskSource<ResultT> source = taskCompletionSource;
        tracker.pendingTasks.put(source, Boolean.valueOf(z));
        // The completion listener is dispatched on TaskExecutors.DEFAULT_EXECUTOR rather than run
        // directly by whoever completes the task.
        source.task.addOnCompleteListener(TaskExecutors.DEFAULT_EXECUTOR, new TaskCompletionListener(tracker, source));
    }

    @Override
    public final void failWithException(Exception exception) {
        taskCompletionSource.setException(exception);
    }

    @Override
    public final Feature[] getRequiredFeatures(ApiManager.ClientConnection<?> apiClient) {
        // May be null, since TaskMethod accepts null features.
        return method.features;
    }

    @Override
    public final boolean canRunFor(ApiManager.ClientConnection<?> apiClient) {
        return method.autoResolve;
    }

    // 重新抛出执行方法未声明的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchecked. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); no value is
        // ever returned.
        throw (T) thrown;
    }
}
