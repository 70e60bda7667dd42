package app.api.client;

/**
 * Posted when a remote died under a call: the client is treated as disconnected (cause 1).
 */
public final class ConnectionLostCallback extends StateCallback {
    public final ConnectedState owner;

    public ConnectionLostCallback(ConnectedState owner, ConnectionState state) {
        super(state);
        this.owner = owner;
    }

    @Override
    protected void act() {
        owner.onDisconnected(1);
    }
}
