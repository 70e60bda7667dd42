/*
 * Adapts a BaseImplementation.ApiMethodImpl to the ApiCall contract. Running invokes the method on
 * the connection's client, and failures become failed results on the method. Tracking registers
 * the method as a pending result whose release listener fires once it is ready.
 */
package app.api.client;

import android.os.DeadObjectException;
import android.util.Log;

import app.api.Api;
import app.api.Result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Objects;

/**
 *
 * @param <A> API 调用
 */
public final class ClientApiCall<A extends BaseImplementation.ApiMethodImpl<? extends Result, Api.AnyClient>> extends ApiCall {
    public final A apiMethod;

    /**
     * 构造方法
     *  参数:
     *      : callId // 序列id
     *      : A extends BaseImplementation.ApiMethodImpl
     */
    public ClientApiCall(int callId, A apiMethod) {
        super(callId);
        this.apiMethod = apiMethod;
    }
    /**
     * 方法返回失败数据
     */
    @Override
    public final void failWithStatus(Status status) {
        // If the method refuses the failed result with IllegalStateException, the problem is only
        // logged, so that exception does not escape to the caller.
        try {
            this.apiMethod.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }
    /**
     * 流程失败
     */
    @Override
    public final void failWithException(Exception exception) {
        String simpleName = exception.getClass().getSimpleName();
        String localizedMessage = exception.getLocalizedMessage();
        // Sizes the builder for the name, ": " and the message; String.valueOf turns a null
        // message into "null", matching what append writes. IllegalArgumentException("bad") needs
        // 24 + 2 + 3 = 29 characters and gives status 10 "IllegalArgumentException: bad".
        int capacity = String.valueOf(localizedMessage).length() + simpleName.length() + 2;
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(simpleName).append(": ").append(localizedMessage);
        Status status = new Status(10, sb.toString());
        try {
            this.apiMethod.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }
    /**
     * 运行流程在方法服务器
     */
    @Override
    public final void runOnClient(ApiManager.ClientConnection<?> apiClient) throws DeadObjectException {
        try {
            // Runtime exceptions become a failed result, while DeadObjectException passes up to
            // the caller.
            this.apiMethod.run(apiClient.client);
        } catch (RuntimeException e) {
            failWithException(e);
        }
    }
    /**
     * 添加状态监听
     */
    @Override
    public final void addStatusListener(PendingCallTracker tracker, boolean z) {
        BasePendingResult result = this.apiMethod;
        tracker.pendingResults.put(result, Boolean.valueOf(z));
        ResultReleaseListener listener = new ResultReleaseListener(tracker, result);
        Objects.requireNonNull(result);
        // Checking readiness and adding the listener under the result's own lock means a result
        // that completes concurrently cannot slip between the check and the registration.
        synchronized (result.a) {
            if (result.isReady()) {
                listener.onResultReady();
            } else {
                result.e.add(listener);
            }
        }
    }
}
