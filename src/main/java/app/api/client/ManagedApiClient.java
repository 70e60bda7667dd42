package app.api.client;

import app.api.Api;

import java.util.Map;

/**
 * The clients calls run on, by key, and the registry of their results.
 */
public final class ManagedApiClient {
    public final ResultRegistry resultRegistry = new ResultRegistry();
    public final Map<Api.ClientKey<?>, Api.Client> clients;

    public ManagedApiClient(Map<Api.ClientKey<?>, Api.Client> clients) {
        this.clients = clients;
    }
}
