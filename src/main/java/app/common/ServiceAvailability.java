package app.common;

/**
 * Checks whether the service a client needs is available.
 */
public final class ServiceAvailability {
}
