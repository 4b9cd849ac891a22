package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope, as passed to GoogleApiClient.Builder.addScope.
 */
public final class Scope {

	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return scopeUri;
	}
}
