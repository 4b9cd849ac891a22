package com.selsadex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.selsadex.CoreSystemContext;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the app under Robolectric: runs the main looper while the app's network
 * threads work, starts the activity that the app asked for, and reads what a screen shows.
 */
public final class App {

	/** The threads that ran before the app started (the Backend rule notes them); the others are the app's. */
	static Set<Thread> before = new HashSet<>();

	private App() {
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds (thirty seconds at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/**
	 * Lets queued work run: the main looper (its clock a second on), then until the app's own work is
	 * done.
	 */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		waitUntil(App::idle);
	}

	/**
	 * Whether the app's own work is done: nothing due on the main looper, no request of its queue under
	 * way, no AsyncTask, and none of the threads that it started running (Volley's dispatchers aside).
	 */
	static boolean idle() throws ReflectiveOperationException {
		// in this order, as each kind of work hands on to the next: what a task, thread or request
		// leaves behind is seen by a later check
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
			return false;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")
					&& !(thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher))
				return false;
		Field field = CoreSystemContext.class.getDeclaredField("requestQueue");
		field.setAccessible(true);
		Object queue = CoreSystemContext.getInstance() == null ? null : field.get(CoreSystemContext.getInstance());
		if (queue != null) {
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue);
			synchronized (requests) {
				if (!requests.isEmpty())
					return false;
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Recreates the activity as the system does (a rotation, say) and gives the new one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) throws Exception {
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
		activity.recreate();
		settle();
		return (T) controller.get();
	}

	/** What the app's threads throw from now on; on a device each would end the app. */
	public static List<Throwable> crashes() {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			e.printStackTrace();
			crashes.add(e);
		});
		return crashes;
	}

	/** Starts, in the way the system would, the activity that the given one asked for, or null. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Taps the view as a finger does: scrolls it into sight, then sends a down and an up touch at its
	 * centre through the window that shows it (the activity's, or a dialog's). A view that is hidden,
	 * 0 px, or covered by another, or a list row whose click the list drops, does not react.
	 */
	public static void tap(View view) throws Exception {
		// a scroll under way (a pager's change of tab, say) moves on only as the window is drawn
		View window = view.getRootView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		settle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		window.dispatchTouchEvent(down);
		window.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** The visible texts of a screen, one per line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The visible texts of a view and those inside it, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the screen into a PNG file. */
	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
