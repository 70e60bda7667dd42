/*
 * Describes an API as a name plus the ClientKey of the client that serves it, and declares what
 * such a client offers: connecting with progress callbacks, disconnecting, sign-out, dumping its
 * state, and reporting the features, scopes, service package and minimum service version it needs.
 */
package app.api;

import android.content.Intent;

import app.common.Feature;
import app.internal.BaseServiceClient;
import app.internal.ServiceAccessor;

import com.google.android.gms.common.api.Scope;

import java.io.PrintWriter;
import java.util.Set;

/**
 * An API: its name and the key of the client that serves it.
 */
public final class Api<O> {
    public final String name;
    /**
     * InitialState.onClientFailed records a failed client in pendingCalls under this key, and
     * ConnectedState.executeCall checks that map before running a call.
     */
    public final ClientKey<?> clientKey;

    public Api(String name, ClientKey<?> clientKey) {
        this.name = name;
        this.clientKey = clientKey;
    }

    public interface AnyClient {
    }

    /**
     * A client connection to a service.
     */
    public interface Client extends AnyClient {
        boolean isConnected();

        boolean isConnecting();

        /**
         * InitialState passes itself as the callbacks when it handles the connect request.
         */
        void connect(BaseServiceClient.ConnectionProgressCallbacks callbacks);

        void disconnect();

        void disconnectWithReason(String reason);

        void onUserSignOut(BaseServiceClient.SignOutListener listener);

        void dump(String prefix, PrintWriter printWriter);

        Feature[] getAvailableFeatures();

        String getServicePackageName();

        void getRemoteService(ServiceAccessor accessor, Set<Scope> scopes);

        void reset();

        String getLastDisconnectMessage();

        Set<Scope> getRequiredScopes();

        Intent getStartIntent();

        boolean requiresSignIn();

        boolean requiresServiceApp();

        int getMinServiceVersion();
    }

    /**
     * Key of a client; keys compare by identity.
     */
    public static final class ClientKey<C> {
    }

    public interface ClientBuilder<T, O> {
    }
}
