package com.google.android.gms.location;

/**
 * Stand-in for a fused location request. The stand-in provider answers every request with one
 * fix, so a request carries no settings.
 */
public final class LocationRequest {
}
