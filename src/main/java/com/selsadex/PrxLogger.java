/*
 * Static logging front for the app: d, v and i discard their messages, while the w(String) and e
 * overloads forward to android.util.Log only when enabled is true, which the shown code leaves
 * false.
 */
package com.selsadex;

import android.util.Log;

public class PrxLogger {

	private static boolean enabled = false;
	public static void d(String className, String message) {
	}
	
	
	public static void v(String className, String message) {
	}
	
	public static void i(String className, String message) {
	}
	
	
	public static void w(String className, String message) {
		if (enabled)
			Log.w(className, message);
	}
	
	public static int w(String className, Throwable t) {
		if (enabled)
			Log.w(className, t.getLocalizedMessage());
		throw new RuntimeException("Stub!");
	}
		
	
	
	public static void e(String className, String message) {
		if (enabled)
		Log.e(className, message);
	}
	

}
