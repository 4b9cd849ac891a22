package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (jobs A1, A4, A7): splash, log in and OTP against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Rule
	public Backend backend = new Backend();

	private Activity login(String password) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		assertTrue(login instanceof LoginActivity);
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText(password);
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		return login;
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneAsksForTheOtp() throws Exception {
		final Activity refused = login("wrong");
		App.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(null, SharedPreferenceManager.getPreferenceManagerInstance(refused).getStringValue("TOKEN"));

		Activity login = login("Patient@123");
		App.waitUntil(() -> SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication())
				.getStringValue("TOKEN") != null);
		App.settle();
		Activity next = App.next(login);
		assertTrue(String.valueOf(next), next instanceof SetOTPActivity);
	}
}
