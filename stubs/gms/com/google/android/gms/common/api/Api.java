package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API key, as passed to GoogleApiClient.Builder.addApi.
 */
public final class Api {
}
