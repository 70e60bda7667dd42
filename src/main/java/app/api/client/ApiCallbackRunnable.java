/*
 * Runnable that tells the wrapped client connection its connection was suspended when run, passing
 * along the cause code it was built with.
 */
package app.api.client;

/**
 * ApiManager.ClientConnection 包装类
 */
public final class ApiCallbackRunnable implements Runnable {
    public final ApiManager.ClientConnection callback;
    public final int code;

    public ApiCallbackRunnable(ApiManager.ClientConnection callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        callback.onConnectionSuspended(code);
    }
}
