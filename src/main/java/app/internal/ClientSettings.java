package app.internal;

/**
 * Settings shared by the clients of one connection.
 */
public final class ClientSettings {
}
