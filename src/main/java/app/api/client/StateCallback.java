package app.api.client;

/**
 * Work posted by a state; it runs under the lock, and only if that state is still current.
 */
public abstract class StateCallback {
    public final ConnectionState state;

    public StateCallback(ConnectionState state) {
        this.state = state;
    }

    public final void run(ApiClientImpl client) {
        client.lock.lock();
        try {
            if (client.state == state) {
                act();
            }
        } finally {
            client.lock.unlock();
        }
    }

    protected abstract void act();
}
