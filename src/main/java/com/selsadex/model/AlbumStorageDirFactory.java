package com.selsadex.model;

import java.io.File;

/**
 * Where the camera album folder lives. BaseAlbumDirFactory and FroyoAlbumDirFactory give the two
 * places; the folder is only described, not created.
 */
public abstract class AlbumStorageDirFactory {

	public abstract File getAlbumStorageDir(String albumName);
}
