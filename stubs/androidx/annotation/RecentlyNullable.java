package androidx.annotation;

/**
 * Stand-in for androidx.annotation.RecentlyNullable (the "recently annotated, nullable" marker of the
 * Android SDK stubs), which no served jar holds. A marker only.
 */
public @interface RecentlyNullable {
}
