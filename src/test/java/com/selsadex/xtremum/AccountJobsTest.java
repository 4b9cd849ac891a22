package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCheckApplicationUpdate;
import com.selsadex.model.Member;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.fragment.SettingsFragment;
import com.selsadex.xtremum.manipal.fragment.HomeFragment;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screens (jobs A3, A5, A6, A8, A10, A12, A13) from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public Backend backend = new Backend();

	private Map<String, Object> account() {
		return backend.server.getStore().list("accounts").get(0);
	}

	private static SharedPreferenceManager prefs() {
		return SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity a, int id, String text) {
		((XtrClearableEditText) a.findViewById(id)).setText(text);
	}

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
		login.findViewById(R.id.btnLogin).performClick();
		App.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		App.settle();
		return App.next(login);
	}

	private static String lastMail(List<Map<String, Object>> outbox) {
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
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertFalse(forgot.isFinishing());
		assertTrue(outbox.isEmpty());

		type(forgot, R.id.edtClrUserName, "patient@example.com");
		forgot.findViewById(R.id.btnSubmit).performClick();
		App.waitUntil(forgot::isFinishing);
		assertEquals("patient@example.com", outbox.get(0).get("to"));
		assertEquals(lastMail(outbox), "Your temporary password is " + account().get("password"));
	}

	@Test
	public void aForcedResetSetsThePasswordOfTheNextLogin() throws Exception {
		account().put("isCellPhoneVerified", true);
		account().put("resetPassword", true);
		Activity set = logIn(loginScreen(), "patient@example.com", "Patient@123");
		assertTrue(String.valueOf(set), set instanceof SetPasswordActivity);

		type(set, R.id.edtClrNewPassword, "Fresh@456");
		type(set, R.id.edtClrConfirmPassword, "Other@456");
		set.findViewById(R.id.btnSave).performClick();
		assertEquals(set.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());

		type(set, R.id.edtClrConfirmPassword, "Fresh@456");
		set.findViewById(R.id.btnSave).performClick();
		App.waitUntil(set::isFinishing);
		assertTrue(App.next(set) instanceof XtrMasterScreen);
		// the server holds the new password, and the app keeps it for its silent re-login
		assertEquals("Fresh@456", account().get("password"));
		assertEquals("Fresh@456", prefs().getStoredPass());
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
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Email id is already registered"));

		type(signup, R.id.edtClrEmail, "asha@example.com");
		signup.findViewById(R.id.btnSignup).performClick();
		App.waitUntil(signup::isFinishing);
		Activity again = App.next(signup);
		assertEquals("asha@example.com", ((XtrClearableEditText) again.findViewById(R.id.edtClrUserName)).getText().toString());
		List<Map<String, Object>> outbox = backend.server.getStore().list("outbox");
		String password = lastMail(outbox).replace("Your temporary password is ", "");
		assertTrue(logIn(again, "asha@example.com", password) instanceof SetOTPActivity);
	}

	@Test
	public void settingsLogOutClearsTheSessionAndRestartsAtTheSplash() throws Exception {
		account().put("isCellPhoneVerified", true);
		FragmentActivity master = (FragmentActivity) logIn(loginScreen(), "patient@example.com", "Patient@123");
		App.waitUntil(() -> new Member().getAll("", false).size() > 0);
		master.findViewById(R.id.lnrProfile).performClick();
		App.settle();
		master.findViewById(R.id.lnrSettings).performClick();
		App.settle();
		SettingsFragment settings = find(master.getSupportFragmentManager(), SettingsFragment.class);
		View page = settings.getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rltChangePassword).getVisibility());
		assertEquals("Settings\nChange password\nLog out\n", BookingJobsTest.texts(page));

		page.findViewById(R.id.rltLogout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitUntil(() -> prefs().getStringValue("TOKEN") == null);
		App.settle();
		assertEquals(0, new Member().getAll("", false).size());
		assertNull(prefs().getStringValue("FIRSTNAME"));
		assertTrue(App.next(master) instanceof SplashScreenForCH);
	}

	/** The launcher, noting what the update check hands it. */
	public static class WatchedSplash extends SplashScreenForCH {
		volatile String page;

		@Override
		public void onActionFinish(String resp) {
			page = resp;
		}
	}

	@Test
	public void theUpdateCheckCannotReadTheStorePageAndTheSplashGoesOn() throws Exception {
		account().put("isCellPhoneVerified", true);
		logIn(loginScreen(), "patient@example.com", "Patient@123");
		final WatchedSplash splash = Robolectric.buildActivity(WatchedSplash.class).setup().get();
		final String[] reply = new String[1];
		new XtrCheckApplicationUpdate(splash).checkAPIUpdate(new XtrAPIRequestHandler.XtrAPIResponseListener() {
			public void onResponse(String response, String tag) {
				reply[0] = response;
			}

			public void onError(VolleyError error) {
			}
		});
		App.waitUntil(() -> splash.page != null && reply[0] != null);
		assertTrue(reply[0], reply[0].contains("\"updateType\":\"NORMAL\""));
		assertEquals("", splash.page);
		assertTrue(App.next(splash) instanceof XtrMasterScreen);
		assertNull(prefs().getStringValue("APP_UPDATE"));
	}

	@Test
	public void anUnverifiedEmailGetsACardThatResendsTheLink() throws Exception {
		account().put("isCellPhoneVerified", true);
		account().put("isEmailVerified", false);
		FragmentActivity master = (FragmentActivity) logIn(loginScreen(), "patient@example.com", "Patient@123");
		App.waitUntil(() -> !prefs().isEmailVerified() && ((CoreSystemContext) master.getApplication()).getActionCardItems().size() > 0);
		find(master.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.imgLeft).performClick();
		Activity things = App.next(master);
		App.settle();
		things.findViewById(R.id.btnResend).performClick();
		List<Map<String, Object>> outbox = backend.server.getStore().list("outbox");
		App.waitUntil(() -> outbox.size() > 0);
		assertEquals("patient@example.com", outbox.get(0).get("to"));
		assertEquals("ACT_EMAIL", outbox.get(0).get("kind"));
	}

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
