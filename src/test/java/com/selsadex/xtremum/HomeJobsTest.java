package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.PushNotification;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ToolTip;
import com.selsadex.test.App;
import com.selsadex.test.Backend;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.fragment.CitySelectionFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home dashboard and what its tiles open (jobs B1, B3-B6, E1, E3, E4, G7, G8), from the
 * launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Rule
	public Backend backend = new Backend();

	private ActivityController<XtrMasterScreen> master;

	/** Sets an AccountConfiguration flag of the stand-in before the app downloads the table. */
	@SuppressWarnings("unchecked")
	private void flag(String code, String value) {
		Map<String, Object> table = (Map<String, Object>) backend.server.getStore().map("tables").get("AccountConfiguration");
		for (Object row : (List<Object>) table.get("rows"))
			if (((List<Object>) row).get(3).equals(code))
				((List<Object>) row).set(1, value);
	}

	/** From the launcher: log in with the seeded account (its phone verified) up to the home tab. */
	private XtrMasterScreen home() throws Exception {
		for (Map<String, Object> account : backend.server.getStore().list("accounts"))
			account.put("isCellPhoneVerified", true);
		Activity splash = Robolectric.buildActivity(SplashScreenForCH.class).setup().get();
		App.settle();
		Activity login = App.next(splash);
		((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("patient@example.com");
		((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("Patient@123");
		((Button) login.findViewById(R.id.btnLogin)).performClick();
		App.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		master = Robolectric.buildActivity(XtrMasterScreen.class, started(login)).setup();
		App.settle();
		return master.get();
	}

	private static Intent started(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(from).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) throws Exception {
		Intent intent = started(from);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
		return (T) find(activity.getSupportFragmentManager(), type);
	}

	private static Fragment find(FragmentManager fm, Class<?> type) {
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments()) {
				Fragment found = f == null ? null : type.isInstance(f) && f.isVisible() ? f : find(f.getChildFragmentManager(), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void b1TilesFollowTheFlagsAndTheBadgeCountsNotificationsAndDueReminders() throws Exception {
		flag("ENABLE_HEALTH_EXPRESS", "YES");
		XtrMasterScreen home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.lnrHealthExpress).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.lnrHealthLibrary).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgChat).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lnrHealthFeed).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.txtNotificatioCount).getVisibility());

		// a shared summary arrives, a reminder is due and another one is not: the badge shows 2
		new PushNotification(11, Constants.summaryType, "Asha Rao", 701, System.currentTimeMillis(), 55).add();
		reminder(1, true);
		reminder(2, false);
		master.pause().resume();
		assertEquals("2", ((TextView) home.findViewById(R.id.txtNotificatioCount)).getText().toString());

		// the first-time tips: tapping one marks it viewed and shows the next
		App.settle();
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Search doctors and hospitals in your city", ((TextView) tip.getContentView()).getText());
		tip.getContentView().performClick();
		assertEquals(2, new ToolTip().getToolTips("HomeFragment").size());
		tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		assertEquals("Your things to do: reminders, notifications and profile tasks", ((TextView) tip.getContentView()).getText());
	}

	private static void reminder(long id, boolean shown) {
		ReminderTime time = new ReminderTime();
		time.setReminderTimeId(id);
		time.setReminderId(id);
		time.setReminderTime(System.currentTimeMillis());
		time.setCanShow(shown);
		time.addInSync(true);
	}
}
