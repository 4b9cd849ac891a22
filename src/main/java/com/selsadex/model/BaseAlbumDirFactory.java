/*
 * Builds a File for albumName under the external storage root's dcim folder, without creating it.
 */
package com.selsadex.model;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public final File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
	}

}
