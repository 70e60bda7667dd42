/*
 * ConnectionState for a connected client. Calls run straight away against their Api.Client, while
 * a lost or ended connection resets the owning ApiClientImpl to a fresh connecting state.
 * Suspension, client failure, connect and connected events do nothing here.
 */
package app.api.client;

import android.os.Bundle;
import android.os.DeadObjectException;

import app.api.Api;
import app.api.Result;
import app.common.ConnectionResult;
import app.internal.Preconditions;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.Objects;

public final class ConnectedState implements ConnectionState {
    public final ApiClientImpl client;

    /**
     * 构造方法
     *  参数:
     *      : client
     */
    public ConnectedState(ApiClientImpl client) {
        this.client = client;
    }
    /**
     * 暂停
     */
    @Override
    public final void onConnectionSuspended() {
    }
    /**
     * 连接失败
     */
    @Override
    public final boolean onConnectionLost() {
        ManagedApiClient managedClient = client.managedClient;
        Objects.requireNonNull(managedClient);
        // Returning true tells ApiClientImpl.onConnectionLost to clear its pending markers.
        client.setFailedState(null);
        return true;
    }
    /**
     * 从服务器断开
     */
    @Override
    public final void onDisconnected(int cause) {
        client.setFailedState(null);
        // By the time the cause is reported, the state has already been replaced.
        client.statusReporter.reportDisconnected(cause);
    }
    /**
     * 方法失败
     */
    @Override
    public final void onClientFailed(ConnectionResult result, Api<?> api, boolean optional) {
    }
    /**
     * 连接完成
     */
    @Override
    public final void onConnected(Bundle bundle) {
    }
    /**
     * 提交调用 1
     */
    @Override
    public final <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueueCall(T apiCall) {
        executeCall(apiCall);
        return apiCall;
    }

    /**
     * 连接
     */
    @Override
    public final void connect() {
    }
    /**
     * 提交调用 2
     */
    @Override
    public final <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T executeCall(T apiCall) {
        try {
            // The call joins the result registry and gets its release callback before it runs, so
            // it stays tracked even if running fails.
            ResultRegistry registry = client.managedClient.resultRegistry;
            registry.results.add(apiCall);
            apiCall.h(registry.releaseCallback);
            Api.Client apiClient = client.managedClient.clients.get(apiCall.getClientKey());
            // Throws when the call's client key was never requested for this client.
            Preconditions.checkNotNull(apiClient, "Appropriate Api was not requested.");
            // When a key is marked in pendingCalls and its client is disconnected, the call fails
            // with status 17 instead of running. A disconnected client without a marker still has
            // the call run on it.
            if (!apiClient.isConnected() && client.pendingCalls.containsKey(apiCall.getClientKey())) {
                apiCall.setFailedResult(new Status(17, null));
            } else {
                apiCall.run(apiClient);
            }
        } catch (DeadObjectException e) {
            // A dead remote is handled by posting a connection-lost callback to the handler rather
            // than inline, and the call is still returned.
            client.postCallback(new ConnectionLostCallback(this, this));
        }
        return apiCall;
    }
}
