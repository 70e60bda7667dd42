package com.google.android.gms.common.api.internal;

import app.api.client.ResultReleaseListener;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for Play Services' BasePendingResult: a result set once, either a value or a failure
 * Status; when it is set, the waiting listeners and then the release callback are told.
 */
public abstract class BasePendingResult<R> {
    /**
     * The lock.
     */
    public final Object a = new Object();
    /**
     * Listeners waiting for the result, guarded by a.
     */
    public final ArrayList<ResultReleaseListener> e = new ArrayList<>();
    public R result;
    public Status status;
    private boolean ready;
    private Consumer<BasePendingResult<?>> releaseCallback;

    public final boolean isReady() {
        synchronized (a) {
            return ready;
        }
    }

    /**
     * Sets the callback told when the result is set.
     */
    public final void h(Consumer<BasePendingResult<?>> releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    public final void setResult(R result) {
        complete(result, null);
    }

    /**
     * Sets a failed result; IllegalStateException if a result is already set.
     */
    public final void setFailedResult(Status status) {
        complete(null, status);
    }

    private void complete(R result, Status status) {
        ArrayList<ResultReleaseListener> listeners;
        synchronized (a) {
            if (ready) {
                throw new IllegalStateException("Result has already been set");
            }
            this.result = result;
            this.status = status;
            ready = true;
            listeners = new ArrayList<>(e);
            e.clear();
        }
        for (ResultReleaseListener listener : listeners) {
            listener.onResultReady();
        }
        Consumer<BasePendingResult<?>> callback = releaseCallback;
        if (callback != null) {
            callback.accept(this);
        }
    }
}
