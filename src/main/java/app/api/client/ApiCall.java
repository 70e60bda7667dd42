/*
 * Base for one queued API call. A subclass runs its work against a connected client through
 * runOnClient, reports failure either as a Status or as an Exception, and lets a
 * PendingCallTracker follow its result through addStatusListener.
 */
package app.api.client;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * 执行任务
 */
public abstract class ApiCall {
    public final int callId;

    /**
     * 构造
     */
    public ApiCall(int callId) {
        this.callId = callId;
    }

    /**
     * 方法失败
     */
    public abstract void failWithStatus(Status status);

    /**
     * 失败
     */
    public abstract void failWithException(Exception exception);

    /**
     * 业务执行方法
     */
    public abstract void runOnClient(ApiManager.ClientConnection<?> apiClient)
            throws DeadObjectException;

    /**
     * 添加状态监听
     */
    public abstract void addStatusListener(PendingCallTracker tracker, boolean z);

    /**
     * Builds a Status with code 19 whose message is the exception's simple class name, a colon and
     * its localized message. A RemoteException with message "gone" gives "RemoteException: gone",
     * and a null message becomes the text "null" through string concatenation.
     */
    public static Status statusFromRemoteException(RemoteException exception) {
        String simpleName = exception.getClass().getSimpleName();
        String localizedMessage = exception.getLocalizedMessage();
        return new Status(19, simpleName + ": " + localizedMessage);
    }
}
