package app.api.client;

/**
 * Told when the connection goes down.
 */
public interface StatusReporter {
    void reportDisconnected(int cause);
}
