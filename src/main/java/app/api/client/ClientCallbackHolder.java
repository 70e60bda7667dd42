/*
 * Per-API relay for connection callbacks: each event is forwarded to the attached ClientCallbacks,
 * and failures are tagged with this holder's Api and optional flag.
 */
package app.api.client;

import android.os.Bundle;

import app.api.Api;
import app.api.ApiClient;
import app.common.ConnectionResult;
import app.internal.Preconditions;

public final class ClientCallbackHolder implements ApiClient.ConnectionCallbacks, ApiClient.ConnectionFailedListener {

    /**
     * Not set by the constructor; ApiClientImpl assigns it, and all three callbacks go through
     * getCallbacks, which throws while it is still null.
     */
    public ClientCallbacks callbacks;
    public final Api<?> apiKey;
    public final boolean optional;

    // 赋值
    public ClientCallbackHolder(Api<?> apiKey, boolean optional) {
        this.apiKey = apiKey;
        this.optional = optional;
    }

    /**
     * 获取回调
     */
    public final ClientCallbacks getCallbacks() {
        Preconditions.checkNotNull(callbacks, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
        return callbacks;
    }

    /**
     * 异常回调
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        getCallbacks().onClientFailed(result, apiKey, optional);
    }
    /**
     * 断开连接
     */
    @Override
    public final void onDisconnected(int cause) {
        getCallbacks().onDisconnected(cause);
    }
    /**
     * 连接方法
     */
    @Override
    public final void onConnected(Bundle bundle) {
        getCallbacks().onConnected(bundle);
    }
}
