/*
 * Runnable that disconnects a signed-out client, giving the client's class name as the reason.
 */
package app.api.client;

import app.api.Api;

public final class SignOutLogger implements Runnable {
    public final SignOutCallback callback;

    /**
     * 构造方法
     * 功能
     *      : 1.赋值
     */
    public SignOutLogger(SignOutCallback callback) {
        this.callback = callback;
    }
    /**
     * 线程执行方法
     */
    @Override
    public final void run() {
        Api.Client apiClient = callback.client.client;
        // For a client class named a.B, the reason reads "a.B disconnecting because it was signed
        // out."
        String name = apiClient.getClass().getName().concat(" disconnecting because it was signed out.");
        apiClient.disconnectWithReason(name);
    }
}
