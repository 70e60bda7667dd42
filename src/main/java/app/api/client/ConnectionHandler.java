package app.api.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the StateCallbacks posted with code 1 on the client's looper. The int argument of the
 * constructor is not used.
 */
public final class ConnectionHandler extends Handler {
    public final ApiClientImpl client;

    public ConnectionHandler(ApiClientImpl client, Looper looper, int type) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            ((StateCallback) message.obj).run(client);
        }
    }
}
