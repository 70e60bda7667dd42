/*
 * Holds one pending result and its tracker. onResultReady removes that result from pendingResults
 * at once, instead of waiting for the weak key to be collected.
 */
package app.api.client;

import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Stops tracking a result once it is ready.
 */
public final class ResultReleaseListener {
    public final PendingCallTracker tracker;
    public final BasePendingResult<?> result;

    public ResultReleaseListener(PendingCallTracker tracker, BasePendingResult<?> result) {
        this.tracker = tracker;
        this.result = result;
    }

    public void onResultReady() {
        tracker.pendingResults.remove(result);
    }
}
