package com.selsadex.test;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * JUnit rule: the backend stand-in in-process on a free loopback port, with the app pointed at it.
 * With HTTPS the JVM is handed the stand-in's trust store, as a device would have its server's
 * certificate trusted, and the app's build carries the stand-in's public key pin.
 */
public class Backend extends ExternalResource {

	public BackendServer server;
	private final boolean https;
	private SSLSocketFactory oldFactory;

	public Backend() {
		this(false);
	}

	public Backend(boolean https) {
		this.https = https;
	}

	@Override
	protected void before() throws Throwable {
		if (!https) {
			server = BackendServer.start(0);
			ShadowBackendAddress.address = "http://127.0.0.1:" + server.getPort() + "/";
			return;
		}
		server = BackendServer.startHttps(0, Store.open(null));
		System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", server.getTrustStorePassword());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// the JVM's default context may have been made before; trust managers made now read the trust store
		oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init((KeyStore) null);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		ShadowBackendAddress.address = "https://127.0.0.1:" + server.getPort() + "/";
		ShadowBackendAddress.pins = new String[] {server.getPin()};
	}

	@Override
	protected void after() {
		ShadowBackendAddress.address = null;
		ShadowBackendAddress.pins = null;
		if (oldFactory != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		for (String key : new String[] {"trustStore", "trustStorePassword", "trustStoreType"})
			System.clearProperty("javax.net.ssl." + key);
		server.stop();
	}
}
