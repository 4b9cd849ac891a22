package com.selsadex.test;

import android.app.Application;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.SessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/**
 * JUnit rule: the backend stand-in in-process on a free loopback port, with the app pointed at it.
 */
public class Backend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		freshInstall();
		server = BackendServer.start(0);
		ShadowBackendAddress.address = "http://127.0.0.1:" + server.getPort() + "/";
	}

	/**
	 * The app's singletons outlive a test in Robolectric's sandbox and would carry the last test's
	 * preferences and database: they are made again for this test's application, as on a fresh install.
	 */
	private static void freshInstall() throws Exception {
		for (Class<?> c : new Class<?>[] {SharedPreferenceManager.class, SessionManager.class, DatabaseHandler.class})
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferenceManager.getPreferenceManagerInstance(app);
		SessionManager.getSessionManagerInstance(app);
		DatabaseHandler.getInstance(app);
	}

	@Override
	protected void after() {
		ShadowBackendAddress.address = null;
		server.stop();
	}
}
