/*
 * Runs a subclass's runTask on a client and turns every failure into an exception on the
 * TaskSource, so listeners of its task learn of it. Remote failures become a StatusException, and
 * runtime exceptions pass through unchanged.
 */
package app.api.client;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.api.StatusException;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;

/**
 * A listener call whose outcome completes a TaskSource.
 */
public abstract class ListenerTaskCall<T> extends FeatureAwareApiCall {
    public final TaskSource<T> taskSource;

    public ListenerTaskCall(TaskSource<T> taskSource) {
        super(4);
        this.taskSource = taskSource;
    }

    public abstract void runTask(ApiManager.ClientConnection<?> apiClient) throws RemoteException;

    @Override
    public void failWithStatus(Status status) {
        taskSource.setException(new StatusException(status));
    }

    @Override
    public void failWithException(Exception exception) {
        taskSource.setException(exception);
    }

    @Override
    public void runOnClient(ApiManager.ClientConnection<?> apiClient) throws DeadObjectException {
        try {
            runTask(apiClient);
        } catch (DeadObjectException e) {
            failWithStatus(ApiCall.statusFromRemoteException(e));
            // Rethrown so ClientConnection.runQueued keeps the call queued and marks the
            // connection suspended. The task already carries this failure, and TaskSource ignores
            // later completions.
            throw e;
        } catch (RemoteException e) {
            failWithStatus(ApiCall.statusFromRemoteException(e));
        } catch (RuntimeException e) {
            failWithException(e);
        }
    }
}
