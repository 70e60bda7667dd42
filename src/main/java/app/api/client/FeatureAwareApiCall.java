package app.api.client;

import app.common.Feature;

/**
 * A call that names the features it needs from the client.
 */
public abstract class FeatureAwareApiCall extends ApiCall {
    public FeatureAwareApiCall(int callId) {
        super(callId);
    }

    public abstract Feature[] getRequiredFeatures(ApiManager.ClientConnection<?> apiClient);

    public abstract boolean canRunFor(ApiManager.ClientConnection<?> apiClient);
}
