package app.internal;

/**
 * Callbacks of a service client.
 */
public interface BaseServiceClient {
    interface SignOutListener {
    }

    interface ConnectionProgressCallbacks {
    }
}
