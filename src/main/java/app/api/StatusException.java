package app.api;

import com.google.android.gms.common.api.Status;

/**
 * A call that failed with a Status.
 */
public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        super(status.statusCode + ": " + status.statusMessage);
        this.status = status;
    }
}
