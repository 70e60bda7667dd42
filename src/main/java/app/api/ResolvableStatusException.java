package app.api;

import com.google.android.gms.common.api.Status;

/**
 * A call that failed with a Status that carries a resolution.
 */
public final class ResolvableStatusException extends StatusException {
    public ResolvableStatusException(Status status) {
        super(status);
    }
}
