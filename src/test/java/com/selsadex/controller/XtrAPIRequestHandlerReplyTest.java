/*
 * Each test builds a request with createRequest, finds it among the requests the app recorded, and
 * calls deliverResponse with a chosen envelope; the listener's results are read from outcomes.
 * setUp stores a token, user name and password, so requests carry "old-token" and a timed-out
 * session can log in again. The renewal test checks that the handler sends /user/login, saves the
 * returned token, and resends the original request. It does this for a GET with its JSON in the
 * URL and for a PUT with a JSON body.
 */
package com.selsadex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.test.FreshApp;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * How XtrAPIRequestHandler treats the server's envelope, without a server: the app's request queue
 * keeps what it is handed, and the test delivers the replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XtrAPIRequestHandlerReplyTest.CapturingApp.class)
public class XtrAPIRequestHandlerReplyTest {

	/** The app, with a queue that keeps the requests instead of sending them. */
	public static class CapturingApp extends FreshApp {
		/**
		 * A copy-on-write list lets waitForRequest iterate while the handler adds a login or
		 * resend from another thread.
		 */
		final List<Request<?>> sent = new CopyOnWriteArrayList<Request<?>>();

		@Override
		public void addToRequestQueue(Request<?> request, String tag) {
			sent.add(request);
		}
	}

	private CapturingApp app;
	private SharedPreferenceManager preferences;
	/**
	 * A blocking queue lets poll wait up to 5 seconds for the listener to be called.
	 */
	private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() {
		app = (CapturingApp) RuntimeEnvironment.getApplication();
		preferences = SharedPreferenceManager.getPreferenceManagerInstance(app);
		preferences.addStringValue("TOKEN", "old-token");
		preferences.addStringValue("USER_NAME", "patient@example.com");
		preferences.commitChanges();
		preferences.storePass("Patient@123");
	}

	/** Puts what the app's listener is handed in outcomes. */
	private final XtrAPIResponseListener listener = new XtrAPIResponseListener() {
		@Override
		public void onResponse(String reply, String tag) {
			outcomes.add("reply " + reply + " for " + tag);
		}

		@Override
		public void onError(VolleyError error) {
			outcomes.add("error " + error.getMessage());
		}
	};

	private XtrAPIRequest send() throws Exception {
		XtrAPIRequestHandler.createRequest(app, new JSONObject("{\"patientId\":701}"), Request.Method.GET, "getFamily", "PatientApp",
				"test", true, Request.Priority.NORMAL, listener);
		// The search goes back from the newest request, so it returns the one just created even
		// when earlier getFamily requests are in the list. If there is none, get(-1) throws.
		for (int i = app.sent.size() - 1;; i--)
			if (app.sent.get(i).getUrl().contains("getFamily"))
				return (XtrAPIRequest) app.sent.get(i);
	}

	/** The n-th request sent to a URL that holds the given text, once it is there. */
	private Request<?> waitForRequest(String urlPart, int n) throws InterruptedException {
		// Up to 100 checks, 50 ms apart, which is about 5 seconds. Matches are counted in the
		// order they were sent, so n = 2 is the second request to that URL.
		for (int i = 0; i < 100; i++) {
			int seen = 0;
			for (Request<?> request : app.sent)
				if (request.getUrl().contains(urlPart) && ++seen == n)
					return request;
			Thread.sleep(50);
		}
		throw new AssertionError("no request " + n + " to " + urlPart);
	}

	@Test
	public void successHandsOnTheReplyAndOtherStatusesAreErrorCodes() throws Exception {
		// When msgToClient is "success", the reply field is passed on as a string.
		send().deliverResponse("{\"msgToClient\":\"success\",\"reply\":\"[701,702]\"}");
		assertEquals("reply [701,702] for getFamily", outcomes.poll(5, TimeUnit.SECONDS));

		// Any other text status also counts as success, with an empty reply, hence the two spaces
		// in the expected string.
		send().deliverResponse("{\"msgToClient\":\"added\"}");
		assertEquals("reply  for getFamily", outcomes.poll(5, TimeUnit.SECONDS));

		// A numeric status becomes the VolleyError message.
		send().deliverResponse("{\"msgToClient\":\"1719\"}");
		assertEquals("error 1719", outcomes.poll(5, TimeUnit.SECONDS));
	}

	/** Answers the n-th renewal login with a new token. */
	private void renew(int n) throws Exception {
		XtrJsonRequest login = (XtrJsonRequest) waitForRequest("/user/login", n);
		// The URL must end with /user/login; only containing it is not enough.
		assertTrue(login.getUrl(), login.getUrl().endsWith("/user/login"));
		login.deliverResponse(new JSONObject().put("msgToClient", "success").put("reply",
				"{\"token\":\"new-token\",\"userId\":\"501\",\"fname\":\"Asha\",\"lname\":\"Rao\"}"));
	}

	@Test
	public void sessionTimedOutLogsInAgainAndResendsWithTheNewToken() throws Exception {
		XtrAPIRequest first = send();
		assertTrue(first.getUrl().contains("token=old-token"));
		first.deliverResponse("{\"msgToClient\":\"sessionTimedOut\"}");
		renew(1);

		// The new token is saved before the resend is built, and the resend carries it.
		assertEquals("new-token", preferences.getStringValue("TOKEN"));
		XtrAPIRequest again = (XtrAPIRequest) waitForRequest("getFamily", 2);
		assertTrue(again.getUrl(), again.getUrl().contains("token=new-token"));
		// The GET resend keeps the request's JSON, URL-encoded, as the last query parameter, named
		// after the request.
		assertTrue(again.getUrl(), again.getUrl().endsWith("&getFamily=" + URLEncoder.encode("{\"patientId\":701}", "UTF-8")));
		// The timed-out reply and the login reach no listener; only the resent request's reply
		// does.
		assertTrue(outcomes.isEmpty());
		again.deliverResponse("{\"msgToClient\":\"success\",\"reply\":\"[701]\"}");
		assertEquals("reply [701] for getFamily", outcomes.poll(5, TimeUnit.SECONDS));

		// a PUT with a JSON body, such as Change password, is resent with that body
		String body = "{\"password\":\"New@1234\"}";
		new XtrAPIRequestHandler().createRequest(app, new JSONObject(body), Request.Method.PUT, "user/changePassword",
				"changePassword", true, Request.Priority.IMMEDIATE, listener);
		((XtrJsonRequest) waitForRequest("changePassword", 1)).deliverResponse(new JSONObject("{\"msgToClient\":\"sessionTimedOut\"}"));
		// This is the second login in the recorded list, after the one from the GET above.
		renew(2);
		XtrJsonRequest put = (XtrJsonRequest) waitForRequest("changePassword", 2);
		// The resent PUT carries the same body bytes as the first one.
		assertEquals(body, new String(put.getBody(), "UTF-8"));
		put.deliverResponse(new JSONObject("{\"msgToClient\":\"success\"}"));
		assertEquals("reply  for changePassword", outcomes.poll(5, TimeUnit.SECONDS));
	}
}
