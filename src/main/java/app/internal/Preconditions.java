package app.internal;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * NullPointerException with the message when the reference is null.
     */
    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static void assertNotNull(Object reference) {
        checkNotNull(reference, "null reference");
    }
}
