package app.extension;

/**
 * Options of an API extension.
 */
public interface ExtensionOptions {
}
