package com.selsadex.test;

import android.support.v4.content.FileProvider;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.SessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's Application for a test: the app's singletons keep the first context that they were
 * given for the life of the process, as on a device, but Robolectric makes a new application (with
 * its own files, preferences and system services) for every test of the JVM. This one drops them
 * before the app starts, so each test starts as a fresh install.
 */
public class FreshApp extends CoreSystemContext {

	@Override
	public void onCreate() {
		for (Class<?> type : new Class<?>[] { SharedPreferenceManager.class, SessionManager.class, DatabaseHandler.class,
				XtrAlarmManager.class, XtrImageHandler.class, FileManager.class, Location.class, Account.class, Mlov.class,
				AccountConfiguration.class })
			for (Field field : type.getDeclaredFields())
				if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
		try {
			// the support library's FileProvider keeps the folders of the first application it served
			Field paths = FileProvider.class.getDeclaredField("sCache");
			paths.setAccessible(true);
			((java.util.Map<?, ?>) paths.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
