package app.internal;

/**
 * Gives a client access to its remote service.
 */
public interface ServiceAccessor {
}
