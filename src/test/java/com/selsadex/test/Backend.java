package com.selsadex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.selsadex.CoreSystemContext;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SplashScreenForCH;
import com.selsadex.xtremum.XtrMasterScreen;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;
import stub.backend.Tls;

/**
 * JUnit rule: the backend stand-in in-process on a free loopback port, with the app pointed at it.
 * (Each test's app starts fresh: FreshApp, robolectric.properties.) With https the app is pointed at
 * the stand-in's https port, and the JVM is handed the stand-in's trust store, as a device would
 * have its server's certificate trusted.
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
		App.before = new HashSet<>(Thread.getAllStackTraces().keySet());
		server = BackendServer.start(0);
		ShadowBackendAddress.pins = new String[] { Tls.pin() };
		ShadowBackendAddress.address = "http://127.0.0.1:" + server.getPort() + "/";
		if (https) {
			trust();
			ShadowBackendAddress.address = "https://127.0.0.1:" + server.getHttpsPort() + "/";
		}
	}

	/**
	 * The host's part for what the app fetches over https: the JVM trusts the stand-in's certificate
	 * (the app pins its key), as a device would its server's.
	 */
	public void trust() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", Tls.trustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// the JVM's default context may have been made before; trust managers made now read the trust store
		if (oldFactory == null)
			oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init((KeyStore) null);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	/**
	 * A new user's way in: the seeded account with its phone verified, from the launcher through
	 * the login screen to the master screen.
	 */
	public XtrMasterScreen masterScreen() throws Exception {
		server.getStore().list("accounts").get(0).put("isCellPhoneVerified", true);
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("Patient@123");
		login.findViewById(R.id.btnLogin).performClick();
		App.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		App.settle();
		XtrMasterScreen master = (XtrMasterScreen) App.next(login);
		App.settle();
		return master;
	}

	@Override
	protected void after() {
		// the app's work still under way must not reach the next test's stand-in
		try {
			Field queue = CoreSystemContext.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			if (CoreSystemContext.getInstance() != null && queue.get(CoreSystemContext.getInstance()) != null) {
				CoreSystemContext.getInstance().cancelAllPendingRequests();
				((RequestQueue) queue.get(CoreSystemContext.getInstance())).stop();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowBackendAddress.address = null;
		ShadowBackendAddress.pins = null;
		Thread.setDefaultUncaughtExceptionHandler(null);
		server.stop();
		// the app's own threads (its new Thread(...) work) end here: left running, they would make
		// the app's singletons anew with this test's application, for the next test to find
		try {
			for (boolean joined = true; joined;) {
				joined = false;
				for (Thread thread : Thread.getAllStackTraces().keySet())
					if (App.before.add(thread) && thread.getName().startsWith("Thread-")) {
						thread.join(60000);
						joined = true;
					}
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (oldFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
			for (String key : new String[] { "trustStore", "trustStorePassword", "trustStoreType" })
				System.clearProperty("javax.net.ssl." + key);
		}
	}
}
