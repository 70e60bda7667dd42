/*
 * Placeholder Api.Client that is also a ServiceConnection and returns fixed, empty answers. It
 * reports no available features, no required scopes, no last disconnect message, a blank Intent,
 * no sign-in or service-app requirement and a minimum service version of 0. Its dump, reset,
 * remote-service and sign-out hooks do nothing.
 */
package app.api.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import app.api.Api;
import app.common.Feature;
import app.internal.BaseServiceClient;
import app.internal.Preconditions;
import app.internal.ServiceAccessor;

import com.google.android.gms.common.api.Scope;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class StubConnection implements ServiceConnection, Api.Client {
    @Override
    public final boolean isConnected() {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final void onUserSignOut(@RecentlyNonNull BaseServiceClient.SignOutListener listener) {
    }

    @Override
    public final boolean isConnecting() {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final void dump(@RecentlyNonNull String prefix, @RecentlyNonNull PrintWriter printWriter) {
    }

    @Override
    @RecentlyNonNull
    public final Feature[] getAvailableFeatures() {
        // A fresh zero-length array on each call, so callers iterating over the features see none.
        return new Feature[0];
    }

    @Override
    @RecentlyNonNull
    public final String getServicePackageName() {
        Preconditions.assertNotNull(null);
        throw null;
    }

    @Override
    public final void getRemoteService(ServiceAccessor accessor, Set<Scope> scopes) {
    }

    @Override
    public final void reset() {
    }

    @Override
    @RecentlyNullable
    public final String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public final Set<Scope> getRequiredScopes() {
        // The shared immutable empty set, so adding to it throws UnsupportedOperationException.
        return Collections.emptySet();
    }

    @Override
    public final void connect(@RecentlyNonNull BaseServiceClient.ConnectionProgressCallbacks callbacks) {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final void onServiceConnected(@RecentlyNonNull ComponentName componentName, @RecentlyNonNull IBinder iBinder) {
        throw null;
    }

    @Override
    public final void onServiceDisconnected(@RecentlyNonNull ComponentName componentName) {
        throw null;
    }

    @Override
    public final void disconnect() {
        Thread.currentThread();
        throw null;
    }

    @Override
    public final void disconnectWithReason(@RecentlyNonNull String reason) {
        Thread.currentThread();
        throw null;
    }

    @Override
    @RecentlyNonNull
    public final Intent getStartIntent() {
        // An Intent with no action or component, built new on each call.
        return new Intent();
    }

    @Override
    public final boolean requiresSignIn() {
        return false;
    }

    @Override
    public final boolean requiresServiceApp() {
        return false;
    }

    @Override
    public final int getMinServiceVersion() {
        return 0;
    }
}
