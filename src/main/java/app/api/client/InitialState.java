package app.api.client;

import android.os.Bundle;

import app.api.Api;
import app.api.Result;
import app.common.ConnectionResult;
import app.internal.BaseServiceClient;

import com.google.android.gms.common.api.internal.BaseImplementation;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * State before the clients connect: calls are queued; once every client is connected or has
 * failed, the client moves to ConnectedState, which runs the queue.
 */
public final class InitialState implements ConnectionState, BaseServiceClient.ConnectionProgressCallbacks {
    public final ApiClientImpl client;
    private final Queue<BaseImplementation.ApiMethodImpl<?, ?>> queue = new ArrayDeque<>();

    public InitialState(ApiClientImpl client) {
        this.client = client;
    }

    /**
     * Nothing starts on entry; the clients connect on the connect request.
     */
    @Override
    public void connect() {
    }

    /**
     * Connect request: every client connects.
     */
    @Override
    public void onConnectionSuspended() {
        for (Api.Client apiClient : client.clientsByKey.values()) {
            apiClient.connect(this);
        }
    }

    /**
     * Disconnect request: the queued calls are dropped.
     */
    @Override
    public boolean onConnectionLost() {
        queue.clear();
        return true;
    }

    @Override
    public void onDisconnected(int cause) {
    }

    /**
     * The failed client is recorded; calls for it then fail with status 17.
     */
    @Override
    public void onClientFailed(ConnectionResult result, Api<?> api, boolean optional) {
        client.pendingCalls.put(api.clientKey, result);
        onConnected(null);
    }

    @Override
    public void onConnected(Bundle bundle) {
        for (Map.Entry<Api.ClientKey<?>, Api.Client> entry : client.clientsByKey.entrySet()) {
            if (!entry.getValue().isConnected() && !client.pendingCalls.containsKey(entry.getKey())) {
                return;
            }
        }
        ConnectionState connected = new ConnectedState(client);
        client.state = connected;
        connected.connect();
        client.condition.signalAll();
        while (!queue.isEmpty()) {
            connected.executeCall(queue.remove());
        }
    }

    @Override
    public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueueCall(T apiCall) {
        queue.add(apiCall);
        return apiCall;
    }

    @Override
    public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T executeCall(T apiCall) {
        throw new IllegalStateException("ApiClient is not connected yet.");
    }
}
