package com.selsadex.test;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.android.volley.RequestQueue;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.SessionManager;
import com.selsadex.model.XtrSQLWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
		forgetSingletons();
		Application app = RuntimeEnvironment.getApplication();
		// made now for this application, before any late thread of the last test can make them
		SharedPreferenceManager.getPreferenceManagerInstance(app);
		SessionManager.getSessionManagerInstance(app);
		app.onCreate();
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

	/**
	 * The app's singletons outlive a test in Robolectric's sandbox and would carry the last test's
	 * preferences, database and files: each test starts as a fresh install, the application made
	 * again on singletons of its own, and leaves none behind.
	 */
	private static void forgetSingletons() {
		try {
			// the support library's FileProvider keeps the folders of the first application it served
			Field paths = FileProvider.class.getDeclaredField("sCache");
			paths.setAccessible(true);
			((java.util.Map<?, ?>) paths.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (Class<?> c : new Class<?>[] {SharedPreferenceManager.class, SessionManager.class, DatabaseHandler.class, FileManager.class})
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					try {
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
	}

	@Override
	protected void after() {
		// the app's work still under way must neither reach the next test's stand-in (an old token
		// there ends that session) nor write into its database
		try {
			Field queue = CoreSystemContext.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			if (queue.get(CoreSystemContext.getInstance()) != null) {
				CoreSystemContext.getInstance().cancelAllPendingRequests();
				((RequestQueue) queue.get(CoreSystemContext.getInstance())).stop();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		server.stop();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		XtrSQLWrapper.db = null;
		forgetSingletons();
		ShadowBackendAddress.address = null;
		ShadowBackendAddress.pins = null;
		if (oldFactory != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		for (String key : new String[] {"trustStore", "trustStorePassword", "trustStoreType"})
			System.clearProperty("javax.net.ssl." + key);
	}
}
