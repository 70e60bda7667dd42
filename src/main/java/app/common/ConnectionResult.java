package app.common;

/**
 * The outcome of a client's connection attempt.
 */
public final class ConnectionResult {
}
