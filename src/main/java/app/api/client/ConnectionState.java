package app.api.client;

import android.os.Bundle;

import app.api.Api;
import app.api.Result;
import app.common.ConnectionResult;

import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * A state of ApiClientImpl; it decides what each event means.
 */
public interface ConnectionState {
    /**
     * Called when the state is entered.
     */
    void connect();

    /**
     * Connect request.
     */
    void onConnectionSuspended();

    /**
     * Disconnect request; true when handled, so the caller clears the failed clients.
     */
    boolean onConnectionLost();

    void onDisconnected(int cause);

    void onClientFailed(ConnectionResult result, Api<?> api, boolean optional);

    void onConnected(Bundle bundle);

    <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueueCall(T apiCall);

    <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T executeCall(T apiCall);
}
