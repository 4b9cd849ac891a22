package com.selsadex.test;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.selsadex.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Points the app's string resource ipaddress at the backend stand-in that a test started on a free
 * port, the way a device's build would carry its server's address. Every other resource is read as
 * built, but for the string-array pinned_public_keys, which carries the public key pin of
 * the stand-in's HTTPS certificate when a test serves HTTPS.
 */
@Implements(Resources.class)
public class ShadowBackendAddress extends ShadowResources {

	/** The stand-in's address, such as http://127.0.0.1:41234/; null reads the built value. */
	public static volatile String address;

	@RealObject
	private Resources realResources;

	/** The public key pins of the stand-in's HTTPS certificate; null reads the built value. */
	public static volatile String[] pins;

	@Implementation
	protected String[] getStringArray(int id) {
		if (id == R.array.pinned_public_keys && pins != null)
			return pins.clone();
		return reflector(ResourcesReflector.class, realResources).getStringArray(id);
	}

	@Implementation
	protected String getString(int id) {
		if (id == R.string.ipaddress && address != null)
			return address;
		return reflector(ResourcesReflector.class, realResources).getString(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		String getString(int id);

		@Direct
		String[] getStringArray(int id);
	}
}
