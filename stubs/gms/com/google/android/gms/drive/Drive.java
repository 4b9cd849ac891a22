package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Google Drive API keys. Nothing reads or writes Drive.
 */
public final class Drive {

	public static final Api API = new Api();

	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
}
