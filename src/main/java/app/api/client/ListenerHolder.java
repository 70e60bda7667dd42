/*
 * Generic listener holder whose nested Key serves as the lookup key into a client connection's
 * listener map, as ListenerUnregisterCall uses it.
 */
package app.api.client;

import java.util.Objects;

/**
 * 处理监听
 */
public final class ListenerHolder<L> {
    /**
     * 监听的关键字
     */
    public static final class Key<L> {
        @Override
        public final boolean equals(Object obj) {
            // Identical references are equal, and an object that is not a Key is never equal.
            if (this == obj) {
                return true;
            }
            if (obj instanceof Key) {
                Objects.requireNonNull((Key) obj);
                throw null;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            System.identityHashCode(null);
            throw null;
        }
    }
}
