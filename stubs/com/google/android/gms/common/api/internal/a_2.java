package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;

import app.api.Api;
import app.api.Result;

/**
 * Stand-in for Play Services' API method call (a pending result run on the client its key names).
 * Subclasses run the call in l and set its result.
 */
public abstract class a_2<R extends Result, A extends Api.AnyClient> extends BasePendingResult<R> {
    /**
     * Key of the client the call runs on.
     */
    public final Api.ClientKey<?> n;

    public a_2(Api.ClientKey<?> clientKey) {
        this.n = clientKey;
    }

    /**
     * Mark taken before the call is handed on; nothing reads it.
     */
    public final void i() {
    }

    /**
     * Runs the call on its client.
     */
    public abstract void l(Api.AnyClient client) throws DeadObjectException;
}
