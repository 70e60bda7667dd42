/*
 * Runnable that tells the wrapped client connection its client has connected, so the notification
 * can be scheduled as a task.
 */
package app.api.client;

/**
 * 连接任务
 */
public final class ConnectionTask implements Runnable {
    public final ApiManager.ClientConnection client;

    /**
     * 构造方法
     */
    public ConnectionTask(ApiManager.ClientConnection client) {
        this.client = client;
    }

    /**
     * 线程执行方法
     */
    @Override
    public final void run() {
        client.onClientConnected();
    }
}
