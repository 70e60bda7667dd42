package app.api.client;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;

import app.api.Api;
import app.common.ConnectionResult;

import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * The manager's handler, on its looper, and one ClientConnection per client.
 */
public final class ApiManager {
    public final Handler handler;

    public ApiManager(Looper looper) {
        this.handler = new Handler(looper);
    }

    /**
     * One client: calls wait in its queue until it connects, then run on it.
     */
    public static final class ClientConnection<O> {
        public final Api.Client client;
        public final Map<ListenerHolder.Key<?>, Object> listeners = new HashMap<>();
        private final Queue<ApiCall> queue = new ArrayDeque<>();
        private boolean connected;

        public ClientConnection(Api.Client client) {
            this.client = client;
        }

        /**
         * Runs the call at once when connected, else queues it.
         */
        public void execute(ApiCall call) {
            queue.add(call);
            if (connected) {
                runQueued();
            }
        }

        public void onClientConnected() {
            connected = true;
            runQueued();
        }

        /**
         * The queued calls wait for the next connection.
         */
        public void onConnectionSuspended(int cause) {
            connected = false;
        }

        /**
         * Each queued call fails with status 17 (client not connected).
         */
        public void onClientConnectionFailed(ConnectionResult result, Exception exception) {
            connected = false;
            while (!queue.isEmpty()) {
                queue.remove().failWithStatus(new Status(17, null));
            }
        }

        private void runQueued() {
            while (connected && !queue.isEmpty()) {
                try {
                    queue.peek().runOnClient(this);
                    queue.remove();
                } catch (DeadObjectException e) {
                    // The call stays queued for the next connection.
                    onConnectionSuspended(1);
                }
            }
        }
    }
}
