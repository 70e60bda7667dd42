package app.api.client;

/**
 * Posted when a remote died under a call: the client is treated as disconnected (cause 1).
 */
public final class ConnectionLostCallback extends StateCallback {
    public final DisconnectedState owner;

    public ConnectionLostCallback(DisconnectedState owner, ConnectionState state) {
        super(state);
        this.owner = owner;
    }

    @Override
    protected void act() {
        owner.onDisconnected(1);
    }
}
