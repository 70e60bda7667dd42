package app.api;

/**
 * The result of an API call.
 */
public interface Result {
}
