/*
 * Declares listeners for a connection's outcome: connected with a Bundle, disconnected with an int
 * cause, or failed with a ConnectionResult.
 */
package app.api;

import android.os.Bundle;

import app.common.ConnectionResult;

/**
 * Callbacks a client reports its connection through.
 */
public interface ApiClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onDisconnected(int cause);
    }

    interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
