/*
 * Builds a minimal setup for the api client tests: a FakeClient registered under KEY, an EchoCall
 * that returns its text as an Echo result, and task calls built from a TaskMethod. newApiClient
 * wires the client, its ClientCallbackHolder and a ManagedApiClient into one ApiClientImpl on the
 * main looper. FakeClient reports connect results synchronously through that holder, and its fails
 * and dead flags let the tests choose between a failed connect and a call that throws
 * DeadObjectException.
 */
package app.api.client;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;

import app.api.Api;
import app.api.Result;
import app.common.ConnectionResult;
import app.common.Feature;
import app.common.ServiceAvailability;
import app.internal.BaseServiceClient;
import app.internal.ClientSettings;
import app.internal.ServiceAccessor;
import app.mapping.ExceptionMapper;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.BaseImplementation;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.RuntimeEnvironment;

/**
 * What a caller of the library writes: one client, a call that echoes its text, and a task call.
 */
final class ApiClientFixture {
    /**
     * Ties EchoCall to FakeClient: calls built with this key run on the client stored under it.
     */
    static final Api.ClientKey<FakeClient> KEY = new Api.ClientKey<>();
    static final Api<?> API = new Api<>("echo", KEY);

    static ApiClientImpl newApiClient(FakeClient client, StatusReporter reporter) {
        Map<Api.ClientKey<?>, Api.Client> clients = Map.of(KEY, client);
        client.holder = new ClientCallbackHolder(API, false);
        // The holder is created and set on the client before the impl is built, because
        // FakeClient.connect reports through it; the holder list is an ArrayList so it can be
        // changed later.
        return new ApiClientImpl(RuntimeEnvironment.getApplication(), new ManagedApiClient(clients), new ReentrantLock(),
                Looper.getMainLooper(), new ServiceAvailability(), clients, new ClientSettings(), Map.of(API, true), null,
                new ArrayList<>(List.of(client.holder)), reporter);
    }

    /**
     * A task call that completes with the text, or fails with what the method throws.
     */
    static TaskApiCall<String> taskCall(String text) {
        // No features and auto-resolve off; TaskApiCallTest shows a TaskApiCall refuses a method
        // with auto-resolve on.
        TaskMethod<Api.AnyClient, String> method = new TaskMethod<Api.AnyClient, String>(null, false) {
            @Override
            public void execute(Api.AnyClient client, TaskSource<String> source) {
                // A null text makes execute throw, so TaskApiCallTest can check that a thrown
                // exception becomes the task's failure with message "no text".
                if (text == null) {
                    throw new IllegalStateException("no text");
                }
                source.setResult(text);
            }
        };
        return new TaskApiCall<>(method, new TaskSource<String>(), new ExceptionMapper());
    }

    static final class Echo implements Result {
        final String text;

        Echo(String text) {
            this.text = text;
        }
    }

    /**
     * Echoes its text as an Echo result once run on a live client.
     */
    static final class EchoCall extends BaseImplementation.ApiMethodImpl<Echo, Api.AnyClient> {
        final String text;

        EchoCall(String text) {
            super(KEY);
            this.text = text;
        }

        @Override
        public void run(Api.AnyClient client) throws DeadObjectException {
            // Throws before setResult, so a dead remote leaves the call without a result and not
            // ready.
            if (((FakeClient) client).dead) {
                throw new DeadObjectException();
            }
            setResult(new Echo(text));
        }
    }

    /**
     * Connects, or fails to, as soon as it is asked, and reports it through its holder.
     */
    static final class FakeClient implements Api.Client {
        /**
         * Set by newApiClient; connect reports through it, so a FakeClient built without
         * newApiClient must not be connected.
         */
        ClientCallbackHolder holder;
        boolean connected;
        boolean fails;
        boolean dead;

        @Override
        public void connect(BaseServiceClient.ConnectionProgressCallbacks callbacks) {
            // Set before the holder is told, so isConnected already reports the outcome during the
            // callback.
            connected = !fails;
            if (fails) {
                holder.onConnectionFailed(new ConnectionResult());
            } else {
                holder.onConnected(null);
            }
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // connect finishes at once, so the client is never in a connecting state.
            return false;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnectWithReason(String reason) {
            connected = false;
        }

        /**
         * The methods from here on are no-ops or fixed values the tests never rely on.
         */
        @Override
        public void onUserSignOut(BaseServiceClient.SignOutListener listener) {
        }

        @Override
        public void dump(String prefix, PrintWriter printWriter) {
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public String getServicePackageName() {
            return "echo";
        }

        @Override
        public void getRemoteService(ServiceAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public void reset() {
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getRequiredScopes() {
            return Set.of();
        }

        @Override
        public Intent getStartIntent() {
            return new Intent();
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean requiresServiceApp() {
            return false;
        }

        @Override
        public int getMinServiceVersion() {
            return 0;
        }
    }
}
