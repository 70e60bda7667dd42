/*
 * Runnable that reports the stored ConnectionResult to the client connection's failure handler,
 * passing null as the second argument.
 */
package app.api.client;

import app.common.ConnectionResult;

/**
 * 连接失败
 */
public final class ConnectionFailedTask implements Runnable {
    public final ApiManager.ClientConnection client;
    public final ConnectionResult result;

    public ConnectionFailedTask(ApiManager.ClientConnection client, ConnectionResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public final void run() {
        client.onClientConnectionFailed(result, null);
    }
}
