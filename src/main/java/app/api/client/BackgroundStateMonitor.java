package app.api.client;

/**
 * Tells its listeners when the app goes to or comes back from the background.
 */
public final class BackgroundStateMonitor {
    public interface Listener {
        void onStateChanged(boolean background);
    }
}
