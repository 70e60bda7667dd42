/*
 * Declares what a connection manager offers its callers. It has the same connect and disconnect
 * requests and the same two call-submission methods as ConnectionState, except that its disconnect
 * request returns no handled flag. It adds a query for the connected state and a dump.
 */
package app.api.client;

import app.api.Api;
import app.api.Result;

import com.google.android.gms.common.api.internal.BaseImplementation;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Connection manager: connect and disconnect requests, call submission, state and dump.
 */
public interface ConnectionManager {
    void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args);

    /**
     * Connect request.
     */
    void onConnectionSuspended();

    /**
     * Disconnect request.
     */
    void onConnectionLost();

    boolean isConnectedState();

    <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueueCall(T apiCall);

    <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T executeCall(T apiCall);
}
