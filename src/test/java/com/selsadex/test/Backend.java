package com.selsadex.test;

import org.junit.rules.ExternalResource;

import stub.backend.BackendServer;

/**
 * JUnit rule: a fresh start of the app, and the backend stand-in in-process on a free loopback port
 * with the app pointed at it.
 */
public class Backend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		App.freshProcess();
		server = BackendServer.start(0);
		ShadowBackendAddress.address = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@Override
	protected void after() {
		ShadowBackendAddress.address = null;
		server.stop();
	}
}
