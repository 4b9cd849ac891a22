/*
 * Robolectric tests that drive the app's start screens from a cold launch: each builds the splash
 * activity, follows the activity it starts to the login screen, types credentials and clicks, then
 * checks toasts, stored preferences, the backend's store and the next activity. The login and
 * master helpers chain splash, login and the following screen, and tests edit the seeded account
 * in backend.server's store first to change what the login reply carries. State passes between
 * steps through the TOKEN, IS_PHONE_VERIFIED and IS_REGISTERPARTIAL preferences and through the
 * tables read by XtrSQLWrapper.db.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Button;
import android.widget.EditText;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (the splash and its table download, the login, the OTP, the profile dialog and the
 * master screen) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Every test reaches the server and its store through this rule's backend.server field; edits
	 * to the store made before a login shape that login's reply.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * Goes through the splash so the login follows the same startup path as a real launch; it only
	 * clicks, so callers must wait for the outcome themselves.
	 */
	private Activity login(String password) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		// The splash routes to the login screen when no TOKEN is stored, which holds at the start
		// of each test.
		assertTrue(login instanceof LoginActivity);
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText(password);
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		return login;
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneAsksForTheOtp() throws Exception {
		final Activity refused = login("wrong");
		// The server's login counts this as one failed attempt of the three that would lock the
		// account, so the second login below is still accepted.
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(null, SharedPreferenceManager.getPreferenceManagerInstance(refused).getStringValue("TOKEN"));

		Activity login = login("Patient@123");
		// Reads through the application context, so the wait does not depend on which activity is
		// current.
		App.waitUntil(() -> SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication())
				.getStringValue("TOKEN") != null);
		App.settle();
		Activity next = App.next(login);
		// Correct credentials on an account whose phone is not verified are expected to lead to
		// the OTP screen, not the master screen.
		assertTrue(String.valueOf(next), next instanceof SetOTPActivity);
	}

	@Test
	public void aLoginThatCannotReachTheServerSaysSoAndHidesItsProgress() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		// Stopping the server only after the login screen is shown lets the splash's own requests
		// succeed, so only the login call fails.
		backend.server.stop();
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("Patient@123");
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.NoInternetConnection), ShadowToast.getTextOfLatestToast());
		// The progress bar must be GONE, proving the failure path hides it again.
		assertEquals(View.GONE, login.findViewById(R.id.pbLoading).getVisibility());
	}

	@Test
	public void aLoginReplyWithAnEmptyPersonIdSaysSo() throws Exception {
		// The login reply copies personId from the account, so it now carries an empty string,
		// which the app should report as a server error.
		backend.server.getStore().list("accounts").get(0).put("personId", "");
		login("Patient@123");
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Error communicating with server.", ShadowToast.getTextOfLatestToast());
	}

	private void typeOtp(Activity otpScreen, String otp) {
		// Five fields, one character each, so the code passed in must have at least five
		// characters or substring throws.
		int[] fields = { R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5 };
		for (int i = 0; i < fields.length; i++)
			((EditText) otpScreen.findViewById(fields[i])).setText(otp.substring(i, i + 1));
		((Button) otpScreen.findViewById(R.id.btnRight)).performClick();
	}

	@Test
	public void theOtpSentToThePhoneVerifiesItAndOpensTheMasterScreen() throws Exception {
		Activity login = login("Patient@123");
		// The login issues the phone OTP, so a row in the otps list shows the reply has been
		// produced.
		App.waitUntil(() -> backend.server.getStore().list("otps").size() > 0);
		App.settle();
		Activity otpScreen = App.next(login);
		String otp = (String) backend.server.getStore().list("otps").get(0).get("otp");
		SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(otpScreen);

		assertTrue(App.texts(otpScreen).startsWith("Verify\nNext\nWe have sent an OTP to 9876543210. Enter the OTP sent to your mobile number\nResend\n"));
		// Chooses a code sure to differ from the real one: if the OTP is 11111, 22222 is typed
		// instead.
		String wrong = otp.equals("11111") ? "22222" : "11111";
		typeOtp(otpScreen, wrong);
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(otpScreen.getString(R.string.otp_errorMSG), ShadowToast.getTextOfLatestToast());
		// Reading with a default of true means a false result proves the flag was stored as false.
		assertFalse(preferences.getBooleanValue("IS_PHONE_VERIFIED", true));

		// Clear empties all five fields: three digits typed after it are too few to send
		App.tap(otpScreen.findViewById(R.id.btnClear));
		for (int field : new int[] { R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3 })
			((EditText) otpScreen.findViewById(field)).setText("1");
		((Button) otpScreen.findViewById(R.id.btnRight)).performClick();
		// No wait here: three filled fields out of five are refused on the screen itself, before
		// any request.
		assertEquals(otpScreen.getString(R.string.please_enter_correct_otp), ShadowToast.getTextOfLatestToast());

		typeOtp(otpScreen, otp);
		// Default false, so only a stored true ends the wait.
		App.waitUntil(() -> preferences.getBooleanValue("IS_PHONE_VERIFIED", false));
		App.settle();
		Activity master = App.next(otpScreen);
		assertTrue(String.valueOf(master), master instanceof XtrMasterScreen);
		App.settle();
	}

	/** The seeded account's phone verified, so that the login goes on to the master screen. */
	private Map<String, Object> account() {
		// Callers may set further fields on the returned map before calling master().
		Map<String, Object> account = backend.server.getStore().list("accounts").get(0);
		account.put("isCellPhoneVerified", true);
		return account;
	}

	private XtrMasterScreen master() throws Exception {
		Activity login = login("Patient@123");
		// A stored token shows the login succeeded; with the phone verified, the next activity is
		// the master screen.
		App.waitUntil(() -> SharedPreferenceManager.getPreferenceManagerInstance(login).getStringValue("TOKEN") != null);
		App.settle();
		Activity master = App.next(login);
		assertTrue(String.valueOf(master), master instanceof XtrMasterScreen);
		App.settle();
		return (XtrMasterScreen) master;
	}

	@Test
	public void theSplashSyncsTheMasterDataThenItsChangesAndRoutesByTheStoredSession() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		// With no stored token, the first launch routes to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// the splash starts the table download; the reference tables come from the backend
		App.waitUntil(() -> count("Doctor") == 3 && count("Mlov") > 0 && count("AccountConfiguration") > 0);
		App.settle();
		// the next start's sync brings the rows changed since: the keyless HelpSystem gains the new row and no copies
		int help = count("HelpSystem");
		backend.server.getStore().putRow("HelpSystem", "Can I book for a family member?",
				"Yes: choose the member on the booking screen.", "BOOK_APPOINTMENT");
		Robolectric.buildActivity(SplashScreenForCH.class).setup();
		App.waitUntil(() -> count("HelpSystem") > help);
		App.settle();
		assertEquals(help + 1, count("HelpSystem"));
		assertEquals(3, count("Doctor"));

		SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(splash);
		preferences.addStringValue("TOKEN", "a-token");
		preferences.setBooleanValue("IS_PHONE_VERIFIED", false);
		// The values are committed before the next splash is built, because that splash reads them
		// to choose its route.
		preferences.commitChanges();
		splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		// A token with an unverified phone sends the launch to the OTP screen.
		assertEquals(SetOTPActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		preferences.setBooleanValue("IS_PHONE_VERIFIED", true);
		preferences.commitChanges();
		splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		// A token with a verified phone skips the login and goes to the master screen.
		assertEquals(XtrMasterScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	private static int count(String table) {
		// COUNT(*) always yields one row, so moving to the first row and reading column 0 gives
		// the count, zero for an empty table.
		Cursor cursor = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	@Test
	public void theMasterScreenHasItsFourTabsTheHomeDashboardAndThePlusMenu() throws Exception {
		account();
		XtrMasterScreen master = master();
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		// A complete registration shows four pages; the partial case below shows one.
		assertEquals(4, pager.getAdapter().getCount());
		// The home fragment may be listed directly in the fragment manager or nested inside a
		// container, so either is accepted.
		App.waitUntil(() -> master.getSupportFragmentManager().getFragments().toString()
				.contains(com.selsadex.xtremum.manipal.fragment.HomeFragment.class.getSimpleName())
				|| findHome(master) != null);

		master.findViewById(R.id.imgAdd).performClick();
		App.settle();
		assertTrue(master.isBottomMenuVisible());
	}

	/**
	 * Searches one level of child fragments inside each added container and returns null when none
	 * is a HomeFragment.
	 */
	private static Fragment findHome(XtrMasterScreen master) {
		for (Fragment container : master.getSupportFragmentManager().getFragments())
			if (container != null && container.isAdded())
				for (Fragment child : container.getChildFragmentManager().getFragments())
					if (child instanceof com.selsadex.xtremum.manipal.fragment.HomeFragment)
						return child;
		return null;
	}

	@Test
	public void aPartialRegistrationAsksForTheFullNameBeforeTheTabsOpen() throws Exception {
		// The login reply passes isRegistrationPartial on to the app, which then opens the
		// ProfileCompletion dialog.
		account().put("isRegistrationPartial", true);
		XtrMasterScreen master = master();
		App.waitUntil(() -> master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion") != null);
		View dialog = ((DialogFragment) master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion")).getDialog()
				.getWindow().getDecorView();
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		// Only one page is available until the profile is saved.
		assertEquals(1, pager.getAdapter().getCount());

		String form = "Birth date\n15 Jun, 1985\nWhy we ask for your name, birth date and gender\nGender\nMale\nRavi Kumar\nSave\n";
		assertEquals(form, App.texts(dialog));
		App.tap(dialog.findViewById(R.id.txtHelpQuestion));
		assertEquals("Your name, birth date and gender let the hospital match you to your records and doctors.\nGot it\n", App.texts(dialog));
		// the help shows in the form's place, not below it
		int[] formAt = new int[2], helpAt = new int[2];
		dialog.findViewById(R.id.lnrProfileCompletionContainer).getLocationInWindow(formAt);
		dialog.findViewById(R.id.lnrProfileCompletionHelpContainer).getLocationInWindow(helpAt);
		// Equal window positions prove the help takes the form's place instead of being laid out
		// below it.
		assertArrayEquals(formAt, helpAt);
		App.tap(dialog.findViewById(R.id.btnGotIt));
		assertEquals(form, App.texts(dialog));
		((EditText) dialog.findViewById(R.id.edtFullName)).setText("Ravi");
		App.tap(dialog.findViewById(R.id.btnSave));
		// A single word is refused as a full name.
		assertEquals(master.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.edtFullName)).setText("Ravi  Shankar Kumar");
		Spinner gender = (Spinner) dialog.findViewById(R.id.rltGender).findViewById(R.id.spinner);
		gender.setSelection(1);
		App.tap(dialog.findViewById(R.id.btnSave));
		SharedPreferenceManager preferences = SharedPreferenceManager.getPreferenceManagerInstance(master);
		// Saving an account holder's profile clears isRegistrationPartial on the server, and the
		// app then stores IS_REGISTERPARTIAL as false.
		App.waitUntil(() -> !preferences.getBooleanValue("IS_REGISTERPARTIAL", true));
		assertEquals("Shankar", backend.server.getStore().memberByPerson(601).get("mname"));
		App.settle();
		// Once the profile is saved, the pager grows from one page to four.
		assertEquals(4, pager.getAdapter().getCount());
	}
}
