package app.extension;

/**
 * The client of an API extension.
 */
public interface ExtensionClient {
}
