package com.selsadex.test;

import org.junit.rules.ExternalResource;

import stub.backend.BackendServer;

/**
 * JUnit rule: the backend stand-in in-process on a free loopback port, with the app pointed at it.
 * (Each test's app starts fresh: FreshApp, robolectric.properties.)
 */
public class Backend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = BackendServer.start(0);
		ShadowBackendAddress.address = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@Override
	protected void after() {
		ShadowBackendAddress.address = null;
		server.stop();
	}
}
