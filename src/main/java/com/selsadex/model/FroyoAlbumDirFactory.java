/*
 * Gives the album folder as a child named albumName of the shared public Pictures directory; it
 * only builds the File and does not create the folder.
 */
package com.selsadex.model;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    /* Album folder inside the public pictures directory */
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), albumName
        );
    }
}
