package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;

import app.api.Api;
import app.api.Result;

/**
 * Stand-in for Play Services' BaseImplementation, for its API method call.
 */
public class BaseImplementation {
    /**
     * Stand-in for Play Services' API method call (a pending result run on the client its key
     * names). Subclasses run the call and set its result.
     */
    public abstract static class ApiMethodImpl<R extends Result, A extends Api.AnyClient> extends BasePendingResult<R> {
        private final Api.ClientKey<?> clientKey;

        public ApiMethodImpl(Api.ClientKey<?> clientKey) {
            this.clientKey = clientKey;
        }

        /**
         * Key of the client the call runs on.
         */
        public final Api.ClientKey<?> getClientKey() {
            return clientKey;
        }

        /**
         * Mark taken before the call is handed on; nothing reads it.
         */
        public final void i() {
        }

        /**
         * Runs the call on its client.
         */
        public abstract void run(Api.AnyClient client) throws DeadObjectException;
    }
}
