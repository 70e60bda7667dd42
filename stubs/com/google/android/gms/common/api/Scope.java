package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' com.google.android.gms.common.api.Scope: a type only, the element
 * of a client's scope set.
 */
public final class Scope {
}
