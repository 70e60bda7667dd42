package app.remote;

/**
 * A call made on a remote service.
 */
public interface RemoteCall {
}
