package app.api.client;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * Results of the calls that ran and are not yet released; a result leaves once it is set.
 */
public final class ResultRegistry {
    public final Set<BasePendingResult<?>> results = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    public final Consumer<BasePendingResult<?>> releaseCallback = results::remove;
}
