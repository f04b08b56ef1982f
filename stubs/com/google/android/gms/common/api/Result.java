package com.google.android.gms.common.api;

/** Stand-in for Play services' call result. */
public interface Result {
}
