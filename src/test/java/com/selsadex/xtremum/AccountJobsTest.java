/*
 * Drives the app's account flows end to end under Robolectric against the in-process backend: each
 * test starts at the launcher, moves from screen to screen through App.next, and checks both what
 * the screens show and what the server's store holds (accounts, outbox mails, releases). The
 * Backend rule starts the server before each test, and stops it after, along with the app's queued
 * requests and threads. After each click, App.settle or App.waitUntil is called, since the app's
 * replies arrive on its network threads and the main looper.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Member;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.actioncards.XtrForceUpdateActionCardItem;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;
import com.selsadex.xtremum.fragment.SettingsFragment;
import com.selsadex.xtremum.manipal.fragment.HomeFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screens from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * JUnit runs the rule's before() ahead of every test, so server and its store exist only
	 * inside test methods and helpers, never in field initialisers.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * The first seeded account as a live map in the store: put() changes how the server answers
	 * the app's later requests, and get() reads what those requests wrote.
	 */
	private Map<String, Object> account() {
		return backend.server.getStore().list("accounts").get(0);
	}

	/**
	 * Looked up on each call, because FreshApp drops the singleton for every test, so it belongs
	 * to the current test's application.
	 */
	private static SharedPreferenceManager prefs() {
		return SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity a, int id, String text) {
		((XtrClearableEditText) a.findViewById(id)).setText(text);
	}

	/**
	 * With no session, the launcher opens the login screen; the assertion message names whatever
	 * opened instead.
	 */
	private static Activity loginScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		assertTrue(String.valueOf(login), login instanceof LoginActivity);
		return login;
	}

	/** Logs in from the login screen and gives the screen that the app opens next. */
	private static Activity logIn(Activity login, String user, String password) throws Exception {
		type(login, R.id.edtClrUserName, user);
		type(login, R.id.edtClrPassword, password);
		// The click sends the login request on the app's threads, so the next screen is known only
		// once the login activity has asked to start it.
		login.findViewById(R.id.btnLogin).performClick();
		App.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Lets the requests that the new screen's setup sends finish before App.next builds that
		// screen.
		App.settle();
		return App.next(login);
	}

	private static String lastMail(List<Map<String, Object>> outbox) {
		// The outbox is appended in order, so the last entry is the newest mail; an empty outbox
		// throws IndexOutOfBoundsException here.
		return String.valueOf(outbox.get(outbox.size() - 1).get("text"));
	}

	@Test
	public void forgotPasswordMailsATemporaryPasswordToAKnownUserOnly() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btnForgotPassword).performClick();
		Activity forgot = App.next(login);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		List<Map<String, Object>> outbox = backend.server.getStore().list("outbox");

		type(forgot, R.id.edtClrUserName, "nobody@example.com");
		forgot.findViewById(R.id.btnSubmit).performClick();
		// A toast is the only sign that the server's reply for the unknown user has come back.
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertFalse(forgot.isFinishing());
		assertTrue(outbox.isEmpty());

		type(forgot, R.id.edtClrUserName, "patient@example.com");
		forgot.findViewById(R.id.btnSubmit).performClick();
		App.waitUntil(forgot::isFinishing);
		assertEquals("patient@example.com", outbox.get(0).get("to"));
		// The server gives the account the temporary password, so the mailed text must carry
		// exactly the account's stored value.
		assertEquals(lastMail(outbox), "Your temporary password is " + account().get("password"));
	}

	@Test
	public void aForcedResetSetsThePasswordOfTheNextLogin() throws Exception {
		account().put("isCellPhoneVerified", true);
		// With resetPassword set, login leads to SetPasswordActivity instead of the master screen.
		account().put("resetPassword", true);
		Activity set = logIn(loginScreen(), "patient@example.com", "Patient@123");
		assertTrue(String.valueOf(set), set instanceof SetPasswordActivity);

		type(set, R.id.edtClrNewPassword, "Fresh@456");
		type(set, R.id.edtClrConfirmPassword, "Other@456");
		set.findViewById(R.id.btnSave).performClick();
		// The mismatch is caught on the device before any request is sent, so the toast is already
		// there without a wait.
		assertEquals(set.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());

		type(set, R.id.edtClrConfirmPassword, "Fresh@456");
		set.findViewById(R.id.btnSave).performClick();
		App.waitUntil(set::isFinishing);
		assertTrue(App.next(set) instanceof XtrMasterScreen);
		// the server holds the new password, and the app keeps it for its silent re-login
		assertEquals("Fresh@456", account().get("password"));
		assertEquals("Fresh@456", prefs().getStoredPass());
		// The server clears the flag once the new password is saved, so the next login goes
		// straight on.
		assertEquals(Boolean.FALSE, account().get("resetPassword"));
	}

	@Test
	public void signUpMailsAPasswordThatLogsTheNewUserIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btnSignup).performClick();
		Activity signup = App.next(login);
		assertTrue(signup instanceof SetDetailsActivity);
		type(signup, R.id.edtClrFirstName, "Asha");
		type(signup, R.id.edtClrLastName, "Rao");
		type(signup, R.id.edtClrEmail, "patient@example.com");
		type(signup, R.id.edtClrMobile, "9123456789");
		signup.findViewById(R.id.btnSignup).performClick();
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The first attempt reuses the seeded account's email, which the server rejects.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Email id is already registered"));

		type(signup, R.id.edtClrEmail, "asha@example.com");
		signup.findViewById(R.id.btnSignup).performClick();
		App.waitUntil(signup::isFinishing);
		Activity again = App.next(signup);
		// On success, the login screen opens again with the new email already filled in.
		assertEquals("asha@example.com", ((XtrClearableEditText) again.findViewById(R.id.edtClrUserName)).getText().toString());
		List<Map<String, Object>> outbox = backend.server.getStore().list("outbox");
		// The new account's password exists only in the mail, so the fixed prefix is cut off to
		// get it.
		String password = lastMail(outbox).replace("Your temporary password is ", "");
		// The new account's phone is not verified, so logging in leads to the OTP screen.
		assertTrue(logIn(again, "asha@example.com", password) instanceof SetOTPActivity);
	}

	@Test
	public void settingsLogOutClearsTheSessionEndsItsTokenAndRestartsAtTheSplash() throws Exception {
		account().put("isCellPhoneVerified", true);
		Activity login = loginScreen();
		// the install's push registration id, which login and logout send
		App.waitUntil(() -> prefs().getStringValue("GCM_REG_ID") != null);
		FragmentActivity master = (FragmentActivity) logIn(login, "patient@example.com", "Patient@123");
		// Member rows appear once the master screen has stored the sync data, which shows that
		// login finished.
		App.waitUntil(() -> new Member().getAll("", false).size() > 0);
		String token = prefs().getStringValue("TOKEN");
		// The server maps the token to its account; after logout, that mapping must be gone.
		assertNotNull(backend.server.getStore().account(token));
		master.findViewById(R.id.lnrProfile).performClick();
		App.settle();
		master.findViewById(R.id.lnrSettings).performClick();
		App.settle();
		SettingsFragment settings = find(master.getSupportFragmentManager(), SettingsFragment.class);
		View page = settings.getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rltChangePassword).getVisibility());
		// The exact text list shows that the page holds only these three visible rows.
		assertEquals("Settings\nChange password\nLog out\n", App.texts(page));

		page.findViewById(R.id.rltLogout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil(() -> prefs().getStringValue("TOKEN") == null);
		App.settle();
		assertEquals(0, new Member().getAll("", false).size());
		assertNull(prefs().getStringValue("FIRSTNAME"));
		assertNull(backend.server.getStore().account(token));
		assertTrue(App.next(master) instanceof SplashScreenForCH);
	}

	/** The launcher, noting what the update check hands it. */
	public static class WatchedSplash extends SplashScreenForCH {
		/**
		 * Written by the update check's callback and polled by waitUntil; volatile, so the write
		 * shows to the polling test thread.
		 */
		volatile String page;

		/**
		 * Does not call super: the reply is only recorded.
		 */
		@Override
		public void onActionFinish(String resp) {
			page = resp;
		}
	}

	/**
	 * A start with a session: the launcher runs the update check (its store page can't be read
	 * here) and opens the master screen, from which Things to do is opened.
	 */
	private static Activity startToThingsToDo() throws Exception {
		final WatchedSplash splash = Robolectric.buildActivity(WatchedSplash.class).setup().get();
		App.waitUntil(() -> splash.page != null);
		// The check gets an empty reply because the store page can't be read here.
		assertEquals("", splash.page);
		FragmentActivity master = (FragmentActivity) App.next(splash);
		App.settle();
		// imgLeft on the home page opens Things to do as a new activity.
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.imgLeft).performClick();
		Activity things = App.next(master);
		App.settle();
		return things;
	}

	/** The position of the update card in Things to do, or -1. */
	private static int updateCard(Activity things) {
		ListAdapter cards = ((ListView) things.findViewById(R.id.lstThings)).getAdapter();
		// The adapter may still be null before the list is filled; the loop then ends at once and
		// gives -1.
		for (int i = 0; cards != null && i < cards.getCount(); i++)
			if (cards.getItem(i) instanceof XtrForceUpdateActionCardItem)
				return i;
		return -1;
	}

	@Test
	public void theUpdateCheckFilesTheCardOfANewerReleaseUntilItIsDismissed() throws Exception {
		account().put("isCellPhoneVerified", true);
		List<Map<String, Object>> releases = backend.server.getStore().list("appReleases");
		// The list is the store's live one, so its releases are copied before clearing; with none
		// left, there is no newer release to report.
		List<Map<String, Object>> newer = new ArrayList<>(releases);
		releases.clear();
		logIn(loginScreen(), "patient@example.com", "Patient@123");
		assertEquals(-1, updateCard(startToThingsToDo()));
		assertNull(prefs().getStringValue("APP_UPDATE"));

		// a newer release: its card, whose button opens the store
		releases.addAll(newer);
		Activity things = startToThingsToDo();
		XtrSwipeListView list = (XtrSwipeListView) things.findViewById(R.id.lstThings);
		int position = updateCard(things);
		assertTrue(App.texts(things), position >= 0);
		// A ListView holds views only for visible rows, so the child index is the adapter position
		// minus the first visible position.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.btnResend).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + things.getPackageName(), store.getDataString());

		// swiped away and confirmed, it stays away on the next start (a new process: no cards in memory)
		list.dismiss(position);
		App.settle();
		// Confirms the swipe; the choice is kept in preferences under APP_UPDATE, which outlives
		// the in-memory cards.
		things.findViewById(R.id.labelThree).performClick();
		assertEquals(-1, updateCard(things));
		assertEquals("1.1_CANCEL", prefs().getStringValue("APP_UPDATE"));
		((CoreSystemContext) RuntimeEnvironment.getApplication()).getActionCardItems().clear();
		assertEquals(-1, updateCard(startToThingsToDo()));
	}

	@Test
	public void anUnverifiedEmailGetsACardThatResendsTheLinkThatVerifiesIt() throws Exception {
		account().put("isCellPhoneVerified", true);
		account().put("isEmailVerified", false);
		FragmentActivity master = (FragmentActivity) logIn(loginScreen(), "patient@example.com", "Patient@123");
		// Waits until the login reply has marked the email unverified and the app has filed at
		// least one card.
		App.waitUntil(() -> !prefs().isEmailVerified() && ((CoreSystemContext) master.getApplication()).getActionCardItems().size() > 0);
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.imgLeft).performClick();
		Activity things = App.next(master);
		App.settle();
		things.findViewById(R.id.btnResend).performClick();
		List<Map<String, Object>> outbox = backend.server.getStore().list("outbox");
		App.waitUntil(() -> outbox.size() > 0);
		assertEquals("patient@example.com", outbox.get(0).get("to"));
		assertEquals("ACT_EMAIL", outbox.get(0).get("kind"));

		// the mailed link, opened as a mail reader would, verifies the email; the app's next status check sees it
		Matcher link = Pattern.compile("http\\S+").matcher(lastMail(outbox));
		assertTrue(lastMail(outbox), link.find());
		// Opens the mailed link directly, as a mail reader would; the server marks the email
		// verified, but the app has not asked yet.
		HttpURLConnection page = (HttpURLConnection) new URL(link.group()).openConnection();
		assertEquals(200, page.getResponseCode());
		assertFalse(prefs().isEmailVerified());
		// Pause, then resume: resuming the master screen makes the app check the account's status
		// again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(master);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(master);
		App.waitUntil(() -> prefs().isEmailVerified());
	}

	/**
	 * Depth-first search through each manager's fragments and their child managers; null entries
	 * are skipped, and the first match or null is returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments()) {
				if (type.isInstance(f))
					return (T) f;
				T inner = f == null ? null : find(f.getChildFragmentManager(), type);
				if (inner != null)
					return inner;
			}
		return null;
	}
}
