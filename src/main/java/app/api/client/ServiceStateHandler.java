/*
 * Listens for background-state changes and passes each one to the ApiManager's handler as message
 * 1 carrying the boxed flag, so it is handled on that handler's thread.
 */
package app.api.client;

import android.os.Handler;

public final class ServiceStateHandler implements BackgroundStateMonitor.Listener {
    public final ApiManager client;

    /**
     * 初始化赋
     */
    public ServiceStateHandler (ApiManager client) {
        this.client = client;
    }

    @Override
    public final void onStateChanged(boolean background) {
        Handler handler = client.handler;
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(background)));
    }
}
