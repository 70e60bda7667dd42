package com.google.android.gms.common.api;

import android.app.PendingIntent;

/**
 * Stand-in for Play Services' com.google.android.gms.common.api.Status (not served with these
 * members): a status code, its message and, when the failure can be resolved, the resolution.
 */
public final class Status {
    public final int statusCode;
    public final String statusMessage;
    /**
     * The resolution; non-null means the failure is resolvable.
     */
    public final PendingIntent f;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.f = resolution;
    }
}
