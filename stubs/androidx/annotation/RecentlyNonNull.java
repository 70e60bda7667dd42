package androidx.annotation;

/**
 * Stand-in for androidx.annotation.RecentlyNonNull (the "recently annotated, not null" marker of the
 * Android SDK stubs), which no served jar holds. A marker only.
 */
public @interface RecentlyNonNull {
}
