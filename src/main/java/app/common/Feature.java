package app.common;

/**
 * A feature a service offers and a call may need.
 */
public final class Feature {
}
